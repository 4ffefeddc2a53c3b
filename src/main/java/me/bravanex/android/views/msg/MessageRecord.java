/*
 * Pairs a weakly held caller with its display duration, so the record itself does not keep the
 * caller alive.
 */
package me.bravanex.android.views.msg;

import java.lang.ref.WeakReference;

class MessageRecord {

    WeakReference<Callback> mCallback;
    long mDuration;

    MessageRecord(Callback callback, long duration) {
        mCallback = new WeakReference<>(callback);
        mDuration = duration;
    }

    boolean isOneMessage(Callback callback) {
        return callback != null && mCallback.get() == callback;
    }
}
