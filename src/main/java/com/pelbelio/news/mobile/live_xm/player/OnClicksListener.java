package com.pelbelio.news.mobile.live_xm.player;

import android.widget.CheckBox;

/**
 * The player's star and casting buttons, handled by its owner.
 */
public interface OnClicksListener {
    void onStar(CheckBox cb);

    void onDlna();
}
