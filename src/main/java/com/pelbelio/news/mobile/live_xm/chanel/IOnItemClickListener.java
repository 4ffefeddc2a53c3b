package com.pelbelio.news.mobile.live_xm.chanel;

import android.view.View;

/**
 * Told which row of a list was tapped.
 */
public interface IOnItemClickListener {
    void onClick(View view, int position);
}
