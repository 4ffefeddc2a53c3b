/*
 * Carries display and plate settings that Gson maps from JSON keys: a float line spacing, three
 * plate identifiers and a state string.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class BottomConfig {
  public @SerializedName("textview_space") float textLineSpace;
  public @SerializedName("fcNewsPlateID") String plateId;
  public @SerializedName("fcNewsPlateID2") String plateId2;
  public  @SerializedName("fcNewsPlateID3")String plateId3;

  public @SerializedName("qinghai_state") String isQingHai;
}
