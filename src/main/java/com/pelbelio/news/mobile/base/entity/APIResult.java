package com.pelbelio.news.mobile.base.entity;

/**
 * Envelope of the video module's newer calls: code 200 is success, the payload under "data".
 */
public class APIResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
