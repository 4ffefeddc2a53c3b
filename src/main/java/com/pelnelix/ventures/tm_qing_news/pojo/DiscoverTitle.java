package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * Header row of a news_service plate; built by the page, not parsed.
 */
public class DiscoverTitle {
    public String typeName;
    public int type;
    public int plateId;
    public String style;
    public String backColor;
    public String jxRow;
    public String jxWH;
    public String moreAndroidUrl;
    public String moreAndroidParam;
    public int isMore;
}
