package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * Header row of a plate; built by the page, not parsed.
 */
public class NewsTitle {
    public String titleName;
    public int plateId;
    public String style;
    public String backColor;
    public String jxRow;
    public String jxWH;
    public String moreAndroidUrl;
    public String moreAndroidParam;
    public int isMore;
}
