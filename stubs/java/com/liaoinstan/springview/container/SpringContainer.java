// Stand-in for SpringView (com.liaoinstan.springview): the base of a header or footer, a line of
// text that tells the pull state.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SpringContainer extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_RUNNING = 3;

    private final TextView mText;

    protected SpringContainer(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        mText.setTextSize(14);
        mText.setTextColor(0xff666666);
        addView(mText);
        onStateChanged(STATE_IDLE);
    }

    /** The words shown in a state. */
    protected abstract String textFor(int state);

    public void onStateChanged(int state) {
        mText.setText(textFor(state));
    }
}
