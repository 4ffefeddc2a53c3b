/*
 * One media entry on the publish screen, with its upload state. The copy constructor copies only
 * type, path and thumbPath, leaving the attachments, progress and failure flag at their defaults.
 */
package org.quavetor.app.model

import android.widget.ProgressBar
import java.io.File

/**
 * 发布页上的一项媒体：type 1 图片, 2 视频（thumbPath 为封面图）, 103 为“添加”格子；
 * 上传后 attchment（视频为封面）与 videoAttchment 记下服务器上的附件
 */
class Image(var type: Int, var path: String = "", var thumbPath: String? = null) {
    constructor(image: Image) : this(image.type, image.path, image.thumbPath)

    var attchment: Attchment? = null
    var videoAttchment: Attchment? = null
    var progress: Int = 0
    var uploadFail: Boolean = false
    var progressBar: ProgressBar? = null

    val fileName: String get() = File(path).name
}
