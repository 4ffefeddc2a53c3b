/*
 * Opens a camera view for recording a video or taking a photo and hands the result to EventBus
 * subscribers. On API 23 and above, it first requests the audio recording permission if it is
 * missing. A finished recording stores the first frame and file path, posts a TempBean marked
 * CAMERA_VIDEO to the default EventBus and closes. A captured photo posts a TempBean marked
 * CAMERA_IMG with an empty path and closes the same way. The right-hand button instead returns the
 * stored values through setResult. The camera view is paused and resumed together with the
 * activity.
 */
package hlhj.fhp.burst.activitys

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Toast

import com.pelnelix.ventures.base.TMActivity

import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.TempBean
import hlhj.fhp.burst.camera.JCameraView
import hlhj.fhp.burst.camera.listener.ClickListener
import hlhj.fhp.burst.camera.listener.ErrorListener
import hlhj.fhp.burst.camera.listener.JCameraListener
import hlhj.fhp.burst.camera.util.LogUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_camera_aty.*

import org.greenrobot.eventbus.EventBus

class CameraAty : TMActivity() {

    /**
     * Codes that mark the kind of result, used both for type and for the "type" extra; type stays
     * 0 until a recording finishes.
     */
    private val CAMERA_VIDEO: Int = 110
    private val CAMERA_IMG: Int = 120
    private var type = 0
    /**
     * Assigned only in recordSuccess; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bitmap: Bitmap
    private lateinit var path:String


    private val handler: Handler = object :Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            LogUtil.e("info","跳转到handler$type")
            finish()
            if(type == CAMERA_VIDEO){
                intent.putExtra("type",CAMERA_VIDEO)
                intent.putExtra("bitmap",bitmap)
                intent.putExtra("path",path)
                setResult(Activity.RESULT_OK,intent)
            }else if(type == CAMERA_IMG){
                intent.putExtra("type",CAMERA_IMG)
                intent.putExtra("bitmap",bitmap)
                setResult(Activity.RESULT_OK,intent)
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_aty)
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission request is asynchronous and its outcome is not awaited, so the camera
            // setup below runs whether or not the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有权限", Toast.LENGTH_SHORT).show()
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
        }

        //设置视频保存路径
        camera.setSaveVideoPath(Environment.getExternalStorageDirectory ().path + File.separator + "JCamera")
        camera.setMediaQuality(1600000)
        camera.setErrorLisenter(object : ErrorListener {
            override fun onError() {
            }

            override fun AudioPermissionError() {
            }
        })
        camera.setJCameraLisenter(object :JCameraListener{
            override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
                LogUtil.e("info","录制完成")
                type = CAMERA_VIDEO
                // Both values are forced non-null, so a callback with a null frame or URL throws
                // before anything is posted.
                bitmap = firstFrame!!
                path = url!!
                var bean = TempBean(firstFrame!!,url,CAMERA_VIDEO)
                EventBus.getDefault().post(bean)
                // finish follows the post directly, so receivers get the recording only through
                // the event and not through setResult.
                finish()
                LogUtil.e("info","录制完成6")
            }

            override fun captureSuccess(bit: Bitmap?) {
                // Photos carry an empty path and leave type and bitmap unchanged.
                var bean = TempBean(bit,"",CAMERA_IMG)
                EventBus.getDefault().post(bean)
                finish()
            }
        })
        camera.setLeftClickListener(object :ClickListener{
            override fun onClick() {
                finish()
            }
        })
        camera.setRightClickListener(object :ClickListener{
            override fun onClick() {
                LogUtil.e("info","又不点击")
                // Without a finished recording, type is still 0, so neither branch runs and the
                // activity closes with no result set.
                if(type == CAMERA_VIDEO){
                    intent.putExtra("type",CAMERA_VIDEO)
                    intent.putExtra("bitmap",bitmap)
                    intent.putExtra("path",path)
                    setResult(Activity.RESULT_OK,intent)
                }else if(type == CAMERA_IMG){
                    intent.putExtra("type",CAMERA_IMG)
                    intent.putExtra("bitmap",bitmap)
                    setResult(Activity.RESULT_OK,intent)
                }
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity lifecycle so the camera view can reopen and release the camera
        // along with the screen.
        camera.onResume()
    }

    override fun onPause() {
        super.onPause()
        camera.onPause()
    }
}
