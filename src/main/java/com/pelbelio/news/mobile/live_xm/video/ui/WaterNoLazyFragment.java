/*
 * Reuses WaterFallFragment unchanged, except for setting the inherited isUIVisible flag before
 * super.onActivityCreated runs.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class WaterNoLazyFragment extends WaterFallFragment {





    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        //直接标记为可见，不做懒加载
        isUIVisible=true;
        super.onActivityCreated(savedInstanceState);
    }
}
