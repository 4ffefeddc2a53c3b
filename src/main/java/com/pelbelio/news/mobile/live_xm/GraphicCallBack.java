package com.pelbelio.news.mobile.live_xm;

import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;

/**
 * Told when an entry of the picture-and-text live is tapped to edit or to delete.
 */
public interface GraphicCallBack {
    void onChildListener(GraphicInfo graphicInfo);

    void onChildDeleteListener(GraphicInfo graphicInfo);
}
