// Stand-in for SpringView (com.liaoinstan.springview): the default pull-down header.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultHeader extends SpringContainer {
    public DefaultHeader(Context context) {
        super(context);
    }

    @Override
    protected String textFor(int state) {
        switch (state) {
            case STATE_RELEASE:
                return "松开刷新数据";
            case STATE_RUNNING:
                return "正在刷新";
            default:
                return "下拉刷新";
        }
    }
}
