/*
 * Left and right margins as plain ints, which stay 0 until set.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class IndicatorMarginResp {
    public int leftMargin;
    public int rightMargin;
}
