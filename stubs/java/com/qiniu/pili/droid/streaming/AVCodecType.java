// Stand-in for PLDroidMediaStreaming's AVCodecType (com.qiniu.pili.droid.streaming): which encoders push.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
