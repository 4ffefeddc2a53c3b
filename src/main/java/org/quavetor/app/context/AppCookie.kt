/*
 * Static fields readable from Java and Kotlin. Until save runs, every field is 0 or null, and each
 * save overwrites all five.
 */
package org.quavetor.app.context

import org.quavetor.app.model.ConfigResult

/**
 * 报料配置中的数值：各操作所得积分、发布须知、视频大小上限；AppCache 取到配置后写入
 */
object AppCookie {
    @JvmField var likePoints = 0
    @JvmField var sharePoints = 0
    @JvmField var commentPoints = 0
    @JvmField var noticeText: String? = null
    @JvmField var videoSize = 0

    fun getLikePoints() = likePoints

    fun getSharePoints() = sharePoints

    fun getCommentPoints() = commentPoints

    /**
     * AppCache calls this after each fetch that returns a config.
     */
    fun save(config: ConfigResult) {
        likePoints = config.likePoints
        sharePoints = config.sharePoints
        commentPoints = config.commentPoints
        noticeText = config.notice
        videoSize = config.videoSize
    }
}
