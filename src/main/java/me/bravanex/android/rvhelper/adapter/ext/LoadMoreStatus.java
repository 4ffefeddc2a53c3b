package me.bravanex.android.rvhelper.adapter.ext;

/**
 * State of the load-more footer.
 */
enum LoadMoreStatus {
    LOADING, FAIL, NO_MORE_DATA
}
