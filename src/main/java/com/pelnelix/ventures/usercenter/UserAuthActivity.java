/*
 * Lets a member submit real-name verification: a name, an 18-character ID number and two ID card
 * photos. initMessage fills the screen from the shared MemberInfo and uses its certification
 * status to choose which parts are shown. A picked photo goes from getImage through
 * onActivityResult and goUpload into an upload. The upload's callback stores the returned URL on
 * MemberInfo and lowers uploadNum. goSave validates the input and sends it with putAuth; if
 * uploads are still pending, it sets the goSave flag so the next successful upload callback
 * retries it.
 */
package com.pelnelix.ventures.usercenter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.model.TMUploadUnify;
import com.pelnelix.ventures.model.TMUploadUtil;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelector;
import com.pelnelix.ventures.tools.TMText;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.NewBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.quavovik.permissionlib.TMPermission;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserAuthActivity extends NewBaseActivity {
    private ImageView authIv1;
    private ImageView authIv2;
    private TextView nameTv;
    private TextView idTv;

    private TMModelManager tmModelManager;

    /**
     * Serves both as the image-selector request code and as the type tag passed to the upload
     * callbacks; 1 selects the authIv1 slot stored in picIdcardZ, and 2 selects the authIv2 slot
     * stored in picIdcardF.
     */
    private final int AUTH_IMAGE_1 = 1;
    private final int AUTH_IMAGE_2 = 2;


    /**
     * Passed into TMUploadUtil.uploadImage by getUploadConfig; the success callback there reads
     * its own oss parameter, which shadows this field.
     */
    private OSSClient oss;

    /**
     * Counts uploads that have started but have neither stored a URL nor failed. goSave defers
     * while it is above zero.
     */
    private volatile int uploadNum = 0;

    /**
     * goSave sets this when a save is requested while uploads are pending. While it is true, each
     * upload callback that stores a URL calls goSave again, and goSave clears it once it submits.
     */
    private boolean goSave = false;

    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the activity, so it starts the activity
        // registered for the package's ".splash" action and finishes. The lines after this block
        // still run, so the views are set up on an activity that is finishing.
        if (savedInstanceState != null) {
            String action = getPackageName() + ".splash";
            Intent intent = new Intent(action);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_auth);
        initView();
        initMessage();
        // Only getUploadConfig uses tmModelManager.
        tmModelManager = TMModelManager.getInstance(UserAuthActivity.this);
    }

    private void initView() {
        TextView titleTV = findViewById(R.id.title_tv);
        titleTV.setText("实名认证");

        authIv1 = findViewById(R.id.auth_image_1);
        authIv2 = findViewById(R.id.auth_image_2);

        nameTv = findViewById(R.id.name_tv);
        idTv = findViewById(R.id.idcard_tv);
    }

    /**
     * Reads the single MemberInfo instance. A photo is loaded only when its URL is non-empty, so
     * an empty slot keeps whatever the layout shows.
     */
    private void initMessage() {
        MemberInfo memberInfo = MemberInfo.getInstance();
        if (!TextUtils.isEmpty(memberInfo.getPicIdcardZ())) {
            Glide.with(this).load(memberInfo.getPicIdcardZ()).into(authIv1);
        }
        if (!TextUtils.isEmpty(memberInfo.getPicIdcardF())) {
            Glide.with(this).load(memberInfo.getPicIdcardF()).into(authIv2);
        }
        nameTv.setText(memberInfo.getRealName());
        idTv.setText(memberInfo.getIdcard());

        View authPic = findViewById(R.id.auth_ll);
        TextView saveTV = findViewById(R.id.save_tv);
        // Status 0 clears the name and ID fields and then falls through to case 3, so both of
        // these show the photo area. Status 1 hides the photos and the save button and disables
        // the fields, and status 2 relabels the save button. Any other value leaves the screen as
        // filled above.
        switch (memberInfo.getIsCertification()) {
            case 0:
                nameTv.setText("");
                idTv.setText("");
            case 3:
                //未认证。驳回
                authPic.setVisibility(View.VISIBLE);
                break;
            case 1:
                //已认证
                authPic.setVisibility(View.GONE);
                saveTV.setVisibility(View.GONE);
                nameTv.setEnabled(false);
                idTv.setEnabled(false);
                break;
            case 2:
                //审核中
                saveTV.setText("审核中");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking agent before dispatching by view id.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.auth_fl_1) {
            getImage(AUTH_IMAGE_1);
        } else if (id == R.id.auth_fl_2) {
            getImage(AUTH_IMAGE_2);
        } else if (id == R.id.save_tv) {
            // Status 2 means a submission is under review, so taps on the save button do nothing
            // then.
            if (MemberInfo.getInstance().getIsCertification() != 2)
                goSave();
        }
    }

    /**
     * num becomes the selector's request code, which lets onActivityResult tell which slot the
     * picked image belongs to. The selector opens only when both storage-read and camera
     * permissions are held. Otherwise permissions are requested under code 1207, and the user has
     * to tap again after granting them.
     */
    private void getImage(int num) {
        if (TMPermission.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                TMPermission.getInstance().hasPermission(this, Manifest.permission.CAMERA)) {
            MultiImageSelector selector = MultiImageSelector.create();
            selector.single();
            selector.showCamera(true);
            selector.start(this, num);
        } else {
            AndPermission.with(this).requestCode(1207).permission(Permission.STORAGE, Permission.CAMERA,
                    new String[]{"android.permission.WRITE_SECURE_SETTINGS", "android.permission.WRITE_SETTINGS"}).start();
        }
    }

    private void openPermissionSetting() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other result code are ignored, and so is an empty selection. Only the
        // first path in select_result is used, which matches the single-choice selector.
        if (resultCode == RESULT_OK) {
            List<String> images = data.getStringArrayListExtra("select_result");
            if (images != null && images.size() > 0) {
                String img = images.get(0);
                final File img_file = new File(img);
                if (!img_file.exists()) {
                    Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_LONG).show();
                } else {
                    // The preview is shown from the local file at once, before the upload
                    // finishes.
                    if (requestCode == AUTH_IMAGE_1) {
                        Glide.with(this).load(img_file).into(authIv1);
                    } else if (requestCode == AUTH_IMAGE_2) {
                        Glide.with(this).load(img_file).into(authIv2);
                    }
                    goUpload(img_file, requestCode);
                }
            }
        }
    }

    private void goUpload(File img_file, int type) {
        // The counter is raised before the upload starts. A save tapped during the upload is
        // therefore deferred instead of being checked against the slot's previous URL.
        uploadNum++;
        // TMText.getFileName supplies the remote file name used for the upload.
        uploadIdPic(img_file.getAbsolutePath(), TMText.getFileName(), type);
    }

    private void uploadIdPic(String absolutePath, String fileName, int type) {
        new TMUploadUnify().upload(this, absolutePath, fileName, new TMUploadUnify.OnListener() {
            @Override
            public void onProgress(Long currentSize, Long totalSize) {

            }

            @Override
            public void onSuccess(String url) {
                // The toast, the counter and MemberInfo are updated on the UI thread, whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserAuthActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        // The counter drops and the URL is stored only when the URL is non-empty.
                        // If a save is pending, goSave then re-runs its checks and submits once
                        // uploadNum reaches 0. Example: with two uploads pending, a save tap sets
                        // goSave to true. The first success leaves 1 and defers again, and the
                        // second leaves 0 and submits.
                        if (!TextUtils.isEmpty(url)) {
                            uploadNum--;
                            if (type == AUTH_IMAGE_1) {
                                MemberInfo.getInstance().setPicIdcardZ(url);
                            } else if (type == AUTH_IMAGE_2) {
                                MemberInfo.getInstance().setPicIdcardF(url);
                            }
                            if (goSave) {
                                goSave();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure frees its place in the counter without storing a URL, and no
                        // pending save is retried here, so the user must tap save again.
                        uploadNum--;
                        Toast.makeText(UserAuthActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Another upload path. It asks the server for upload settings, keyed by a random value. When
     * upload_type is "oss" it uploads straight to OSS; otherwise it sends the file through
     * tmModelManager.fileUpload with "local".
     */
    private void getUploadConfig(String absolutePath, String fileName, int type) {
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {
            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                Toast.makeText(UserAuthActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }

            @Override
            public void onNext(Object tag, int id, String note, TMResponse data) {
                if (data.getCode() == 200) {
                    Log.i(TAG, "onNext: " + gson.toJson(data));
                    // The data field is cast to LinkedTreeMap, the map type Gson produces for an
                    // untyped JSON object. The same map is handed to uploadImage as its settings
                    // and also supplies the bucket name.
                    LinkedTreeMap object = (LinkedTreeMap) data.getData();
                    if (object.containsKey("upload_type")) {
                        String upload_type = object.get("upload_type").toString();
                        if (upload_type.equals("oss")) {
                            // The OSS upload runs on a new background thread, and its success
                            // callback switches back to the UI thread before touching the counter
                            // and MemberInfo.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TMUploadUtil tmUpload = new TMUploadUtil();
                                    tmUpload.uploadImage(UserAuthActivity.this,
                                            oss, fileName, absolutePath, object,
                                            new TMUploadUtil.OnAsyncUpLoadListener() {
                                                @Override
                                                public void onProgress(PutObjectRequest request, Long currentSize, Long totalSize) {
                                                    Log.i("XXX", String.valueOf(currentSize.toString() + "totalSize:" + totalSize.toString()));
                                                }

                                                @Override
                                                public void onSuccess(PutObjectRequest request, PutObjectResult result, Object directory, OSSClient oss) {
                                                    Log.i("XXX", gson.toJson(result) + "directory:" + directory.toString());
                                                    // The public presigned URL for the bucket and
                                                    // fileName is the value that gets stored as the
                                                    // photo URL.
                                                    String name = oss.presignPublicObjectURL(object.get("bucket").toString(), fileName);
                                                    Log.i("XXX name", name);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(UserAuthActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                                            String url = oss.presignPublicObjectURL(object.get("bucket").toString(), fileName);
                                                            if (!TextUtils.isEmpty(url)) {
                                                                uploadNum--;
                                                                if (type == AUTH_IMAGE_1) {
                                                                    MemberInfo.getInstance().setPicIdcardZ(url);
                                                                } else if (type == AUTH_IMAGE_2) {
                                                                    MemberInfo.getInstance().setPicIdcardF(url);
                                                                }
                                                                if (goSave) {
                                                                    goSave();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(PutObjectRequest action, Object exception, ServiceException message) {

                                                }
                                            });
                                }
                            }).start();
                        } else {
                            tmModelManager.fileUpload("local", new File(absolutePath), fileName, new RxResultCallback<TMResponse>() {
                                @Override
                                public void onError(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onError ");
                                }

                                @Override
                                public void onCancel(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onCancel ");
                                }

                                @Override
                                public void onNext(Object tag, int id, String note, TMResponse data) {
                                    Log.i(TAG, "xxx:fileUpload " + gson.toJson(data));
                                    if (data.getCode() == 200) {
                                        // data.getData() is serialized again and parsed as a
                                        // JsonObject, so the url member can be read whatever map
                                        // type Gson produced.
                                        JsonObject uploadObject = gson.fromJson(gson.toJson(data.getData()), JsonObject.class);
                                        if (uploadObject != null && uploadObject.has("url")) {
                                            if (!TextUtils.isEmpty(uploadObject.get("url").getAsString())) {
                                                String url = uploadObject.get("url").getAsString();
                                                if (!TextUtils.isEmpty(url)) {
                                                    uploadNum--;
                                                    if (type == AUTH_IMAGE_1) {
                                                        MemberInfo.getInstance().setPicIdcardZ(url);
                                                    } else if (type == AUTH_IMAGE_2) {
                                                        MemberInfo.getInstance().setPicIdcardF(url);
                                                    }
                                                    if (goSave) {
                                                        goSave();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Toast.makeText(UserAuthActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                                        // For any code from 501 to 549, the stored user is cleared
                                        // and ModifyMemberSuccessEvent is posted. The toast with
                                        // the server message appears for every non-200 code.
                                        if (data.getCode() >= 501 && data.getCode() < 550) {
                                            //登录过期
                                            TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(UserAuthActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                    if (data.getCode() >= 501 && data.getCode() < 550) {
                        //登录过期
                        TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                }
            }

        });
    }

    /**
     * The checks run in order: name, then ID number, then both photo URLs, and only then the
     * pending-upload test. A deferred save has therefore passed the input checks once, and they
     * run again when an upload callback calls this method.
     */
    private void goSave() {
        String name = nameTv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String idCard = idTv.getText().toString();
        // An empty ID number passes and is sent as empty. A non-empty one must be 18 characters
        // long and pass checkId; the length test comes first, so checkId's substring never sees a
        // shorter string.
        if (!TextUtils.isEmpty(idCard)) {
            if (!(idCard.length() == 18 && checkId(idCard))) {
                Toast.makeText(this, "请输入正确的18位身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        MemberInfo memberInfo = MemberInfo.getInstance();
        if (TextUtils.isEmpty(memberInfo.getPicIdcardZ()) || TextUtils.isEmpty(memberInfo.getPicIdcardF())) {
            Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pending uploads stop the request here, and the flag lets the upload callbacks resume it.
        if (uploadNum > 0) {
            goSave = true;
            return;
        }
        goSave = false;
        // The request goes through a TMLoginedUserAjaxModelImpl built with the header of a new
        // TMEncryptBean.
        TMEncryptBean bean = new TMEncryptBean();
        TMLoginedUserAjaxModelImpl.getInstance(UserAuthActivity.this, bean.getEncryptHeader()).putAuth(name, idCard, memberInfo.getPicIdcardZ(), memberInfo.getPicIdcardF(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String result) {
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(result, JsonObject.class);
                // Code 200 marks the member as under review (status 2), posts
                // ModifyMemberSuccessEvent and closes the screen. Codes 501 to 549 clear the
                // stored user, and other codes show no message. A response that parses to null
                // shows a network error.
                if (json != null) {
                    if (json.has("code")) {
                        int code = json.get("code").getAsInt();
                        if (code == 200) {
                            Toast.makeText(UserAuthActivity.this, "提交审核成功，请耐心等待审核！", Toast.LENGTH_LONG).show();
                            MemberInfo.getInstance().setIsCertification(2);
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                            UserAuthActivity.this.finish();
                        }
                        if (code >= 501 && code < 550) {
                            //登录过期
                            TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        }
                    }
                } else {
                    Toast.makeText(UserAuthActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserAuthActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });

    }

    //验证身份证
    private boolean checkId(String id) {

        //前17位
        String code1 = id.substring(0, 17);


        // Precondition: id has 18 characters. If any of the first 17 is not a decimal digit, the
        // check fails. Each digit is multiplied by its weight and summed. The
        // sum mod 11 (0 to 10) indexes veriCode to give the expected last character. For example,
        // seventeen 1s give a sum of 100, and 100 % 11 = 1, so the check character is '0'.
        int[] weightArray = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        //校验位
        char[] veriCode = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};


        // The largest possible sum is 9 times the weight total of 100, which is 900, so the int
        // cannot overflow and mode stays from 0 to 10.
        int sum = 0;
        int mode = 0;

        // The loop stops at the first non-digit. Character.isDigit also accepts non-ASCII digits,
        // and Integer.parseInt reads those as their numeric value.
        for (int i = 0; i < code1.length(); i++) {
            if (!Character.isDigit(code1.charAt(i))) {
                return false;
            }
            sum = sum + Integer.parseInt(String.valueOf(code1.charAt(i))) * weightArray[i];
        }
        mode = sum % 11;

        // Index 2 maps to 'X', and a lowercase 'x' is accepted there as well. Example: a sum of
        // 112 gives 112 % 11 = 2, so the last character must be 'X' or 'x'.
        return (mode == 2 && id.charAt(17) == 'x') || id.charAt(17) == veriCode[mode];

    }
}
