package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * Grid placement the page works out for an item: its place in the group, items per row and
 * width to height.
 */
public class InformationExtend {
    public int posInGroup;
    public int row;
    public float widthHeight;
}
