package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope whose payload is under "data".
 */
public class TResult<T> extends BaseResult {
    @SerializedName("data")
    public T data;
}
