/*
 * Read-only holder for one message in the message list: title, body text, push time kept as a
 * string, and a url.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 消息列表的一项
 */
public class UcmessageListData {

    private String title;
    private String content;
    private String push_time;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getUrl() {
        return url;
    }
}
