package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Books a live with the mobile and the SMS code sent to it.
 */
public class SubscribeLive {
    public String mobile;
    public int live_id;
    public String code;

    public SubscribeLive(String mobile, int liveId, String code) {
        this.mobile = mobile;
        this.live_id = liveId;
        this.code = code;
    }
}
