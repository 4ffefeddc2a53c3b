package me.bravanex.android.rvhelper.adapter.ext;

/**
 * Called when the failed load-more footer is tapped.
 */
public abstract class OnFailRetryListener {
    public abstract void onFailRetry();
}
