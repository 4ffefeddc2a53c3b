// Stand-in for LayoutManagerGroup (com.dingmouren.layoutmanagergroup.viewpager): told when the first page is laid out, when a
// page settles and when one leaves the screen.
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {
    void onInitComplete();

    /** isNext: the page left because the list moved on to a later one. */
    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
