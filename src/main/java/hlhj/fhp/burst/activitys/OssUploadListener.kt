/*
 * Takes the result of one OSS upload started by OssUploadTask and feeds it back into the posting
 * screen through outer.activity. On success it builds the object's public URL and, when a cdn
 * value is set, swaps the bucket prefix for that cdn prefix. It then adds the URL to the
 * activity's upload list, stores it in the video or thumbnail slot chosen by outer.video, and
 * calls checkUpload. On failure it resets the screen so the user can submit again. Activity fields
 * and views are changed only inside runOnUiThread.
 */
package hlhj.fhp.burst.activitys

import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelnelix.ventures.model.TMUploadUtil

import kotlinx.android.synthetic.main.activity_to_burst_aty.*

class OssUploadListener(private val outer: OssUploadTask) : TMUploadUtil.OnAsyncUpLoadListener {
    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult, directory: Any, oss: OSSClient) {

        Log.i("XXX", "${outer.activity.gson.toJson(result)}directory:${directory.toString()}")
        Log.i("XXX name", "${oss.presignPublicObjectURL(outer.uploadInfo.get("bucket").toString(), outer.fileName)}")
        outer.activity.runOnUiThread {
            var headPic = oss.presignPublicObjectURL(outer.uploadInfo.get("bucket").toString(), outer.fileName)
            if (outer.uploadInfo["cdn"] != null && !TextUtils.isEmpty(outer.uploadInfo["cdn"].toString())) {
                // The URL for an empty key gives the prefix shared by objects in the bucket, so
                // replacing it with cdn + "/" turns prefix + "a.png" into cdn/a.png.
                val s = oss.presignPublicObjectURL(outer.uploadInfo.get("bucket").toString(), "")
                headPic = headPic.replace(s, outer.uploadInfo["cdn"].toString()+ "/")
            }
            Log.i("XXX name head_pic", headPic)
            if (!TextUtils.isEmpty(headPic)) {
                // Video parts are also added here, so for images checkUpload compares the size of
                // this list with tempNeedUploadSize.
                outer.activity.tempAlreadyUploadPic.add(headPic)
                if (outer.video == "video_v") {
                    outer.activity.tempVideoV = headPic
                } else if (outer.video == "video_i") {
                    outer.activity.tempVideoI = headPic
                }
                outer.activity.checkUpload(outer.activity.tempAlreadyUploadPic, outer.video)
            }
        }
    }

    override fun onProgress(request: PutObjectRequest, currentSize: Long?, totalSize: Long?) {
    }

    override fun onFailure(action: PutObjectRequest, clientException: Any, serviceException: ServiceException) {
        Log.e("XXX", "upload failed: ${clientException}, ${serviceException}")
        outer.activity.runOnUiThread {
            Toast.makeText(outer.activity, "上传失败，请重试", Toast.LENGTH_SHORT).show()
            // The commit handler disabled the button before uploading, so re-enabling it here lets
            // the user retry.
            outer.activity.loadingDialog.dismiss()
            outer.activity.btCommit?.setClickable(true)
        }
    }

}
