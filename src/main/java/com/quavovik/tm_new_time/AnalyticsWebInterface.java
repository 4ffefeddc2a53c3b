package com.quavovik.tm_new_time;

import android.webkit.JavascriptInterface;

/**
 * The object a page sees as window.android: the page hands each call to the app as one JSON text
 * ({"fcName": ..., "data": ...}) through postMessage, and the listening fragment runs it (Function).
 */
public class AnalyticsWebInterface {

    public interface AnalyticsWebListener {
        void onPostMessage(String answerData);
    }

    private AnalyticsWebListener mListener;

    public void setListeners(AnalyticsWebListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    @JavascriptInterface
    public void postMessage(String answerData) {
        AnalyticsWebListener listener = mListener;
        if (listener != null) {
            listener.onPostMessage(answerData);
        }
    }
}
