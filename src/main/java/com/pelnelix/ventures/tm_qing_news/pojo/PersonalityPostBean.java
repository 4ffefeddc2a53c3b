/*
 * A single public page number, which is 0 until set.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class PersonalityPostBean {
    public int page;
}
