package com.pelnelix.ventures.tm_qing_news.web;

import android.net.Uri;

import com.pelnelix.ventures.base.TMFragment;

/**
 * A web page fragment that an H5 screen hosts: the screen's star, share and back buttons act
 * through it.
 */
public abstract class BaseH5Fragment extends TMFragment implements OnFragmentBack {

    /** Collects or un-collects what the page shows. */
    public abstract void handleStar();

    /** Counts a share of what the page shows. */
    public abstract void handleShareCallback();

    /** The screen came back to the front. */
    public abstract void onReStart();

    /** Whether what the page shows may be shared. */
    public abstract boolean canReprint();

    /** The address to share for what the page shows. */
    public abstract String getShareLoadUrl();

    /**
     * Whether page stands on the host of start, the page that the fragment opened; false when
     * either is unknown.
     */
    protected static boolean isSameHost(String start, String page) {
        if (start == null || page == null) return false;
        String host = Uri.parse(start).getHost();
        return host != null && host.equals(Uri.parse(page).getHost());
    }
}
