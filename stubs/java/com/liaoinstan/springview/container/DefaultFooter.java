// Stand-in for SpringView (com.liaoinstan.springview): the default pull-up footer.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter extends SpringContainer {
    public DefaultFooter(Context context) {
        super(context);
    }

    @Override
    protected String textFor(int state) {
        switch (state) {
            case STATE_RELEASE:
                return "松开载入更多";
            case STATE_RUNNING:
                return "正在加载";
            default:
                return "查看更多";
        }
    }
}
