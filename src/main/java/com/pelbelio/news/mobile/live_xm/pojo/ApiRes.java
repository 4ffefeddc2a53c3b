package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Envelope whose payload is under "data".
 */
public class ApiRes<T> extends BaseResult {
    public T data;
}
