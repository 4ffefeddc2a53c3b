/*
 * A deprecated alias that only forwards the layout id to BaseEasyAdapter.
 */
package me.bravanex.android.rvhelper.adapter;

/**
 * @Deprecated use {@link BaseEasyAdapter}
 */
@Deprecated
public abstract class AbstractEasyAdapter<T> extends BaseEasyAdapter<T> {
    public AbstractEasyAdapter(int layoutResId) {
        super(layoutResId);
    }
}
