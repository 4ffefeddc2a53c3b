/*
 * Pairs a parsed news page with a map of History rows keyed by Long.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.pelnelix.ventures.tm_qing_news.db.History;

import java.util.Map;

public class InformationResWrap {
    public InformationRes informationRes;
    public Map<Long, History> historyMap;
}
