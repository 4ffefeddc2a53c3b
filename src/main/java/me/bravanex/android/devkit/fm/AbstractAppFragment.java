/*
 * Base fragment that inflates the layout its subclass names and hands the new view to the subclass
 * for setup. When its view is destroyed, it hides any soft keyboard still open for the activity's
 * focused view.
 */
package me.bravanex.android.devkit.fm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public abstract class AbstractAppFragment extends Fragment {

  @LayoutRes
  protected abstract int getLayoutResId();

  protected abstract void onCreateViewProxy(View myView, @Nullable Bundle savedInstanceState);

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(getLayoutResId(), container, false);
    onCreateViewProxy(view, savedInstanceState);
    return view;
  }

  @Override
  public void onDestroyView() {
    Activity activity = getActivity();
    Object ims;
    if (activity != null) {
      ims = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    } else {
      ims = null;
    }

    // This runs before super.onDestroyView. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
    // with SHOW_FORCED.
    if (ims != null && ims instanceof InputMethodManager) {
      InputMethodManager imm = (InputMethodManager) ims;
      View focusView = activity.getCurrentFocus();
      if (imm.isActive() && focusView != null) {
        IBinder windowToken = focusView.getWindowToken();
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
    super.onDestroyView();
  }
}
