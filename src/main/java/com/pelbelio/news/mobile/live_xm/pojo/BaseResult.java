package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Envelope every reply carries: code (or status) 200 is success, msg the
 * server's message.
 */
public class BaseResult {
    public int code;
    public int status;
    public String msg;
}
