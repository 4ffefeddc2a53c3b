package com.pelbelio.news.mobile.live_xm;

import com.just.agentweb.AgentWeb;

/**
 * Posted by the TV and radio pages' script bridge: play path (of that list type) over the page
 * whose AgentWeb the bridge was made for.
 */
public class VideoPlayEvent {
    public String path;
    public String type;
    public String title;
    public AgentWeb agent;

    public VideoPlayEvent(String path, String type, String title, AgentWeb agent) {
        this.path = path;
        this.type = type;
        this.title = title;
        this.agent = agent;
    }
}
