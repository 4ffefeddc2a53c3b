/*
 * Lets the web page report the item info it shows to its host.
 */
package com.pelnelix.ventures.tm_discover.web;

/** 网页告知它显示的资讯信息 */
public interface H5Callback {
    void updateJsInfo(JSInfo jsInfo);
}
