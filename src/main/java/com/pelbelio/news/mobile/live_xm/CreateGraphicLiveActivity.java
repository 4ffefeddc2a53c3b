/*
 * Lets the user write a text post for a live session, optionally with one image or video, and send
 * it. onCreate reads the live id and the request header, calls getConfig to build mUploader, and
 * wires up the views. The bottom sheet offers camera capture, image picking or video picking, and
 * onActivityResult stores the chosen path and its content type. send posts the text alone, or
 * first uploads the file and posts with the returned name once the upload completes. postLive
 * picks the V2 or the older API from the configured liveVersion and closes the screen on success.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.UploadImageConfig;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.view.Glide4Engine;
import com.pelbelio.news.mobile.live_xm.view.SelectPhotoBottom;
import com.pelbelio.news.mobile.live_xm.view.TakeVideoActivity;
import com.ixnevex.matisse.Matisse;
import com.ixnevex.matisse.MimeType;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.common.UploadListener;
import com.pelnelix.ventures.devkit.oss.OssConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.devkit.utils.UploadUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGraphicLiveActivity extends TMActivity {

    private TextView mTvCount;
    private EditText mEditText;
    private ImageView imvCover;
    /**
     * Taken from the "live_id" extra, or 0 when the extra is absent, and copied into every
     * request.
     */
    private int mLiveId;

    private Disposables disposables = new Disposables();
    private LoadingDialog mLoadingDialog;
    private UploadUtils mUploader;

    private SelectPhotoBottom mSelectPhotoBottom;

    /**
     * These request codes are matched in onActivityResult to decide how the result intent is read
     * and which content type it sets.
     */
    public static final int REQUEST_VIDEO = 1003;
    public static final int REQUEST_IMAGE = 1002;
    public static final int REQUEST_TAKE_IMAGE_VIDEO = 1004;

    /**
     * Local path of the chosen media. Null or empty means send posts the text only.
     */
    private String mUploadFilePath;
    private int mFileType;  // 2：图片   4：视频
    private ImageView imageDelete;

    /**
     * Header sent with V2 calls. It is replaced by the config's header when a config exists;
     * otherwise it holds only the domain entry.
     */
    private Map<String, Object> header = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_graphic_live);
        mLiveId = getIntent().getIntExtra("live_id", 0);
        // Color.parseColor throws IllegalArgumentException when the stored theme color is not a
        // parseable color string.
        int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        CommonUtils.initTitleBar(this, findViewById(R.id.graphic_frame));
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if(config != null) {
            header = config.header;
        } else {
            header.put("domain", TMServerConfig.BASE_URL);
        }
        // This must run after header is set, because the V2 config request sends that header.
        getConfig();
        mLoadingDialog = new LoadingDialog(this);
        // The dialog cannot be dismissed by the user; only the upload and post callbacks close it.
        mLoadingDialog.setCancelable(false);
        Button uploadBtn = findViewById(R.id.create_btn);
        imvCover = findViewById(R.id.choose_image);
        mEditText = findViewById(R.id.edit_review);
        View backView = findViewById(R.id.graphic_back_text);
        mTvCount = findViewById(R.id.tv_count);
        imageDelete = findViewById(R.id.image_delete);
        uploadBtn.setBackgroundColor(themeColor);
        uploadBtn.setOnClickListener(v -> send());
        imvCover.setOnClickListener(v -> mSelectPhotoBottom.show());
        backView.setOnClickListener(v -> finish());
        imageDelete.setOnClickListener(v -> {
            imvCover.setImageResource(R.mipmap.live_img_choose_photo);
            // Clearing the path makes the next send text-only; mFileType is left as it is but is
            // only used when a file URL exists.
            mUploadFilePath = null;
            imageDelete.setVisibility(View.GONE);
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit; for example, 12 characters show "12/300".
                mTvCount.setText(editable.length() + "/300");
            }
        });
        initSelectPhoto();

    }


    /**
     * Only for a V2 config does this fetch the live config and build the uploader from its upload
     * settings. A missing endpoint, bucket or STS URL, or a failed request, falls back to the
     * default UploadUtils. Until the response arrives mUploader stays null, and send checks for
     * that.
     */
    private void getConfig() {
        AppConfig.Config v2config = AppConfiger.getInstance().getConfig(this);
        if(v2config != null && !TextUtils.isEmpty(v2config.liveVersion) &&
                v2config.liveVersion.equals("V2")) {
            Disposable d = Api2.getService().getLiveConfig(header)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        UploadImageConfig ossConfig = null;
                        if(result != null && result.data != null &&
                                result.data.tenantInfo != null &&
                                result.data.tenantInfo.configJson != null) {
                            ossConfig = result.data.
                                    tenantInfo.configJson.uploadConfig;
                        }
                        if(ossConfig != null && !TextUtils.isEmpty(ossConfig.endPoint)
                                && !TextUtils.isEmpty(ossConfig.bucket) &&
                                !TextUtils.isEmpty(ossConfig.stsUrl)) {
                            OssConfig config = new OssConfig();
                            config.endPoint = "http://" + ossConfig.endPoint;
                            config.bucket = ossConfig.bucket;
                            config.stsUrl = ossConfig.stsUrl;

                            // The remaining storage fields are copied as they are and may be null;
                            // only the three fields checked above are required.
                            config.ecloudDomain = ossConfig.ecloudDomain;
                            config.ecloudAccessKeyId = ossConfig.ecloudAccessKeyId;
                            config.ecloudBucket = ossConfig.ecloudBucket;
                            config.ecloudEndpoint = ossConfig.ecloudEndpoint;
                            config.ecloudSecretAccessKey = ossConfig.ecloudSecretAccessKey;
                            config.obsAccessKeyId = ossConfig.huaweiObsAccessKeyId;
                            config.obsBucket = ossConfig.huaweiObsBucket;
                            config.obsSecretAccessKey = ossConfig.huaweiObsSecretAccessKey;
                            config.obsServer = ossConfig.huaweiObsServer;
                            mUploader = new UploadUtils(this, config);
                        } else {
                            mUploader = new UploadUtils(this);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        mUploader = new UploadUtils(this);
                    });
            disposables.add(d);
        } else {
            mUploader = new UploadUtils(this);
        }
    }

    private void pickVideo() {
        // Limits the picker to a single video, whose result comes back under REQUEST_VIDEO.
        Matisse.from(this)
                .choose(MimeType.ofVideo()) // 选择 mime 的类型
                .showSingleMediaType(true)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .imageEngine(new Glide4Engine()) // for glide-V4
                .forResult(REQUEST_VIDEO);
    }


    private void pickPhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .showSingleMediaType(true)
                .maxSelectable(1)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_IMAGE);
    }

    private void initSelectPhoto() {
        mSelectPhotoBottom = new SelectPhotoBottom(this);
        mSelectPhotoBottom.setOnSelectListener(new SelectPhotoBottom.OnSelectedListener() {
            @Override
            public void onTakePhoto() {
                // The capture screen starts only after the audio, camera and storage permissions
                // are granted. If they are refused, the user sees a toast and the current
                // selection stays.
                AndPermission.with(CreateGraphicLiveActivity.this)
                        .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                TakeVideoActivity.start(CreateGraphicLiveActivity.this, REQUEST_TAKE_IMAGE_VIDEO);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                Toast.makeText(CreateGraphicLiveActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }).start();
            }

            @Override
            public void onPickPhoto() {
                pickPhoto();
            }

            @Override
            public void onPickVideo() {
                pickVideo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the previous selection and preview untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                // Image paths come from Matisse's result helper, while the video branch reads the
                // path from an intent extra instead.
                List<String> selectList = Matisse.obtainPathResult(data);
                if (selectList != null && !selectList.isEmpty()) {
                    mUploadFilePath = selectList.get(0);
                    mFileType = 2;
                }
            } else if (requestCode == REQUEST_VIDEO) {
                if (data != null) {
                    String path = data.getStringExtra("extra_result_video_uri");
                    mUploadFilePath = path;
                    mFileType = 4;
                }
            } else if (requestCode == REQUEST_TAKE_IMAGE_VIDEO) {
                // Returning here also skips the preview update and the delete-button change below.
                if (data == null) return;
                String path = TakeVideoActivity.obtain(data);
                mUploadFilePath = path;
                // TakeVideoActivity.isPicture decides the type: a picture path sets 2, and
                // anything else sets 4.
                if (TakeVideoActivity.isPicture(path)) {
                    mFileType = 2;
                } else {
                    mFileType = 4;
                }
            }
            // This previews whatever mUploadFilePath holds after the branches above, including a
            // path kept from an earlier selection.
            Glide.with(this).load(mUploadFilePath).into(imvCover);

            if (imageDelete.getVisibility() == View.GONE) {
                imageDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    public void send() {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (TextUtils.isEmpty(mUploadFilePath)) {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                mLoadingDialog.show();
                // The null URL makes newRequest add only the text entry.
                postLive(tmUser,null);
            } else {
                Toast.makeText(this, "发送内容为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            // On V2 configs, mUploader is null until getConfig's request finishes, so sending is
            // refused until then.
            if (mUploader == null) {
                Toast.makeText(this, "正在加载配置，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            mLoadingDialog.show();
            // The key is the current millisecond count followed by the member id; for example,
            // 1000 and 42 give "100042". This branch calls tmUser directly, so it needs a
            // signed-in user.
            String objKey = ""+System.currentTimeMillis()+ tmUser.getMember_id();
            mUploader.uploadFiles(objKey, mUploadFilePath, new UploadListener() {
                @Override
                public void updateProgress(int progress) {

                }

                @Override
                public void uploadComplete(String name) {
                    // The name returned by the uploader is what gets posted as the file's URL.
                    postLive(tmUser,name);
                }

                @Override
                public void uploadFail(String error) {
                    Log.e("Create",error);
                    // Only the dialog is closed, so the text and chosen file remain and the user
                    // can press send again.
                    mLoadingDialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds the request in a fixed order. A type-1 entry holding the edit text always comes
     * first, even when that text is empty and a file is attached. A second entry with mFileType
     * and fileUrl is added only when fileUrl is non-empty.
     */
    private ImageRequest newRequest (TMUser tmUser, String fileUrl) {
        ImageRequest request = new ImageRequest();
        request.avatar = tmUser.getHead_pic();
        request.memberId = tmUser.getMember_id();
        request.liveId = mLiveId;
        request.userName = CommonUtils.getUserName(tmUser);
        List<ImageRequest.Content> contents = new ArrayList<>();
        ImageRequest.Content content = new ImageRequest.Content();
        content.type = 1;
        content.contentStr = new ArrayList<>();
        String txt = mEditText.getText().toString();
        content.contentStr.add(txt);
        contents.add(content);
        if (!TextUtils.isEmpty(fileUrl)) {
            ImageRequest.Content content2 = new ImageRequest.Content();
            content2.type = mFileType;
            content2.contentStr = new ArrayList<>();
            content2.contentStr.add(fileUrl);
            contents.add(content2);
        }
        request.contentList = contents;
        return request;
    }

    private void postLive(TMUser tmUser, String url) {
        ImageRequest request = newRequest(tmUser, url);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        Observable<BaseResult> observable;
        // A V2 config sends with the config's own header; any other config, or none, uses the
        // older service without a header.
        if(config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().sendLiveImageV2(config.header, request);
        } else {
            observable = Api.getInstance().service.sendLiveImage(request);
        }
        Disposable d = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // Success closes the activity; on failure the activity stays open with its
                    // input so the user can resend.
                    mLoadingDialog.dismiss();
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                }, throwable -> {
                    mLoadingDialog.dismiss();
                    throwable.printStackTrace();
                    Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                });
        disposables.add(d);
    }

    @Override
    protected void onDestroy() {
        // Clearing here drops pending config, upload-post and send callbacks so they do not touch
        // the views after the activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
