package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Reply to starting or ending a pushed live.
 */
public class LiveOnOffRep {
    public boolean ret;
    public String msg;
}
