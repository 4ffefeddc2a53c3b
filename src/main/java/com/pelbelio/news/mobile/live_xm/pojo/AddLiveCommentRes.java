package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Reply to a live comment: ret, and msg (a JSON text holding the message).
 */
public class AddLiveCommentRes {
    public boolean ret;
    public String msg;

    public static class Msg {
        public String message;
    }
}
