/*
 * Same audio list as AudioFragment, but it sets isUIVisible to true before the parent's
 * onActivityCreated runs.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class AudioNoLazyFragment extends AudioFragment  {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible=true;
        super.onActivityCreated(savedInstanceState);
    }
}
