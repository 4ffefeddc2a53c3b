package com.ixnevex.tmkit.dev.track2;

import java.util.UUID;

public class TrackUtils {

    /**
     * 一次浏览/播放的标识，showDetail 与 disDetail 用同一个值配对
     */
    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
