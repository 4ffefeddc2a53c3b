package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * A recording handed back to the page: its path and its data URL.
 */
public class RecordJson {
    public String path;
    public String data;
}
