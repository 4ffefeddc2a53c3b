package me.bravanex.android.rvhelper.adapter.ext;

/**
 * What DelegateAdapter shows while the wrapped adapter has no items.
 */
enum Status {
    NONE, LOADING, EMPTY, ERROR
}
