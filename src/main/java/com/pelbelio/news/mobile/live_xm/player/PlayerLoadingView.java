/*
 * Gives the news module's loading mark a class in the player package, adding no behavior of its
 * own; both constructors pass straight to the parent.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's spinning loading mark (the news module's).
 */
public class PlayerLoadingView extends com.pelnelix.ventures.tm_qing_news.widget.PlayerLoadingView {
    public PlayerLoadingView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the mark can be placed in player XML.
     */
    public PlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
