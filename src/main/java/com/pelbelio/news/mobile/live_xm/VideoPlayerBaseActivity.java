/*
 * Base activity for video screens that tints the status bar with the primary color each time a
 * layout is set, and offers storage and camera permission checks that show a toast when a
 * permission is missing.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pelbelio.news.mobile.live_xm.util.PermissionChecker;
import com.pelbelio.news.mobile.live_xm.util.StatusBarUtil;

public class VideoPlayerBaseActivity extends AppCompatActivity {


  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Tinting runs after the content is set; subclasses can override setStatusBar to change or
    // skip it.
    setStatusBar();
  }

  protected void setStatusBar() {
    StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
  }

  public boolean isStoragePermissionOK() {
    PermissionChecker checker = new PermissionChecker(this);
    boolean isStoragePermissionOK = true;
    // Below Android M permissions are granted at install, so only M and later are checked at
    // runtime.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        !checker.isStoragePermissionOK()) {
      isStoragePermissionOK = false;
    }
    if (!isStoragePermissionOK) {
      Toast.makeText(this, "Storage permissions is necessary !!!", Toast.LENGTH_SHORT).show();
    }
    return isStoragePermissionOK;
  }

  public boolean isCameraPermissionOK() {
    PermissionChecker checker = new PermissionChecker(this);
    boolean isCameraPermissionOK = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        !checker.isCameraPermissionOK()) {
      isCameraPermissionOK = false;
    }
    if (!isCameraPermissionOK) {
      Toast.makeText(this, "Camera permissions is necessary !!!", Toast.LENGTH_SHORT).show();
    }
    return isCameraPermissionOK;
  }
}
