// Stand-in for PLDroidMediaStreaming's StreamingState (com.qiniu.pili.droid.streaming): the states a
// MediaStreamingManager reports to its StreamingStateChangedListener.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, OPEN_CAMERA_FAIL, DISCONNECTED,
    AUDIO_RECORDING_FAIL
}
