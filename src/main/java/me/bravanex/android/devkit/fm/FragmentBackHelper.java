/*
 * Offers a back press from an activity or fragment to the fragments of its support or child
 * fragment manager. The first visible fragment that implements FragmentBackHandler and returns
 * true from onKeyBack consumes the press, and the result is true. A false result means no fragment
 * took the press.
 */
package me.bravanex.android.devkit.fm;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class FragmentBackHelper {

  public static boolean handleBackPress(@NonNull AppCompatActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    return back(fragmentManager);
  }

  public static boolean handleBackPress(@NonNull Fragment fragment) {
    FragmentManager fragmentManager = fragment.getChildFragmentManager();
    return back(fragmentManager);
  }

  private static boolean back(FragmentManager fragmentManager) {
    List<Fragment> fragmentList = null;
    if (fragmentManager != null) {
      fragmentList = fragmentManager.getFragments();
    }

    // A null manager or an empty fragment list yields false.
    if (null == fragmentList || fragmentList.isEmpty()) {
      return false;
    }

    for (Fragment childFragment : fragmentList) {
      if (isFragmentBackHandled(childFragment)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isFragmentBackHandled(@NonNull Fragment fragment) {
    // Fragments that are hidden or have a false user-visible hint are skipped. Because of the &&
    // chain, onKeyBack is called only for fragments that pass those checks.
    return fragment.isVisible()
        && fragment.getUserVisibleHint()
        && ((fragment instanceof FragmentBackHandler)
        && ((FragmentBackHandler) fragment).onKeyBack());
  }
}
