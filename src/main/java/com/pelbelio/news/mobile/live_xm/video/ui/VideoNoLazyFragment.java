/*
 * Sets the inherited isUIVisible flag to true before delegating to VideoListFragment's
 * onActivityCreated, so that call already sees it set.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class VideoNoLazyFragment extends VideoListFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible=true;
        super.onActivityCreated(savedInstanceState);
    }
}
