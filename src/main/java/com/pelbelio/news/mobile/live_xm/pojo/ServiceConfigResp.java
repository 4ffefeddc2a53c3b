package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A page's parameters or the base config: the plate to show (the news module's plate_id), the
 * video and live bottom tabs' plates.
 */
public class ServiceConfigResp extends com.pelnelix.ventures.tm_qing_news.pojo.ServiceConfigResp {
    @SerializedName("fcVideoPlateID")
    public String videoPlantId;
    @SerializedName("fcLivePlateID")
    public String livePlantId;
    /** "1" lets a list video go on in a floating window, "1" in video_full_screen turns with the phone. */
    public String video_float_play;
    public String video_full_screen;
}
