/*
 * Fixes the holder type to HelperHolder, so subclasses supply only a layout and convert.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * BaseEasyAdapter
 */
public abstract class BaseEasyAdapter<T> extends BaseHelpHolderAdapter<T, HelperHolder<T>> {

    public BaseEasyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @NonNull
    @Override
    protected HelperHolder<T> onCreateHelpHolder(View view) {
        // Wraps the given item view in a new HelperHolder.
        return new HelperHolder<>(view);
    }
}
