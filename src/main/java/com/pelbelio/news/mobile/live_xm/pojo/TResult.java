package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Envelope whose payload is under "data".
 */
public class TResult<T> extends BaseResult {
    public T data;
}
