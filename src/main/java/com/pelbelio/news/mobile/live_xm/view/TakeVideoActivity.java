/*
 * Camera screen built on JCameraView that hands the location of one photo or video back to the
 * caller. Callers open it with start, read the result with obtain in onActivityResult, and use
 * isPicture to test whether the location contains ".jpg". A saved photo or finished recording sets
 * RESULT_OK with the location under VIDEO_PHOTO, then the screen closes through onBackPressed.
 * Errors and the left button close it without a result. Files go to the app's own external Movies
 * or Pictures directory, or under internal files when external storage is not mounted.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TakeVideoActivity extends AppCompatActivity {

    /**
     * 视频存放路径
     */
    private static final String VIDEO_PATH = Environment.DIRECTORY_MOVIES;

    /**
     * Directory name handed to getTargetPath for photos; VIDEO_PATH does the same for recordings.
     */
    private static final String PICTURES_PATH = Environment.DIRECTORY_PICTURES;

    /**
     * Intent ExtraKey
     */
    private static final String VIDEO_PHOTO = "video_photo";

    /**
     * 图片文件后缀
     */
    private static final String PICTURE_FILE_TYPE = ".jpg";

    private JCameraView mJCameraView;

    private LoadingDialog mLoadingDialog;

    /***********************
     *
     *
     * 静态公开方法
     *
     */

    public static void start(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult with this requestCode.
        Intent intent = new Intent(activity, TakeVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity version, but the result is delivered to the fragment, which must be
     * attached so getActivity is not null.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), TakeVideoActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static String obtain(@Nullable Intent data) {
        // Null when there is no data or the extra was never set, such as after a failed save.
        return data != null ? data.getStringExtra(VIDEO_PHOTO) : null;
    }

    public static boolean isPicture(String path) {
        // Matches ".jpg" anywhere in the path, not only at the end.
        return path != null && path.contains(PICTURE_FILE_TYPE);
    }

    /************************
     *
     * 生命周期
     *
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_activity_take_video);

        mLoadingDialog = new LoadingDialog(this);
        mJCameraView = findViewById(R.id.jcameraview);
        mJCameraView.setSaveVideoPath(getTargetPath(VIDEO_PATH));
        mJCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        mJCameraView.setTip("长按摄像");
        mJCameraView.setMediaQuality(1600000);
        // Both failures close the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                showToast("录制失败");
                finish();
            }

            @Override
            public void AudioPermissionError() {
                showToast("录制失败");
                finish();
            }
        });

        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                long time = System.currentTimeMillis();
                // The pattern yields a 17-digit name down to the millisecond, so two captures in
                // the same second still get different files.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE);
                String imagePath = getTargetPath(PICTURES_PATH) + File.separator + sdf.format(time) + PICTURE_FILE_TYPE;
                File file = new File(imagePath);
                try {
                    mLoadingDialog.show();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // Saved as JPEG at quality 70; try-with-resources closes the stream even
                        // when writing fails.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.flush();
                    }

                    Intent result = new Intent();
                    result.putExtra(VIDEO_PHOTO, imagePath);
                    // Set only after the file is written. On failure the toast shows and no result
                    // is set, but the screen still closes below.
                    setResult(RESULT_OK, result);

                } catch (Exception e) {
                    showToast("保存失败");
                    e.printStackTrace();

                } finally {
                    mLoadingDialog.dismiss();
                }

                onBackPressed();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                try {
                    Intent result = new Intent();
                    // The recorded url is passed back unchanged.
                    result.putExtra(VIDEO_PHOTO, url);
                    setResult(RESULT_OK, result);

                } catch (Exception e) {
                    showToast("保存失败");
                    e.printStackTrace();
                }

                onBackPressed();
            }
        });

        // The left button closes the screen without setting a result.
        mJCameraView.setLeftClickListener(this::onBackPressed);
    }


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJCameraView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mJCameraView.onPause();
    }

    /**
     * 获取目录
     *
     * @param dirName 目录名字
     * @return file
     */
    private String getTargetPath(String dirName) {
        // 是否有sd卡
        boolean hasSdCard = TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());

        File file;
        // When external storage is mounted, the app's own external directory of that type is used;
        // otherwise a subdirectory of internal files is used. Missing directories are created, and
        // the absolute path is returned.
        if (hasSdCard) {
            String sdCardPath = getExternalFilesDir(dirName).getAbsolutePath();
            file = new File(sdCardPath);
        } else {
            file = new File(getFilesDir(), dirName);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

}
