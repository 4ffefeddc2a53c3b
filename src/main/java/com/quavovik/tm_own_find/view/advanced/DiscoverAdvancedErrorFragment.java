/*
 * Shows the discover page's load-failure view. Tapping reload posts a
 * RefreshDiscoverAdvancedLayoutEvent on the default EventBus for whichever page subscribes, then
 * removes this fragment so it no longer covers the reloaded layout.
 */
package com.quavovik.tm_own_find.view.advanced;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.base.TMFragment;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.event.RefreshDiscoverAdvancedLayoutEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 发现页加载失败：点击重新加载页面布局
 */
public class DiscoverAdvancedErrorFragment extends TMFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_advanced_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvReload).setOnClickListener(v -> {
            EventBus.getDefault().post(new RefreshDiscoverAdvancedLayoutEvent());
            if (getFragmentManager() != null) {
                // commitAllowingStateLoss lets the removal go through even when the tap arrives
                // after state was saved. A fragment that is already detached has no manager, so it
                // is left alone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        });
    }
}
