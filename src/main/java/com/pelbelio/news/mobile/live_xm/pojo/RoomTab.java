package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Bundle;

/**
 * A tab of the live page: the fragment class it shows and its arguments.
 */
public class RoomTab {
    public String fragmentName;
    public Bundle argument;

    public RoomTab(String fragmentName, Bundle argument) {
        this.fragmentName = fragmentName;
        this.argument = argument;
    }
}
