/*
 * Camera screen that takes a photo or records a video through JCameraView and returns the saved
 * file's path to the calling fragment as an activity result. start passes a can_record flag, and
 * onCreate turns it into the button mode and tip text. The view writes videos itself into the
 * movies directory that getTargetPath resolves, while captureSuccess and recordSuccess write
 * JPEGs, either the photo or the video's first frame, into the pictures directory. Both put the
 * path under the video_photo extra, with a thumbnail path for videos, then close through
 * onBackPressed. Callers read the result back with obtain, obtainThumbnail and isPicture.
 */
package org.quavetor.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ClickListener
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_take_video.*

import org.quavetor.app.R
import org.quavetor.lib.ui.LoadingDialogFragment

class TakeVideoActivity : AppCompatActivity(), JCameraListener {
    companion object {
        private const val PICTURE_FILE_TYPE = ".jpg"
        private const val VIDEO_PHOTO = "video_photo"
        private const val VIDEO_THUMBNAIL = "video_thumbnail"
        /**
         * These are directory names, not full paths; getTargetPath resolves them under app
         * storage.
         */
        private val VIDEO_PATH = Environment.DIRECTORY_MOVIES
        private val PICTURES_PATH = Environment.DIRECTORY_PICTURES

        /**
         * 启动拍摄页面
         * @param canRecord Boolean 是否可以录制视频
         */
        fun start(fragment: Fragment, requestCode: Int, canRecord: Boolean = true) {
            // The fragment's activity is the context, and the result goes to the fragment's
            // onActivityResult with requestCode.
            Intent(fragment.activity, TakeVideoActivity::class.java).apply {
                putExtra("can_record", canRecord)
            }.let {
                fragment.startActivityForResult(it, requestCode)
            }
        }

        /**
         * 获取拍摄之后视频的URI
         * @param data Intent?
         * @return String?
         */
        fun obtain(data: Intent?): String? = data?.getStringExtra(VIDEO_PHOTO)

        /**
         * 判断路径是否是图片
         * @param path String?
         * @return Boolean
         */
        fun isPicture(path: String?): Boolean = path?.contains(PICTURE_FILE_TYPE) == true

        /**
         * 获取拍摄视频的缩略图
         * @param data Intent?
         * @return String
         */
        fun obtainThumbnail(data: Intent?): String {
            // Yields an empty string when the intent or extra is missing; photo results never
            // carry this extra. isPicture above treats any path containing .jpg as a photo, which
            // matches the extension both save methods write.
            return data?.getStringExtra(VIDEO_THUMBNAIL)
                    ?: ""
        }
    }

    /**
     * Lazy, so the dialog is built on the first save and reused for later ones.
     */
    private val mLoadingDialog: LoadingDialogFragment by lazy { LoadingDialogFragment.newInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        //隐藏状态栏
        window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        // Hides the status and navigation bars; the sticky immersive flag makes
                        // bars that are swiped in hide again on their own.
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        super.onCreate(savedInstanceState)
        //保持屏幕常亮
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_take_video)
        // Falls back to true when the extra is absent, matching start's default; BOTH allows tap
        // to capture and long press to record.
        val canRecord = intent?.getBooleanExtra("can_record", true) ?: true
        val feature = if (canRecord) JCameraView.BUTTON_STATE_BOTH else JCameraView.BUTTON_STATE_ONLY_CAPTURE
        // getTargetPath creates the directory if it is missing, so it exists before any recording
        // starts.
        jcameraview.setSaveVideoPath(getTargetPath(VIDEO_PATH))//设置视频保存路径
        jcameraview.setFeatures(feature)
        jcameraview.setMediaQuality(1600000)
        if (canRecord) {
            jcameraview.setTip("轻触拍照，长按摄像")
        } else {
            jcameraview.setTip("轻触拍照")
        }
        // Both error paths close the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        jcameraview.setErrorLisenter(object : ErrorListener {
            override fun AudioPermissionError() {
                toast("权限被拒绝")
                finish()
            }

            override fun onError() {
                //错误监听
                toast("录制失败")
                finish()
            }
        })

        //JCameraView监听
        jcameraview.setJCameraLisenter(this)
        // The left button behaves like back and finishes without a result unless one was already
        // set.
        jcameraview.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
    }

    /**
     * Forwarding the lifecycle lets the camera preview start and stop together with the activity.
     */
    override fun onResume() {
        super.onResume()
        jcameraview.onResume()
    }

    override fun onPause() {
        super.onPause()
        jcameraview.onPause()
    }

    /**
     * Prefers the app-specific external directory and uses internal filesDir when storage is not
     * mounted or getExternalFilesDir returns null. For example, DIRECTORY_PICTURES becomes a
     * Pictures folder under one of these roots.
     */
    private fun getTargetPath(dirName: String): String {
        val file = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            getExternalFilesDir(dirName)?.absolutePath?.let {
                File(it)
            } ?: File(filesDir, dirName)
        } else File(filesDir, dirName)
        if (!file.exists()) file.mkdirs()
        return file.absolutePath
    }

    /**
     * url is the recorded video's path. When firstFrame exists it is saved as a JPEG at quality 70
     * to serve as the thumbnail. If writing fails, thumbnailUrl stays null and the video path is
     * still returned.
     */
    override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
        var thumbnailUrl: String? = null
        if (firstFrame != null) {
            try {
                mLoadingDialog.show(supportFragmentManager)
                val time = System.currentTimeMillis()
                // The pattern yields a 17-digit timestamp down to milliseconds, which becomes the
                // file name before .jpg.
                val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE)
                val name = getTargetPath(PICTURES_PATH) + "/" + sdf.format(time) + ".jpg"
                File(name).let { file ->
                    FileOutputStream(file).use { outputStream ->
                        firstFrame.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                        outputStream.flush()
                    }
                }
                thumbnailUrl = name
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mLoadingDialog.dismiss()
            }
        }
        // The result is set whether or not the thumbnail was saved.
        Intent().apply {
            putExtra(VIDEO_PHOTO, url)
            putExtra(VIDEO_THUMBNAIL, thumbnailUrl)//缩略图
        }.let {
            setResult(Activity.RESULT_OK, it)
        }
        // Runs after setResult so the finished activity delivers this result.
        onBackPressed()
    }

    /**
     * setResult is called only after the JPEG is written. On failure a toast is shown and the
     * screen still closes, so the caller gets RESULT_CANCELED.
     */
    override fun captureSuccess(bitmap: Bitmap) {
        val time = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE)
        val imagePath = getTargetPath(PICTURES_PATH) + "/" + sdf.format(time) + ".jpg"
        val file = File(imagePath)
        try {
            mLoadingDialog.show(supportFragmentManager)
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                outputStream.flush()
            }
            Intent().apply {
                putExtra(VIDEO_PHOTO, imagePath)
            }.let {
                setResult(Activity.RESULT_OK, it)
            }
        } catch (e: Exception) {
            toast("保存失败")
            e.printStackTrace()
        } finally {
            mLoadingDialog.dismiss()
        }
        // Runs on both success and failure, after the finally block dismisses the dialog.
        onBackPressed()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
