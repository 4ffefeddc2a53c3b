/*
 * Lets a shown fragment consume a back press before its host does. Both entry points pass the
 * right fragment manager to one scan, which asks each fragment in list order and stops at the
 * first that handles it. The caller gets true only if some fragment consumed the press, and should
 * run its own back action otherwise.
 */
package com.pelnelix.ventures.qrcode.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;

public class FragmentBackHelper {

    public static boolean handleBackPress(Fragment fragment) {
        return back(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(AppCompatActivity activity) {
        return back(activity.getSupportFragmentManager());
    }

    private static boolean back(FragmentManager fm) {
        boolean isHandleBack = false;
        List<Fragment> fragments = fm.getFragments();
        // A manager with no fragments yet handles nothing, so the press goes to the caller.
        if (fragments == null || fragments.isEmpty()) return isHandleBack;

        //查找状态为show的Fragmnet
        for (Fragment fragment : fragments) {
            if (isFragmentBackHandled(fragment)) {
                isHandleBack = true;
                break;
            }
        }
        return isHandleBack;
    }

    private static boolean isFragmentBackHandled(Fragment fragment) {
        // Short-circuit order means onKeyBack runs only on a fragment that is shown, user-visible
        // and implements OnFragmentBack.
        return fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof OnFragmentBack
                && ((OnFragmentBack) fragment).onKeyBack();


    }
}
