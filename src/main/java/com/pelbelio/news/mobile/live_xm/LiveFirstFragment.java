/*
 * Shows the entry screen of the live section, initialising TmDevkit with the fragment's context
 * each time the view is created.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.devkit.TmDevkit;

public class LiveFirstFragment extends TMFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_first, container, false);
        TmDevkit.init(getContext());
        ImageView mCreateBtn = (ImageView) rootView.findViewById(R.id.create_btn);
        // The create button does not create anything itself; it opens LiveHistoryListActivity.
        mCreateBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
            startActivity(intent);
        });
        return rootView;
    }
}
