package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A video channel (plate): a tab of the video page. A component channel names its page by
 * component_id; the others show their plate by template_id.
 */
public class VideoCategory {
    private int plate_id;
    private String plate_name;
    private int template_id;
    private int is_component;
    private String component_id;
    private int other_plate_id;

    public int getPlate_id() {
        return plate_id;
    }

    public String getPlate_name() {
        return plate_name;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public int getIs_component() {
        return is_component;
    }

    public String getComponent_id() {
        return component_id;
    }

    public int getOther_plate_id() {
        return other_plate_id;
    }
}
