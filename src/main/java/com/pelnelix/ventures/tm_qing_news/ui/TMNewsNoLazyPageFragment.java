/*
 * Used by TMNewsNavigateActivity for a plate page. The flag is set before super.onActivityCreated,
 * so the parent already sees it as set when it runs.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 不做懒加载的新闻页：创建后直接视为可见并加载数据
 */
public class TMNewsNoLazyPageFragment extends TMNewsPageFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
