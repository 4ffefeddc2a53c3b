package com.pelbelio.news.mobile.live_xm;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.live.view.LivePlayerController;

/**
 * The module's media controller of a PLVideoView: the live player's controller under the name
 * the players create it by.
 */
public class MediaController extends LivePlayerController {
    public MediaController(Context context) {
        super(context);
    }
}
