package org.quavetor.app.network

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/**
 * 视频封面图（path 处的图片文件）的上传体，报告进度
 */
class VideoImageProgressRequestBody(path: String, listener: ProgressListener) :
        FileProgressRequestBody(RequestBody.create(MediaType.parse("multipart/form-data"), File(path)), listener)
