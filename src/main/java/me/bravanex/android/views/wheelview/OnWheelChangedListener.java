package me.bravanex.android.views.wheelview;

/**
 * Called when the selected index of a wheel changes; oldValue is -1 when nothing was selected.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView view, int oldValue, int newValue);
}
