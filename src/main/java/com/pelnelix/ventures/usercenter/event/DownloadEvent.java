package com.pelnelix.ventures.usercenter.event;

/**
 * 启动页广告文件全部下载完成
 */
public class DownloadEvent {
}
