package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * The user's channels (shown as tabs) and the ones left to add.
 */
public class ChannelWarp {
    public List<VideoCategory> myChannel;
    public List<VideoCategory> recommendChannel;
}
