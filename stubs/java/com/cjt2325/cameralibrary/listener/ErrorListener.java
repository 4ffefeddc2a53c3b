// Stand-in for CameraView (com.cjt2325.cameralibrary): the camera's error callbacks.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
