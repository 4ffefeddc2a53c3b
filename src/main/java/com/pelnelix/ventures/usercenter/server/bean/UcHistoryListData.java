/*
 * Holds one browsing-history entry. Only is_title and title_big have setters, so client code can
 * make header rows from this same class and mix them into the list beside the entries.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 浏览历史（足迹）的一项；is_title 为 true 的项是列表里的日期分组标题（title_big）
 */
public class UcHistoryListData {

    private int footprint_id;
    private String title;
    private String pic;
    private String extend;
    private int create_time;
    /**
     * Defaults to false, so an entry is an ordinary row until setIs_title(true) marks it as a date
     * header.
     */
    private boolean is_title;
    private String title_big;

    public int getFootprint_id() {
        return footprint_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getExtend() {
        return extend;
    }

    public int getCreate_time() {
        return create_time;
    }

    public boolean getIs_title() {
        return is_title;
    }

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }

    public String getTitle_big() {
        return title_big;
    }

    public void setTitle_big(String title_big) {
        this.title_big = title_big;
    }
}
