package com.pelbelio.news.mobile.base.entity;

/**
 * A kind of live the creator picks from.
 */
public class LiveType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
