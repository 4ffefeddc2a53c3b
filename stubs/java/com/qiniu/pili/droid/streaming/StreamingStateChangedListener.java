// Stand-in for PLDroidMediaStreaming's StreamingStateChangedListener (com.qiniu.pili.droid.streaming).
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
