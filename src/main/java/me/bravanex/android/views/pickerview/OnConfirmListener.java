package me.bravanex.android.views.pickerview;

/**
 * The item confirmed in a SimpleDataPicker.
 */
public interface OnConfirmListener {
    void onDataConfirm(CharSequence value);
}
