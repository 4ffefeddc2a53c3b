/*
 * Event with one flag. hide defaults to false, which means the tab bar is shown.
 */
package com.pelnelix.ventures.share.event;

/**
 * 网页能后退时隐藏外层的标签栏（hide=true），回到首页时再显示
 */
public class TablayoutEvent {

    private boolean hide;

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
