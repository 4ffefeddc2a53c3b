package me.bravanex.android.rvhelper.adapter.ext;

/**
 * Marks the state rows (blank, loading, empty, error, footer) that DelegateAdapter creates itself
 * and never passes to the wrapped adapter.
 */
interface DelegateViewHolder {
}
