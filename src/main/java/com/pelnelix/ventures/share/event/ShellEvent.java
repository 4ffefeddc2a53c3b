/*
 * Event object carrying one integer type, which defaults to 0 when never set.
 */
package com.pelnelix.ventures.share.event;

/**
 * 发给外壳页面的事件，type 说明要做的事
 */
public class ShellEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
