/*
 * Holds the page data that script sends to informationCallback, mapped from snake_case JSON keys
 * by Gson; update overwrites all four fields so a cached instance takes a newer report in place.
 */
package com.pelnelix.ventures.tm_discover.web;

import com.google.gson.annotations.SerializedName;

public class JSInfo {

    @SerializedName("star_id")
    public int starId;

    @SerializedName("information_id")
    public int informationId;

    @SerializedName("type")
    public int type;

    @SerializedName("is_reprint")
    public int isReprint;

    public void update(JSInfo newJSInfo) {
        this.isReprint = newJSInfo.isReprint;
        this.informationId = newJSInfo.informationId;
        this.starId = newJSInfo.starId;
        this.type = newJSInfo.type;
    }
}
