/*
 * Base activity that hides the action bar, may turn the whole window grayscale, fixes the font
 * scale and keeps the status bar text color in step with stored settings. It also uploads files
 * picked by the user. A pick result arriving with PICK_IMG or PICK_VIDEO goes through
 * onActivityResult, which starts one TMUploadUnify upload per file; each upload records its URL in
 * shared fields on the UI thread and then calls checkUpload. Once a batch is complete, checkUpload
 * sends one JSON string to the Cordova CallbackContext and to the Upload listener, either of which
 * may be null. setCallBackContext or setmUpload has to be called before the pick result arrives,
 * because they set the receivers and whether the progress dialog is used.
 */
package com.pelnelix.ventures.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.utils.FileUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.model.TMUploadUnify;
import com.pelnelix.ventures.model.TMUploadUtil;
import com.pelnelix.ventures.tools.GsonUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.tools.TMStatusBarUtil2;
import com.pelnelix.ventures.tools.TMText;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

/**
 *
 * Activity基类
 */
public class TMActivity extends AppCompatActivity implements View.OnClickListener , TMThemeManager.OnThemeChangeListener {
    /**
     * Request codes matched in onActivityResult; the same values are stored in currentUploadType
     * so checkUpload can tell an image batch from other uploads.
     */
    private static final int PICK_IMG = 12131;//图片
    private static final int PICK_VIDEO = 12132;//视频
    /**
     * Cordova callback that receives the single JSON result or the error for the current pick;
     * while null, nothing is sent to Cordova.
     */
    private CallbackContext callBackContext;
    private TMModelManager tmModelManager;
    private OSSClient oss;
    private ProgressDialog pd1;//进度
    /**
     * Starts at 1, which matches neither request code, so the image completion check in
     * checkUpload cannot pass until an image pick has been handled.
     */
    private int currentUploadType = 1;
    /**
     * Number of image URLs to wait for; set to the picked count in onActivityResult and compared
     * with the list size in checkUpload.
     */
    private int tempNeedUploadSize = 0;
    /**
     * URLs gathered for the batch in progress, in the order the uploads finish rather than the
     * order they were picked; replaced by a fresh list when a pick result arrives and after a
     * result is delivered.
     */
    private List<String> mTempAlreadyUploadPic = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Hold the URLs uploaded with types "video_i" and "video_v"; the video result is sent only
     * once both are non-empty.
     */
    private String tempVideoI = "";
    private String tempVideoV = "";
    /**
     * Set when handleAppPlaster has applied the grayscale filter; protected so subclasses can read
     * it.
     */
    protected boolean currentStatePlaster;
    /**
     * When true, the progress dialog is shown during uploads and a success result goes out only
     * while the dialog is still showing; set by setCallBackContext and forced on by setmUpload.
     */
    private boolean mNeedShowDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAppPlaster();
        Log.e("onCreate", "savedInstanceState:" + savedInstanceState);
        // A non-null state bundle means the system is recreating this activity; the code then
        // starts the activity that answers the action "<package>.splash" in a new, cleared task,
        // but still runs the rest of onCreate for this instance.
        if (savedInstanceState!=null){
            String action = this.getPackageName()+".splash";
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        TMThemeManager.registerThemeChangeListener(this);
        tmModelManager = TMModelManager.getInstance(this);

        // The dialog is built for every activity but shown only when mNeedShowDialog is set. Being
        // cancelable matters, because checkUpload sends no success result once the user has
        // dismissed it.
        pd1 = new ProgressDialog(this);
        pd1.setTitle("文件上传中");
        pd1.setMessage("文件正在上传中,请稍后...");
        // 设置是否可以通过点击对话框外区域或者返回按键关闭对话框
        pd1.setCancelable(true);

    }

    /**
     * Reads the stored appPlaster setting and, inside its time window, draws the window in
     * grayscale and sets currentStatePlaster.
     */
    private void handleAppPlaster() {
        try {
            // The stored string holds JSON whose "value" field is itself a JSON string, so it is
            // parsed twice.
            if (!TextUtils.isEmpty(TMSharedP.getString(TMActivity.this, "appPlaster", "appPlaster"))){
                String appPlasterStr = TMSharedP.getString(TMActivity.this, "appPlaster", "appPlaster");
                JsonObject jsonObject = GsonUtil.gson.fromJson(appPlasterStr, JsonObject.class);
                if (jsonObject.has("value")){
                    JsonObject value = GsonUtil.gson.fromJson(jsonObject.get("value").getAsString(), JsonObject.class);
                    if (value.get("value").getAsInt() == 1&&value.has("start_time")&&value.has("end_time")){
                        // Times are compared as epoch seconds and both bounds are exclusive. With
                        // start_time 1000 and end_time 2000, a current time of 1500 applies the
                        // filter, while 1000 or 2000 does not.
                        if (value.get("start_time").getAsLong()<System.currentTimeMillis()/1000&&System.currentTimeMillis()/1000<value.get("end_time").getAsLong()){
                            Paint paint = new Paint();
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);//设置饱和度，这里的0代表黑白色
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));
                            // A hardware layer drawn with this paint renders the whole decor view
                            // through the zero-saturation matrix, so every view in the window
                            // appears gray.
                            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);//设置生效
                            currentStatePlaster = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing inner "value" or non-numeric fields throw, are caught and
            // only logged, and the window stays in color.
            e.printStackTrace();
        }
    }

