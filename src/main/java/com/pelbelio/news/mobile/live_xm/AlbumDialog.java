/*
 * Builds a two-item list dialog for getting one image: item 1 opens a single-choice gallery picker
 * without a camera tile, and any other item takes a photo. The camera path checks the camera
 * permission first and shows a tip and a toast when the check fails. Results come back to the
 * given activity through onActivityResult.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelbelio.news.mobile.base.util.PermissionUtils;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.widget.dialog.DialogUtil;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelector;

import java.io.File;

public class AlbumDialog extends DialogUtil {

    public AlbumDialog(Context context) {
        super(context);
    }

    /**
     * imagePathctx is the file the camera writes to. requestCode is used only by the gallery
     * picker, while the camera path on API 23 and below always uses 10000, so the caller must
     * handle both codes.
     */
    public Dialog createAlbumDialog(Activity activity, File imagePathctx, int requestCode) {
        Dialog mDialog = createListDialog(position -> {
            // Items are indexed in the order of the label array below, so 0 is the camera item and
            // 1 the album item.
            if (position == 1) {
                // 从相册
                MultiImageSelector.create(activity).showCamera(false).single().start(activity, requestCode);
            } else {
                // 拍照
                PermissionUtils permissionUtils = new PermissionUtils(activity);
                if (permissionUtils.checkPermissions(new String[]{Manifest.permission.CAMERA})) {
                    if (Build.VERSION.SDK_INT <= 23) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePathctx));
                        activity.startActivityForResult(intent, 10000);
                    } else {
                        take_photo(activity, imagePathctx);
                    }
                } else {
                    // When the permission check fails, the tip's button dismisses it and shows a
                    // toast, and no photo is taken.
                    permissionUtils.showTips(0, (dialog, which) -> {
                        dialog.dismiss();
                        ToastUtil.showToast("需要获取相机权限");
                    });
                }
            }
        }, new String[]{"拍摄", "从手机相册选取"});
        return mDialog;
    }
}
