package com.pelbelio.news.mobile.base.entity;

/**
 * One of the host's lives: its time range, cover, push address and status (0 not started).
 */
public class History {
    private int id;
    private String title;
    private String start_time;
    private String end_time;
    private String push_url;
    private int status;
    private Live.AttchmentsBean attachment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPush_url() {
        return push_url;
    }

    public int getStatus() {
        return status;
    }

    public Live.AttchmentsBean getAttachment() {
        return attachment;
    }
}
