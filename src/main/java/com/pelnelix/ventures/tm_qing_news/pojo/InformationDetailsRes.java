/*
 * A BaseResult envelope whose data object Gson reads into details.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class InformationDetailsRes extends BaseResult {
    @SerializedName("data")
    public InformationDetails details;
}
