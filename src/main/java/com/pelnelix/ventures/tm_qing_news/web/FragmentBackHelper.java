/*
 * Offers a back press to the fragments of an activity or of a parent fragment, and stops at the
 * first one that consumes it. A fragment takes part only if it is shown, marked visible to the
 * user and implements OnFragmentBack. A false result means no fragment consumed the press.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * des: Fragment 事件处理
 * use: 把事件分发给 Fragment，供具体使用
 */
public class FragmentBackHelper {

    public static boolean handleBackPress(Fragment fragment) {
        // The child manager is used so that nested fragments, not siblings of this fragment, are
        // asked.
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        return back(fragmentManager);
    }

    /**
     * 处理返回事件
     */
    public static boolean handleBackPress(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return back(fragmentManager);
    }

    private static boolean back(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (null == fragments || fragments.isEmpty()) {
            return false;
        }

        // Fragments are tried in the manager's list order, and later ones are not asked once one
        // returns true.
        for (Fragment child : fragments) {
            if (isFragmentBackHandled(child)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fragment是否处理回退事件
     */
    private static boolean isFragmentBackHandled(Fragment fragment) {
        // The checks short-circuit, so onKeyBack runs only on a fragment that is visible, has the
        // user-visible hint set and implements the interface.
        return fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof OnFragmentBack
                && ((OnFragmentBack) fragment).onKeyBack();
    }

}
