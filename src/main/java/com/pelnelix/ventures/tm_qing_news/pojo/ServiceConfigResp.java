/*
 * Holds only the plate_id from a service config response, kept as a String.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class ServiceConfigResp {

    @SerializedName("plate_id")
    public String plantId;
}
