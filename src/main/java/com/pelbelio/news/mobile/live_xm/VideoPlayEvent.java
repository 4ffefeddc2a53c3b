package com.pelbelio.news.mobile.live_xm;

/**
 * Posted by the TV and radio pages' script bridge: play path (of that list type) over the page.
 */
public class VideoPlayEvent {
    public String path;
    public String type;
    public String title;

    public VideoPlayEvent(String path, String type, String title) {
        this.path = path;
        this.type = type;
        this.title = title;
    }
}
