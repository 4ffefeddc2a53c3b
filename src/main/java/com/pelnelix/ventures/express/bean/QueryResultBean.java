/*
 * One tracking entry: a time and a description, both read-only.
 */
package com.pelnelix.ventures.express.bean;

/**
 * 一条物流记录（查询结果 data 的一项）
 */
public class QueryResultBean {

    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public String getContext() {
        return context;
    }
}
