/*
 * Shows the news page for the plate in the stored base config's plateId2, inside the bottom
 * layout. It hides the host's title when the activity implements TitleChange, applies a line
 * spacing of at least 1.0 to ServerConfig, and adds a TMNewsNoLazyPageFragment with that plate_id.
 * Arguments are not read here.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

public class TMNewsBottom2Fragment extends TMFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tm_qing_news_bottom_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }

        NewsUtils.initModule(getContext());

        String tmBaseConfigString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        // A null or empty config string gives null from Gson, and then nothing is shown.
        BottomConfig bottomConfig = new Gson().fromJson(tmBaseConfigString, BottomConfig.class);
        if (bottomConfig != null) {
            try {

                if (bottomConfig.textLineSpace >= 1.0f) {
                    ServerConfig.textViewLineSpance = bottomConfig.textLineSpace;
                }

                TMNewsNoLazyPageFragment tmNewsNoLazyPageFragment = new TMNewsNoLazyPageFragment();
                Bundle bundle = new Bundle();
                // A null or non-numeric plateId2 throws here; the catch skips adding the page,
                // though a spacing set just above remains in effect.
                bundle.putInt("plate_id", Integer.parseInt(bottomConfig.plateId2));
                tmNewsNoLazyPageFragment.setArguments(bundle);
                // After recreation the child manager may already hold the restored page, so a
                // second copy is not added on top of it.
                if (getChildFragmentManager().findFragmentById(R.id.frameLayout_bottom) == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.frameLayout_bottom, tmNewsNoLazyPageFragment).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
