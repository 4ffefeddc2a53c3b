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
