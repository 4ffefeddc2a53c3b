package com.pelbelio.news.mobile.base.rep;

/**
 * Envelope of a list reply: the items under "data", the count of pages or items under "total".
 */
public class BaseRep<T> {
    private int code;
    private String msg;
    private T data;
    private int total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
