package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Reply to a video comment: code 200 is success.
 */
public class AddVideoCommentRes {
    public int code;
    public String msg;
}
