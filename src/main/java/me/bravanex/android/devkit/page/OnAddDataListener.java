package me.bravanex.android.devkit.page;

import java.util.List;

/**
 * Receives the items of a loaded page; isFirst is true for the first page.
 */
public interface OnAddDataListener<T> {
    void onAddData(List<T> data, boolean isFirst);
}
