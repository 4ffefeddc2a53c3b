/*
 * Runs an image crop screen. It reads a source Uri, plus optional aspect-ratio and maximum-size
 * extras, from the launching intent and loads the image into a gesture crop view that allows
 * scaling but not rotation. Once the image has loaded, the view fades in. When the user confirms,
 * the code crops the image, writes it as a JPEG to a timestamped file under imgCacheDir, and
 * returns that file's Uri and the aspect ratio as the activity result. The setup order is
 * onCreate, then initContentView, then initCropView and setImageData, then initEvents.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.crop.util.BitmapLoadUtils;
import com.pelbelio.news.mobile.live_xm.crop.view.GestureCropImageView;
import com.pelbelio.news.mobile.live_xm.crop.view.OverlayView;
import com.pelbelio.news.mobile.live_xm.crop.view.TransformImageView;
import com.pelbelio.news.mobile.live_xm.crop.view.UCropView;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.base.TMActivity;

import java.io.File;
import java.io.OutputStream;

public class CropActivity extends TMActivity {
    private static final String TAG = "CropActivity";

    /**
     * Computed once, when the class is initialised, from the external storage root plus a
     * "pelbelio_news" folder.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().toString() + File.separator + "pelbelio_news";
    /**
     * Cropped files go here; the folder is created on demand by mkdirs in cropAndSaveImage.
     */
    public static String imgCacheDir = rootDir + "/photos";

    /**
     * Source image Uri, read from the launching intent's InputUri extra.
     */
    private Uri inputUri;
    /**
     * Destination Uri, fixed when setImageData runs, so repeated confirms on one screen write to
     * the same file.
     */
    private Uri mOutputUri;

    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    UCropView mUCropView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_activity_crop);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        final ImageView back_img = findViewById(R.id.back_img);
        final TextView backTv = findViewById(R.id.back_tv);
        final TextView ensureTv = findViewById(R.id.ensure);
        CommonUtils.setImageColor(back_img);
        CommonUtils.setTitleColor(backTv);
        CommonUtils.setTitleColor(ensureTv);
        back_img.setOnClickListener(v -> finish());
        backTv.setOnClickListener(v -> finish());
        // The confirm button is the only trigger for cropping and saving.
        ensureTv.setOnClickListener(v -> cropAndSaveImage());
        initContentView();
    }

    /**
     * The crop views must be looked up before initCropView configures them and initEvents attaches
     * the load listener.
     */
    protected void initContentView() {
        mUCropView = findViewById(R.id.weixin_act_ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();

        initCropView();

        initEvents();
    }

    private void initCropView() {
        // Pinch scaling is on and rotation is off, so the crop never needs to account for an
        // angle.
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);

        // Dims the area outside the rectangular crop frame, with no oval mask and no grid.
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        mOverlayView.setOvalDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);

        Intent intent = getIntent();
        setImageData(intent);
    }

    /**
     * This method extracts all data from the incoming intent and setups views properly.
     */
    private void setImageData(Intent intent) {
        inputUri = intent.getParcelableExtra("com.pelbelio.news.mobile.live_xm.InputUri");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The name uses the current epoch milliseconds, so a value of 12345 gives
        // photos/cropImage12345.jpeg.
        File outPutImg = new File(imgCacheDir+"/cropImage" + timeStamp + ".jpeg");
        mOutputUri = Uri.fromFile(outPutImg);

        // finish() only schedules teardown, so the aspect-ratio and size extras below are still
        // read when loading fails.
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        // The ratio extras are read only when the AspectRatioSet flag is true.
        if (intent.getBooleanExtra("com.pelbelio.news.mobile.live_xm.AspectRatioSet", false)) {
            //读取传递过来的目标图片属性
            //输出图片的宽度比例
            float aspectRatioX = intent.getFloatExtra("com.pelbelio.news.mobile.live_xm.AspectRatioX", 0);
            //输出图片的高度比例
            float aspectRatioY = intent.getFloatExtra("com.pelbelio.news.mobile.live_xm.AspectRatioY", 0);

            // The ratio is width over height, so X=16 and Y=9 give about 1.78. A zero or negative
            // side passes 0 instead.
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                // 保存图片时，会按宽高比例保存
                mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0.0F);
            }
        }

        // The 500 defaults apply only when the MaxSizeSet flag is true but a size extra is absent.
        if (intent.getBooleanExtra("com.pelbelio.news.mobile.live_xm.MaxSizeSet", false)) {
            //读取传递过来的最大尺寸
            int maxSizeX = intent.getIntExtra("com.pelbelio.news.mobile.live_xm.MaxSizeX", 500);
            int maxSizeY = intent.getIntExtra("com.pelbelio.news.mobile.live_xm.MaxSizeY", 500);

            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            } else {
                // Non-positive sizes are logged and ignored, leaving the view's own limits in
                // place.
                Log.w(TAG, "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }

    }

    protected void initEvents() {
        mGestureCropImageView.setTransformImageListener(mImageListener);
    }

    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        // Runs when the crop view finishes loading the image.
        @Override
        public void onLoadComplete() {
            //动画效果也做一下
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The crop view is made visible when the fade starts. The image is then fitted
                    // so that it covers the crop bounds.
                    mUCropView.setVisibility(View.VISIBLE);
                    mGestureCropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mUCropView.startAnimation(fadeInAnimation);
        }

        @Override
        public void onLoadFailure(Exception e) {
            // A load failure sets the result and closes the screen.
            setResultException(e);
            finish();
        }

    };

    // 裁剪图片
    private void cropAndSaveImage() {
        // Declared outside the try block so that the finally block can close it on every path.
        OutputStream outputStream = null;
        try {
            //裁剪图片
            Bitmap croppedBitmap = mGestureCropImageView.cropImage();

            if (croppedBitmap != null) {
                File outPutImg = new File(mOutputUri.getPath());
                // Creates the photos folder and an empty file before the content resolver opens
                // the file Uri for writing.
                outPutImg.getParentFile().mkdirs();
                if (!outPutImg.exists()) {
                    outPutImg.createNewFile();
                }
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                // Writes a JPEG at quality 100. The bitmap is recycled right after and must not be
                // used again.
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                croppedBitmap.recycle();
                //这里返回成功
                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio());
                //finish页面
                finish();
            } else {
                // When the crop returns null, the screen stays open and no file is written.
                setResultException(new NullPointerException("CropImageView.cropImage() returned null."));
            }
        } catch (Exception e) {
            setResultException(e);
            finish();
        } finally {
            BitmapLoadUtils.close(outputStream);
        }
    }

    /**
     * Returns the written file's Uri and the target ratio, which is 0 when no ratio was set.
     */
    private void setResultUri(Uri outputUri, float resultAspectRatio) {
        setResult(RESULT_OK, new Intent()
                .putExtra("com.pelbelio.news.mobile.live_xm.OutputUri", outputUri)
                .putExtra("com.pelbelio.news.mobile.live_xm.CropAspectRatio", resultAspectRatio));
    }

    /**
     * The result carries RESULT_OK with only the CropAspectRatio extra, set to 0.
     */
    private void setResultException(Throwable throwable) {

        Uri intputUri = getIntent().getParcelableExtra("com.pelbelio.news.mobile.live_xm.InputUri");

        setResult(RESULT_OK, new Intent()
                .putExtra("com.pelbelio.news.mobile.live_xm.CropAspectRatio", 0));
    }
}
