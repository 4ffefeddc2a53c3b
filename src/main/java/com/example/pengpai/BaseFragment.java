package com.example.pengpai;

import android.util.Log;

import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

/**
 * Base for pages hosted in a web container; a page reports its depth so the host can toggle the
 * bottom tab bar.
 */
public class BaseFragment extends TMFragment {
    private final String TAG = BaseFragment.class.getSimpleName();
    /** The page asked for the login screen (goToLogin), so the next login answers goToLoginCallback. */
    private boolean gotoLogin;
    /** The time stamp of the QR scan this page started; 0 when none is open. */
    private long qrcodeTime;

    public boolean isGotoLogin() {
        return gotoLogin;
    }

    public void setGotoLogin(boolean gotoLogin) {
        this.gotoLogin = gotoLogin;
    }

    public long getQrcodeTime() {
        return qrcodeTime;
    }

    public void setQrcodeTime(long qrcodeTime) {
        this.qrcodeTime = qrcodeTime;
    }

    /** The status bar's height in px, 0 when the system names none: the height of a page's status bar spacer. */
    public int getStatusBarHeightOld() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** The status bar's height in dp, as a page takes it with the title bar's 48 ("height=48,<this>"). */
    public int getStatusBarHeight() {
        return Math.round(getStatusBarHeightOld() / getResources().getDisplayMetrics().density);
    }

    /** The page's loading indicator; pages that have one show it here. */
    public void startLoadingAnimated() {
    }

    public void stopLoadingAnimated() {
    }

    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));

        /*在第一层界面时显示底部导航栏，其余界面隐藏*/
        if (getActivity() instanceof TablayoutChange) {
            // Only level 1 shows it; every other value, including 0 or negatives, hides it.
            // Activities without TablayoutChange are left unchanged.
            if (level == 1)
                ((TablayoutChange) getActivity()).showTablayout();
            else
                ((TablayoutChange) getActivity()).hideTablayout();
        }
    }
}
