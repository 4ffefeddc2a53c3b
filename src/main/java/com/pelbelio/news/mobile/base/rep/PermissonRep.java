package com.pelbelio.news.mobile.base.rep;

/**
 * Whether the member may host lives.
 */
public class PermissonRep {
    private boolean ret;
    private String msg;

    public boolean isRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
