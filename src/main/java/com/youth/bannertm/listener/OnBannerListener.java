package com.youth.bannertm.listener;

/**
 * A tap on the banner image at position.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
