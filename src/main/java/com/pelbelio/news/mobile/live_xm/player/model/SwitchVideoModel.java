package com.pelbelio.news.mobile.live_xm.player.model;

/**
 * One source of a video the player can switch to: its name (definition) and address.
 */
public class SwitchVideoModel {
    private String name;
    private String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
