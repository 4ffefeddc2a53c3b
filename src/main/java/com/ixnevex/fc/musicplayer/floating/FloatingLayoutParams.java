package com.ixnevex.fc.musicplayer.floating;

import android.view.ViewGroup;

/**
 * Size, gravity and start position that a floating view asks for in
 * initFloatingViewLayoutParams.
 */
public class FloatingLayoutParams {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public int width = WRAP_CONTENT;
    public int height = WRAP_CONTENT;
    public int gravity;
    public int x;
    public int y;
}