    // 禁止app字体大小跟随系统字体大小调节
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Applies the font scale stored by the app on every Resources lookup, and a stored 0 keeps
        // the system scale. Example: stored 1.0 with a system scale of 1.3 rewrites
        // config.fontScale to 1.0 and updates the resources.
        float currentFontScale = TMSharedPUtil.getTMFontScale(TMActivity.this);
        if (config.fontScale != currentFontScale && currentFontScale != 0){
            config.fontScale = currentFontScale;
            res.updateConfiguration(config, res.getDisplayMetrics() );
        }
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme setup runs again on every resume, so a status bar text color saved while another
        // screen was active is applied on return.
        onThemeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
        // The dialog is dismissed only if this activity was set up to show it.
        if (pd1 != null && mNeedShowDialog) {
            pd1.dismiss();
        }
        if (mUpload != null) {
            // Clearing the listener keeps upload callbacks that arrive after destruction from
            // reaching it.
            mUpload = null;
        }
    }

    /**
     * Applies StatusBarLightMode only when the stored status bar text color is exactly "#000000";
     * any other value leaves the status bar as it is.
     */
    protected void initTheme(){
        // 手机顶部状态栏 字体颜色处理
        if (TMSharedPUtil.getTMStatusBarTextColor(TMActivity.this).equals("#000000")) {
            TMStatusBarUtil2.StatusBarLightMode(this);
        }
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onClick(View view) {
        // Each click handled here is reported to AutoTrackerAgent; subclasses that override
        // onClick need to call super to keep that.
        AutoTrackerAgent.onViewClick(view);
    }

    /**
     * For both request codes a null Intent counts as a cancelled pick and is answered at once with
     * empty lists and onCancel. Otherwise uploads start and the answer comes later from
     * checkUpload or from a failed upload. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMG:
                //图片
                mTempAlreadyUploadPic = new ArrayList<>();
                if (data != null) {
                    if (mNeedShowDialog) {
                        pd1.show();
                    }
                    currentUploadType = PICK_IMG;
                    List<String> list = Matisse.obtainPathResult(data);
                    Log.i("xxx image", gson.toJson(list));
                    // Example: picking three images sets the target to 3, and checkUpload reports
                    // only when the third URL arrives.
                    tempNeedUploadSize = list.size();
                    for (int i1 = 0; i1 < list.size(); i1++) {
                        // Each file gets its own generated name. The type "image" sends its
                        // completion to the count-based branch of checkUpload.
                        upload(list.get(i1), TMText.getFileName(), "image");
                    }
                } else {
                    // The image cancel result carries both keys as empty lists; the video cancel
                    // result below carries only fileUrls.
                    Map<String, Object> map = new HashMap<>();
                    map.put("fileUrls", new ArrayList<>());
                    map.put("converImages", new ArrayList<>());
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(map));
                    }
                    if (mUpload != null) {
                        mUpload.onCancel();
                    }
                }
                break;
            case PICK_VIDEO:
                mTempAlreadyUploadPic = new ArrayList<>();
                if (data != null) {
                    if (mNeedShowDialog) {
                        pd1.show();
                    }
                    currentUploadType = PICK_VIDEO;
                    List<String> videos = Matisse.obtainPathResult(data);
                    // Clearing both URLs ensures that a pair left from an earlier video cannot
                    // complete this one.
                    tempVideoI = "";
                    tempVideoV = "";
                    // Only the first picked path is used. The video keeps the generated name with
                    // ".png" replaced by ".mp4", while its thumbnail below gets a separate
                    // generated name.
                    upload(videos.get(0), TMText.getFileName().replace(".png", ".mp4"), "video_v");
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    //                    根据路径获取视频首帧图
                    retriever.setDataSource(videos.get(0));
                    Bitmap bitmap = retriever.getFrameAtTime();
                    //                    将其转成文件流
                    File imgThumbFile = null;
                    try {
                        // The retriever is released once the frame is taken. The bitmap is then
                        // written to a file by FileUtil and uploaded with type "video_i".
                        retriever.release();
                        imgThumbFile = FileUtil.createImageFile(bitmap, this);
                        upload(imgThumbFile.getAbsolutePath(), TMText.getFileName(), "video_i");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.i("xxx video", gson.toJson(videos));
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("fileUrls", new ArrayList<>());
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(map));
                    }
                    if (mUpload != null) {
                        mUpload.onCancel();
                    }
                }
                break;
        }

    }

    /**
     * Uploads one file through TMUploadUnify and feeds the outcome into the shared batch state.
     * uploadContentType decides which video field the URL fills and which branch of checkUpload
     * runs.
     */
    private void upload(String filePath, String fileName, String uploadContentType) {
        TMUploadUnify tmUploadUnify = new TMUploadUnify();
        tmUploadUnify.upload(TMActivity.this, filePath, fileName, new TMUploadUnify.OnListener() {
            @Override
            public void onProgress(Long currentSize, Long totalSize) {

            }

            @Override
            public void onSuccess(String url) {
                // The work is posted to the UI thread, so changes to the shared URL fields and
                // list, and the dialog and callback calls, run there whatever thread invokes the
                // listener.
                TMActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("XXX final name", url);
                        // An empty URL is neither recorded nor checked, so it does not count
                        // toward the batch.
                        if (!TextUtils.isEmpty(url)) {
                            mTempAlreadyUploadPic.add(url);
                            if(uploadContentType.equals("video_v")){
                                tempVideoV = url;
                            }else if(uploadContentType.equals("video_i")){
                                tempVideoI = url;
                            }
                            checkUpload(mTempAlreadyUploadPic, uploadContentType);

                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                TMActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A single failed file reports an error for the whole pick and closes the
                        // dialog. It does not stop uploads already started for other files of the
                        // batch.
                        if (callBackContext != null) {
                            callBackContext.error("上传失败");
                        }
                        if (pd1 != null && mNeedShowDialog) {
                            pd1.dismiss();
                        }
                        if (mUpload != null) {
                            mUpload.onError("上传失败");
                        }
                    }
                });
            }
        });

    }

    private void getUploadConfig(final String imagePath, final String fileName, final String uploadContentType) {
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse tmResponse) {
                if (tmResponse.getCode() != 200) {
                    Toast.makeText(TMActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    Log.i(TAG, "onNext: " + gson.toJson(tmResponse));
                    final LinkedTreeMap uploadInfo = (LinkedTreeMap) tmResponse.getData();
                    if (uploadInfo.containsKey("upload_type")) {
                        if (uploadInfo.get("upload_type").toString().equals("oss")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new TMUploadUtil().uploadImage(TMActivity.this,oss, fileName, imagePath, uploadInfo, new TMUploadUtil.OnAsyncUpLoadListener() {
                                        @Override
                                        public void onProgress(PutObjectRequest request, Long currentSize, Long totalSize) {
                                        }

                                        @Override
                                        public void onSuccess(PutObjectRequest request, PutObjectResult result, Object mDirectory, final OSSClient mOss) {
                                            Log.i("XXX", gson.toJson(result) + "directory:" + mDirectory.toString());
                                            Log.i("XXX name", mOss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName));
                                            TMActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String head_pic = mOss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName);
                                                    if (uploadInfo.get("cdn") != null && !TextUtils.isEmpty(uploadInfo.get("cdn").toString())) {
                                                        head_pic = head_pic.replace(mOss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), ""), uploadInfo.get("cdn").toString() + "/");
                                                    }
                                                    Log.i("XXX final name", head_pic);
                                                    if (!TextUtils.isEmpty(head_pic)) {
                                                        mTempAlreadyUploadPic.add(head_pic);
                                                        if(uploadContentType.equals("video_v")){
                                                            tempVideoV = head_pic;
                                                        }else if(uploadContentType.equals("video_i")){
                                                            tempVideoI = head_pic;
                                                        }
                                                        checkUpload(mTempAlreadyUploadPic,uploadContentType);
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFailure(PutObjectRequest request, Object clientException, ServiceException serviceException) {
                                            if (callBackContext != null) {
                                                callBackContext.error("上传失败");
                                            }
                                            if (pd1 != null && mNeedShowDialog) {
                                                pd1.dismiss();
                                            }
                                            if (mUpload != null) {
                                                mUpload.onError("上传失败");
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                                @Override
                                public void onError(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onError " + e.getMessage());
                                    if (callBackContext != null) {
                                        callBackContext.error("上传失败");
                                    }
                                    if (pd1 != null && mNeedShowDialog) {
                                        pd1.dismiss();
                                    }
                                    if (mUpload != null) {
                                        mUpload.onError("上传失败");
                                    }
                                }

                                @Override
                                public void onCancel(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onCancel ");
                                    if (pd1 != null && mNeedShowDialog) {
                                        pd1.dismiss();
                                    }
                                }

                                @Override
                                public void onNext(Object tag, int code, String msg, TMResponse tmResponse) {
                                    Log.i(TAG, "xxx:fileUpload " + gson.toJson(tmResponse));
                                    if (tmResponse.getCode() != 200) {
                                        Toast.makeText(TMActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                                        if (callBackContext != null) {
                                            callBackContext.error("上传失败");
                                        }
                                        if (pd1 != null && mNeedShowDialog) {
                                            pd1.dismiss();
                                        }
                                        if (mUpload != null) {
                                            mUpload.onError("上传失败");
                                        }
                                    } else {
                                        JsonObject jsonObject = gson.fromJson(gson.toJson(tmResponse.getData()), JsonObject.class);
                                        if (jsonObject != null && jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.get("url").getAsString())) {
                                            String head_pic = jsonObject.get("url").getAsString();
                                            if (!TextUtils.isEmpty(head_pic)) {
                                                mTempAlreadyUploadPic.add(head_pic);
                                                if(uploadContentType.equals("video_v")){
                                                    tempVideoV = head_pic;
                                                }else if(uploadContentType.equals("video_i")){
                                                    tempVideoI = head_pic;
                                                }
                                                checkUpload(mTempAlreadyUploadPic,uploadContentType);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                if (callBackContext != null) {
                    callBackContext.error("上传失败");
                }
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
                if (mUpload != null) {
                    mUpload.onError("上传失败");
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
            }
        });
    }

    /**
     * Video branch: the pair is reported only when both the "video_i" and "video_v" URLs are set,
     * whichever finishes first. Example: if the thumbnail URL arrives first, nothing is sent; when
     * the video URL follows, a map with converImages [thumbnail] and fileUrls [video] is sent and
     * all three fields are reset.
     */
    private void checkUpload(List<String> tempAlreadyUploadPic, String uploadContentType) {
        if(uploadContentType.equals("video_i") || uploadContentType.equals("video_v")){
            if (!(TextUtils.isEmpty(tempVideoI)) && !(TextUtils.isEmpty(tempVideoV))) {
                List<String> videos = new ArrayList<>();
                List<String> images = new ArrayList<>();
                videos.add(tempVideoV);
                images.add(tempVideoI);
                Map<String, Object> map = new HashMap<>();
                map.put("converImages", images);
                map.put("fileUrls", videos);
                // With the dialog in use, the result goes out only while the dialog is showing; a
                // user who dismissed it gets no success callback, though the state below is reset
                // either way.
                if (!mNeedShowDialog || pd1.isShowing()) {
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(map));
                    }
                    if (mUpload != null) {
                        mUpload.onSuccess(gson.toJson(map));
                    }
                }
                mTempAlreadyUploadPic = new ArrayList<>();
                tempVideoI = "";
                tempVideoV = "";
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
            }
        }else{
            // Requires the last handled pick to be an image pick and the URL count to equal the
            // number picked. With 3 picked, the first and second completions return here without
            // sending anything.
            if (currentUploadType == PICK_IMG && tempAlreadyUploadPic.size() == tempNeedUploadSize) {
                Map<String, Object> map = new HashMap<>();
                // The list that reached the target count is serialized as is, and the field is
                // then pointed at a new list.
                map.put("fileUrls", tempAlreadyUploadPic);
                if (!mNeedShowDialog || pd1.isShowing()) {
                    if (callBackContext != null) {
                        callBackContext.success(gson.toJson(map));
                    }
                    if (mUpload != null) {
                        mUpload.onSuccess(gson.toJson(map));
                    }
                }
                mTempAlreadyUploadPic = new ArrayList<>();
                if (pd1 != null && mNeedShowDialog) {
                    pd1.dismiss();
                }
            }
        }
    }

    /**
     * 当activity启动之后，就设置定义的全局变量
     *
     * @param callBackContext
     */
    public void setCallBackContext(CallbackContext callBackContext, int needShowDialog) {
        this.callBackContext = callBackContext;
        // Any value other than 1, such as 0 or 2, turns the dialog off. A later call to setmUpload
        // turns it back on.
        mNeedShowDialog = needShowDialog == 1;
    }

    /**
     * 获取Context
     *
     * @return
     */
    public CallbackContext getCallBackContext() {
        return callBackContext;
    }

    /**
     * Optional listener that gets the same outcomes as callBackContext; when both are set, both
     * are notified.
     */
    private Upload mUpload;
    /**
     * onCancel follows an empty pick result, onError carries the fixed failure text, and onSuccess
     * carries the same JSON string that is sent to Cordova.
     */
    public interface Upload{
        void onError(String msg);
        void onCancel();
        void onSuccess(String result);
    }

    public Upload getmUpload() {
        return mUpload;
    }

    public void setmUpload(Upload mUpload) {
        this.mUpload = mUpload;
        // Installing a listener always turns the progress dialog on, overriding a needShowDialog
        // other than 1 given earlier to setCallBackContext.
        mNeedShowDialog = true;
    }
}
