package me.bravanex.android.devkit.page;

/**
 * A PageHelper event without data.
 */
public interface PageListener {
    void callback();
}
