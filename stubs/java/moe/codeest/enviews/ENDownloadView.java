// Stand-in for ENViews (moe.codeest.enviews): a loading mark that starts spinning on start().
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ENDownloadView extends ProgressBar {
    public static final int STATE_PRE = 0;
    public static final int STATE_DOWNLOADING = 1;

    private int mState = STATE_PRE;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public int getCurrentState() {
        return mState;
    }

    /**
     * Here start only shows a spinner, not the library's download animation.
     */
    public void start() {
        mState = STATE_DOWNLOADING;
        setVisibility(VISIBLE);
    }
}
