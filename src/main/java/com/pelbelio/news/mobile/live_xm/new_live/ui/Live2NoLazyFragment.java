/*
 * Reuses the list fragment, setting the inherited isUIVisible flag to true before the superclass's
 * onActivityCreated runs.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class Live2NoLazyFragment extends Live2ListFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }

}
