/*
 * Defaults for the picker dialogs; a caller changes the public fields before a picker is built.
 * Colours are ARGB ints.
 */
package me.bravanex.android.views.pickerview;

import android.graphics.Color;

/**
 * Look and behaviour of the picker dialogs. Text sizes are in sp.
 */
public class Options {
    public int themeColor = 0xFF2C8CF0;
    public int backgroundColor = Color.WHITE;
    public int windowAnimationsResId;
    public boolean cancelable = true;
    public boolean cancelableOutside = true;

    public int titleTextColor = 0xFF333333;
    public float titleTextSize = 16;

    public CharSequence cancelText = "取消";
    public int cancelTextColor = 0xFF999999;
    public float cancelTextSize = 15;

    public CharSequence confirmText = "确定";
    /**
     * Starts at the same value as themeColor but is a separate field; setting one does not change
     * the other.
     */
    public int confirmTextColor = 0xFF2C8CF0;
    public float confirmTextSize = 15;

    public boolean isCyclic;
    public int textColor = 0xFFAAAAAA;
    public int selectedTextColor = 0xFF333333;
    public float textSize = 16;
}
