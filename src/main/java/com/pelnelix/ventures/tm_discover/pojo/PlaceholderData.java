/*
 * Width and height, in pixels, of the blank row placed at the end of a list.
 */
package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 列表末尾的占位行，宽高为像素
 */
public class PlaceholderData {
    public int width;
    public int height;
}
