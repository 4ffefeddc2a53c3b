package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Asks for an SMS code to book a live.
 */
public class GetCode {
    public String mobile;
    public int live_id;

    public GetCode(String mobile, int liveId) {
        this.mobile = mobile;
        this.live_id = liveId;
    }
}
