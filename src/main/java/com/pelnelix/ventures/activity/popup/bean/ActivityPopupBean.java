/*
 * Holds one marketing popup as parsed from the response list: where it shows, its picture and
 * title, what a tap does, how long it stays up, when it ends and how often it may show. Being
 * Serializable, it can travel whole inside a Bundle or an ActivityPopupGeneric.
 */
package com.pelnelix.ventures.activity.popup.bean;

import java.io.Serializable;

/**
 * 营销弹窗：接口 data.list 中的一项
 */
public class ActivityPopupBean implements Serializable {

    private int id;
    /** 展示位置 */
    private int position;
    private String title;
    private String image_url;
    /** 点击类型，3 为打开 target 链接 */
    private int type;
    private String target;
    /** 自动关闭的秒数，0 为不自动关闭 */
    private int show_time;
    /** 结束时间（秒） */
    private long end_time;
    /** 展示次数类型：1 总次数，2 每天次数，3 不限制 */
    private int show_type;
    /**
     * The count that show_type applies, read as a total or as a per-day count.
     */
    private int show_number;

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getShow_type() {
        return show_type;
    }

    public int getShow_number() {
        return show_number;
    }
}
