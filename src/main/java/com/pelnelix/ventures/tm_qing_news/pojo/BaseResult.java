package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope every reply carries: code 200 is success.
 */
public class BaseResult {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
}
