/*
 * Starts the list fragment as already visible instead of waiting to be shown.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class TMNewsLisMoreNoLazyFragment extends TMNewsLisMoreFragment{
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before the parent's onActivityCreated runs, so that call already sees the fragment
        // as visible.
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
