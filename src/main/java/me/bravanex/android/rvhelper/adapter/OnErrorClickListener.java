package me.bravanex.android.rvhelper.adapter;

/**
 * Called when the error view of a DelegateAdapter is tapped.
 */
public interface OnErrorClickListener {
    void onErrorClick();
}
