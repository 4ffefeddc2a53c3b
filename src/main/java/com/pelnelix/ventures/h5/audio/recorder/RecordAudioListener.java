package com.pelnelix.ventures.h5.audio.recorder;

import com.google.gson.JsonObject;

/**
 * 录音结束（或失败）时回调：code 非 0 为失败，成功时带 file_path 与 duration
 */
public interface RecordAudioListener {
    void recordAudioCallback(JsonObject dataJson);
}
