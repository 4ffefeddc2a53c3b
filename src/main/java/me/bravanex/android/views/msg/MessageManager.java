/*
 * Coordinates one on-screen message at a time through a process-wide singleton that holds a
 * current record and at most one waiting record, guarded by mLock. A show request either restarts
 * the current record's timeout, or stores the caller as the next record and asks the current one
 * to dismiss with event 2. The caller reports back through onShowComplete, which starts the
 * timeout, and onDismissComplete, which clears the current record and promotes the next. Timeouts
 * are main-looper messages whose obj is the record, so removing messages by that record cancels
 * them.
 */
package me.bravanex.android.views.msg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageManager {

    private static final int MSG_TIMEOUT = 0;

    private static class SingleHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }

    private final Object mLock = new Object();
    private MessageRecord mCurrentMsg;
    private MessageRecord mNextMsg;
    private static final long MIN_DURATION = 2000;

    /**
     * Bound to the main looper, so handleTimeout runs on the UI thread whichever thread scheduled
     * the timeout.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_TIMEOUT:
                    handleTimeout((MessageRecord) message.obj);
                    return true;
            }
            return false;
        }
    });

    private MessageManager() {
    }

    static MessageManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    void show(long duration, Callback callback) {
        synchronized (mLock) {
            // Showing the caller that is already current only updates its duration and restarts
            // the timer; there is no dismiss and no second show.
            if (isCurrentMsg(callback)) {
                mCurrentMsg.mDuration = duration;
                mHandler.removeCallbacksAndMessages(mCurrentMsg);
                scheduleTimeout(mCurrentMsg);
                return;
            } else if (isNextMsg(callback)) {
                mNextMsg.mDuration = duration;
            } else {
                mNextMsg = new MessageRecord(callback, duration);
            }
            if (mCurrentMsg == null) {
                showNextMsg();
            } else {
                // event 2: replaced by the next message
                cancelMsg(mCurrentMsg, 2);
            }
        }
    }

    void onShowComplete(Callback callback) {
        synchronized (mLock) {
            if (isCurrentMsg(callback)) {
                scheduleTimeout(mCurrentMsg);
            }
        }
    }

    void dismiss(Callback callback) {
        // event 1: dismissed manually
        int event = 1;
        synchronized (mLock) {
            if (isCurrentMsg(callback)) {
                cancelMsg(mCurrentMsg, event);
            } else if (isNextMsg(callback)) {
                cancelMsg(mNextMsg, event);
                mNextMsg = null;
            }
        }
    }

    void onDismissComplete(Callback callback) {
        synchronized (mLock) {
            if (isCurrentMsg(callback)) {
                mCurrentMsg = null;
                if (mNextMsg != null) {
                    showNextMsg();
                }
            }
        }
    }

    private boolean isCurrentMsg(Callback callback) {
        return mCurrentMsg != null && mCurrentMsg.isOneMessage(callback);
    }

    private boolean isNextMsg(Callback callback) {
        return mNextMsg != null && mNextMsg.isOneMessage(callback);
    }

    private void cancelMsg(MessageRecord messageRecord, int event) {
        // A collected caller can neither animate out nor report back, so for the current record
        // the cleanup and promotion of the next record happen here.
        Callback callback = messageRecord.mCallback.get();
        if (callback != null) {
            mHandler.removeCallbacksAndMessages(messageRecord);
            callback.onDismiss(event);
        } else if (messageRecord == mCurrentMsg) {
            mHandler.removeCallbacksAndMessages(messageRecord);
            mCurrentMsg = null;
            showNextMsg();
        }
    }

    private void showNextMsg() {
        if (mNextMsg != null) {
            mCurrentMsg = mNextMsg;
            mNextMsg = null;

            Callback callback = mCurrentMsg.mCallback.get();
            if (callback != null) {
                callback.onShow();
            } else {
                mCurrentMsg = null;
            }
        }
    }

    /**
     * Durations below MIN_DURATION are raised to it: 500 ms becomes 2000 ms, and -1 also becomes
     * 2000 ms.
     */
    private void scheduleTimeout(MessageRecord record) {
        long durationMs = record.mDuration;
        if (durationMs < MIN_DURATION) {
            durationMs = MIN_DURATION;
        }
        mHandler.removeCallbacksAndMessages(record);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIMEOUT, record), durationMs);
    }

    /**
     * Acts only if the record is still current or next; a timeout for a record that has already
     * been dropped is ignored.
     */
    private void handleTimeout(MessageRecord record) {
        synchronized (mLock) {
            if (record == mCurrentMsg || record == mNextMsg) {
                // event 0: timed out
                cancelMsg(record, 0);
            }
        }
    }
}
