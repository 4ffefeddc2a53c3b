/*
 * Builds Qiniu RTC objects from fixed presets. createMergeJob copies the caller's stream settings
 * onto a new QNMergeJob. createQNRTCEngine first initializes the SDK environment with the context.
 * It then builds one QNVideoFormat from tier 1 of the three parallel default tables, uses it for
 * both encoding and preview, and creates the engine with the caller's listener.
 */
package com.ixnevex.fc.android.elive.rtc

import android.content.Context

import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNRTCEngineEventListener
import com.qiniu.droid.rtc.QNRTCEnv
import com.qiniu.droid.rtc.QNRTCSetting
import com.qiniu.droid.rtc.QNVideoFormat
import com.qiniu.droid.rtc.model.QNMergeJob
import com.qiniu.droid.rtc.model.QNStretchMode

object RTCUtils {

    /**
     * Index i of this table, DEFAULT_FPS and DEFAULT_BITRATE together form one quality tier, from
     * 352x288 at tier 0 up to 1280x720 at tier 3.
     */
    val DEFAULT_RESOLUTION = arrayOf(
        intArrayOf(352, 288), intArrayOf(640, 480), intArrayOf(960, 544), intArrayOf(1280, 720)
    )
    val DEFAULT_FPS = intArrayOf(15, 20, 25, 30)
    val DEFAULT_BITRATE = intArrayOf(600 * 1000, 1000 * 1000, 1500 * 1000, 2000 * 1000)

    // 创建混流任务
    fun createMergeJob(
        publishUrl: String,
        mergeJobId: String,
        width: Int,
        height: Int,
        bitrate: Int,
        minBitrate: Int,
        maxBitrate: Int,
        fps: Int,
        stretchMode: QNStretchMode
    ) =
        QNMergeJob().apply {
            // Values pass through unchanged, with no range or ordering checks between bitrate,
            // minBitrate and maxBitrate.
            setMergeJobId(mergeJobId)
            setPublishUrl(publishUrl)
            setWidth(width)
            setHeight(height)
            setBitrate(bitrate)
            setMinBitrate(minBitrate)
            setMaxBitrate(maxBitrate)
            setFps(fps)
            setStretchMode(stretchMode)
        }

    // 创建 QNRTCEngine 实例
    fun createQNRTCEngine(context: Context, eventListener: QNRTCEngineEventListener): QNRTCEngine {
        // Tier 1 is used here: 640x480 at 20 fps, with a bitrate of 1000 * 1000 = 1,000,000.
        val width = DEFAULT_RESOLUTION[1][0]
        val height = DEFAULT_RESOLUTION[1][1]
        val fps = DEFAULT_FPS[1]
        val hwCodecEnabled = true
        val maintainRes = false
        val bitrate = DEFAULT_BITRATE[1]
        val lowSampleRateEnabled = false
        val aec3Enabled = false
        // 调用 QNRTCEnv.init 方法传入 context 初始化 RTC Android SDK
        QNRTCEnv.init(context)

        // 创建 QNRTCSetting 实例，设置视频分辨率、帧率以及码率等编码属性
        val qnVideoFormat = QNVideoFormat(width, height, fps)
        val setting = QNRTCSetting()
            .setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT) // 默认为前置摄像头
            .setHWCodecEnabled(hwCodecEnabled) // 默认开启硬编码模式
            .setMaintainResolution(maintainRes) // 默认不开启分辨率保持
            .setVideoBitrate(bitrate) // 设置手动设置码率
            .setLowAudioSampleRateEnabled(lowSampleRateEnabled) // 默认不开启低采样率
            .setAEC3Enabled(aec3Enabled) // 默认不开启 AEC3
            .setVideoEncodeFormat(qnVideoFormat)
        // The same format object drives both encoding and preview, so both run at 640x480 and 20
        // fps.
        setting.setVideoPreviewFormat(qnVideoFormat) // 设置本地预览的分辨率等参数

        return QNRTCEngine.createEngine(context, setting, eventListener)
    }

}
