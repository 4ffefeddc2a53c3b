/*
 * Offers a back-key press to the fragments of an activity's or a fragment's manager, and returns
 * true once one of them consumes it.
 */
package com.pelbelio.news.mobile.live_xm.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;

/**
 * 将返回键事件分发给可见且实现了OnFragmentBack的fragment
 */
public class FragmentBackHelper {
	/**
	 * fragment 中处理返回键事件
	 *
	 * @param fragment fragment
	 * @return boolean
	 */
	public static boolean handleBackPress(Fragment fragment) {
		return back(fragment.getChildFragmentManager());
	}

	/**
	 * activity 中处理返回键事件
	 *
	 * @param activity activity
	 * @return boolean
	 */
	public static boolean handleBackPress(AppCompatActivity activity) {
		return back(activity.getSupportFragmentManager());
	}

	private static boolean back(FragmentManager fragmentManager) {
		boolean result = false;
		List<Fragment> fragmentList = fragmentManager.getFragments();
		if (fragmentList == null || fragmentList.isEmpty()) {
			// 没有添加fragment
			return result;
		}

		// Fragments are asked in getFragments order; the first to consume the press stops the
		// loop, so later ones are never asked.
		for (Fragment fragment : fragmentList) {
			if (isFragmentBackHandled(fragment)) {
				// 已被某个fragment处理,后面的不再处理
				result = true;
				break;
			}
		}

		return result;
	}

	private static boolean isFragmentBackHandled(Fragment fragment) {
		// Short-circuit order means onKeyBack is called only on fragments that are visible, have a
		// true user-visible hint and implement OnFragmentBack.
		return fragment.isVisible() && fragment.getUserVisibleHint() && (fragment instanceof OnFragmentBack)
				&& ((OnFragmentBack) fragment).onKeyBack();
	}
}
