package cn.bravanex.chatkeyboard.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar that holds a comment input and its emoticon keyboard, shown and hidden as one.
 */
public class SoftHandleLayout extends LinearLayout {

    public SoftHandleLayout(Context context) {
        super(context);
    }

    public SoftHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftHandleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
