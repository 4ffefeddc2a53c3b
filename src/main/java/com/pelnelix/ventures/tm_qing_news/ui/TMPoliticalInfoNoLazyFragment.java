/*
 * Sets the inherited isUIVisible flag to true before running TMPoliticalInfoFragment's
 * onActivityCreated chain, its only change from the parent.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 不使用懒加载
 */

public class TMPoliticalInfoNoLazyFragment extends TMPoliticalInfoFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;

        super.onActivityCreated(savedInstanceState);
    }
}
