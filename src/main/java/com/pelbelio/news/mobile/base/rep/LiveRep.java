package com.pelbelio.news.mobile.base.rep;

/**
 * Reply to creating a live.
 */
public class LiveRep {
    private boolean ret;
    private String msg;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
