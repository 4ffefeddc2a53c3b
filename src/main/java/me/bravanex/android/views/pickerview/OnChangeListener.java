package me.bravanex.android.views.pickerview;

/**
 * The item of a SimpleDataPicker changed while scrolling.
 */
public interface OnChangeListener {
    void onDataChange(CharSequence oldValue, CharSequence newValue);
}
