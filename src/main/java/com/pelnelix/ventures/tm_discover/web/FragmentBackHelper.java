/*
 * Passes a back press down to the fragments held by a fragment's child manager or an activity's
 * support manager. It asks each fragment in list order and stops at the first one that consumes
 * the press, returning true. The result is false when the list is null, empty or no fragment
 * consumes it, which tells the caller the press is unhandled.
 */
package com.pelnelix.ventures.tm_discover.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.pelnelix.ventures.tm_qing_news.web.OnFragmentBack;

import java.util.Iterator;
import java.util.List;

public class FragmentBackHelper {

    public static boolean handleBackPress(Fragment fragment) {
        return back(fragment.getChildFragmentManager());
    }


    public static boolean handleBackPress(AppCompatActivity activity) {
        return back(activity.getSupportFragmentManager());
    }

    private static boolean back(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // A null or empty fragment list leaves nothing to consume the press, so it counts as
        // unhandled.
        if (null == fragments || fragments.isEmpty()) return false;

        for (Fragment child : fragments) {
            if (isFragmentBackHandled(child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断Fragment是否处理了返回事件
     *
     * @param fragment Fragment
     * @return 是否处理了返回事件
     */
    private static boolean isFragmentBackHandled(Fragment fragment) {
        // The && chain short-circuits, so onKeyBack runs only for a visible fragment whose
        // user-visible hint is set and that implements OnFragmentBack.
        return fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof OnFragmentBack
                && ((OnFragmentBack) fragment).onKeyBack();
    }
}
