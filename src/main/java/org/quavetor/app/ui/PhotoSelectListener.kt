/*
 * Reacts to the three choices of the photo-selection bottom sheet, and uses the fragment's current
 * type to keep photos and videos apart. Picking a video works only when the type is neither image
 * nor video. Capturing is refused only in video mode, and otherwise asks for camera and audio
 * permission first. Picking photos is refused in video mode, or in image mode once the list is
 * full. Each refusal shows a toast and does nothing else.
 */
package org.quavetor.app.ui

import android.Manifest
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import org.quavetor.app.model.Disclose
import org.quavetor.app.widget.SelectPhotoBottom
import org.quavetor.lib.utils.ToastUtil

class PhotoSelectListener(private val fragment: CreateDiscloseFragment) : SelectPhotoBottom.OnSelectedListener {
    override fun onPickVideo() {
        if (fragment.getType() == Disclose.TYPE_IMAGE) {
            ToastUtil.showToast("照片和视频不能同时选择")
        } else if (fragment.getType() == Disclose.TYPE_VIDEO) {
            ToastUtil.showToast("最多可上传一个视频")
        } else {
            fragment.pickVideo()
        }
    }

    override fun onTakePhoto() {
        if (fragment.getType() == Disclose.TYPE_VIDEO) {
            ToastUtil.showToast("最多可上传一个视频")
        } else {
            // Both CAMERA and RECORD_AUDIO must be granted before the capture screen opens; if
            // they are denied, only a toast appears.
            AndPermission.with(fragment)
                    .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                    .callback(object : PermissionListener {
                        override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                            // Video mode never gets this far, so the flag is false in image mode
                            // and true in every other mode.
                            TakeVideoActivity.start(fragment, CreateDiscloseFragment.REQUEST_TAKE_IMAGE_VIDEO, fragment.getType() != Disclose.TYPE_IMAGE)
                        }

                        override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                            ToastUtil.showToast("获取权限失败")
                        }

                    }).start()
        }
    }

    override fun onPickPhoto() {
        if (fragment.getType() == Disclose.TYPE_VIDEO) {
            ToastUtil.showToast("照片和视频不能同时选择")
        } else if (fragment.getType() == Disclose.TYPE_IMAGE &&
                fragment.imageAdapter.data.size >= 10) {
            // The limit counts the adapter's whole data list. At size 10 or more the pick is
            // refused, while at size 9 the picker still opens.
            ToastUtil.showToast("最多可上传9张照片")
        } else {
            fragment.pickPhoto()
        }
    }

}
