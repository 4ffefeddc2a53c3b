package me.bravanex.android.views.msg;

/**
 * How MessageManager drives one message: show it, or dismiss it with the reason (event 2: the
 * next message replaces it).
 */
interface Callback {
    void onShow();

    void onDismiss(int event);
}
