/*
 * Directory names for cached videos and temporary videos.
 */
package org.quavetor.app.context

/**
 * 报料模块的媒体目录（AppUtil.getTargetPath 的目录名）：缓存的视频文件，和临时视频
 */
object AppConfig {
    val DIR_MEDIA = "media"
    val DIR_TEMP = "temp"
}
