package com.pelnelix.ventures.tm_qing_news.web;

/** The page told what it shows (title, share data, star and like state). */
public interface H5Callback {
    void updateJsInfo(JSInfo jsInfo);
}
