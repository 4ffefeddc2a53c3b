/*
 * Runs the account/mobile plus password login screen and a third-party login path, and closes
 * itself once a login succeeds. Each resume fetches remote config whose flags (appVerify,
 * appBindMobile, is_bind_phine, cantEditInformation, needAppKeyboardRecord) decide whether a
 * captcha row appears, whether the password field opens a custom keyboard dialog, and whether a
 * user without a mobile is sent to BindMobileNewActivity. A password login posts JSON through
 * TMModelManager. A third-party login goes through LoginUtil, then a main-thread Handler, then
 * thirdLoginNotRequestPhone. Both paths post ModifyMemberSuccessEvent on success, and this
 * activity receives that event itself and finishes. Views are bound in initView during onCreate,
 * so they exist before any onResume config callback touches them.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.kh.keyboard.KeyBoardDialogUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.LoginStateUtil;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.pelnelix.ventures.usercenter.view.ForgetPasswordNewActivity;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogLoading;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 原生-登录-密码登录
 */
public class LoginByPassWordActivity extends UCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText mobileEt;
    private EditText passwordEt;
    private Button loginBtn;
    private TextView loginByValidateCodeTv;
    private TextView forgetPasswordTv;
    private TextView passwordPrivacyAgreement;
    private DialogLoading mDialogLoading;
    private CheckBox agreeRb;
    private CheckBox showOrHidePasswordCb;
    private ImageView iv_show_pwd;
    /**
     * Holds whether the password is currently shown in plain text. It starts false, so the first
     * tap on iv_show_pwd reveals the password, and it is flipped only after the new transformation
     * is applied.
     */
    private boolean showPwd;

    private ImageView weichatThirhLogin;//第三方登录 微信
    private ImageView qqThirhLogin;//第三方登录 QQ
    private ImageView weiboThirhLogin;//第三方登录 微博

    private EditText verifyEt;
    private LinearLayout llVerify;
    private ImageView imageVerify;
    /**
     * Sent with the captcha image request and again with the login. getVerify replaces it on every
     * call, so a login must carry the value that belongs to the image currently displayed.
     */
    private String round_verify;

    /**
     * Set from remote config. When true, loginByPassword refuses an empty captcha and adds
     * round_verify and verify to the login JSON.
     */
    boolean appVerify = false;

    /**
     * Carries the latest third-party result from the LoginUtil callback to the Handler. The
     * Handler reads the field when the message is processed, so it sees whichever map was stored
     * last.
     */
    private HashMap<String, Object> thirdhashMap;

    private TMModelManager tmModelManager;

    private TextView validate_privacy_agreemen_yinshi;

    /**
     * Cleared on every resume and set only by a config entry appKeyboardRecord equal to "1". While
     * it is false, checkNeedAppKeyboardRecord returns the password field to normal touch editing.
     */
    private boolean needAppKeyboardRecord;

    /**
     * Becomes true when config sends editInformation as "0". Both login paths then skip
     * BindMobileNewActivity even for a user without a mobile.
     */
    private boolean cantEditInformation;

    /**
     * Defaults to true. A config value of "0" turns it false, and like cantEditInformation that
     * suppresses the mobile-binding screen in both login paths.
     */
    private boolean is_bind_phine = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initView, because initView looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_password_new);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before the request means only a fresh config can turn the custom
        // keyboard back on. The other flags keep their previous values until the response arrives.
        needAppKeyboardRecord = false;
        getConfig();

    }

    /**
     * Parses the config response as a JsonObject. Only code 200 with a data member resets the
     * flags and applies the key/value list. Other codes leave the flags unchanged, and an error
     * clears only the keyboard flag.
     */
    private void getConfig() {
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                // Gson returns null for an empty body, and the null check that follows sends that
                // case past all flag handling, including the keyboard check.
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code && configMessage.has("data")) {
                        appVerify = false;
                        llVerify.setVisibility(View.GONE);
                        appBindMobile = false;
                        is_bind_phine = true;
                        cantEditInformation = false;
                        // The flag entries sit in an array under a second, nested data key. A
                        // response without it keeps the defaults set just above.
                        JsonObject data = configMessage.getAsJsonObject("data");
                        if (data.has("data")) {
                            JsonArray dataList = data.getAsJsonArray("data");
                            if (dataList!=null && dataList.size()>0){
                                for (int i=0;i<dataList.size();i++){
                                    // Every entry must carry string "key" and "value" fields, or
                                    // the getAsString chain throws. Only an exact "1" or "0"
                                    // changes a flag, and each flag moves only one way: appVerify
                                    // and appBindMobile become true, is_bind_phine becomes false,
                                    // cantEditInformation becomes true. Each successful config
                                    // response first resets them to their defaults.
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify")
                                            && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                        appVerify = true;
                                        // Loads a new captcha image and token whenever appVerify
                                        // is enabled. A list that repeats the appVerify entry
                                        // triggers a fetch for each repetition, and only the last
                                        // token is kept.
                                        getVerify();
                                        llVerify.setVisibility(View.VISIBLE);
                                    }
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile")
                                            && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                        appBindMobile = true;
                                    }
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("is_bind_phine")
                                            && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")){
                                        is_bind_phine = false;
                                    }
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation")
                                            && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")){
                                        cantEditInformation = true;
                                    }
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appKeyboardRecord")) {
                                        if (!TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString())
                                                && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            needAppKeyboardRecord = true;
                                            // Once appKeyboardRecord is "1", tapping the password
                                            // field opens a KeyBoardDialogUtils dialog bound to
                                            // passwordEt instead of relying on the system
                                            // keyboard.
                                            passwordEt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AutoTrackerAgent.onViewClick(v);
                                                    KeyBoardDialogUtils keyBoardDialogUtils = new KeyBoardDialogUtils(LoginByPassWordActivity.this,passwordEt);
                                                    keyBoardDialogUtils.show(passwordEt);
                                                }
                                            });
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // Runs for any response that carries a code, including codes other than 200.
                    // It does not run when the body is empty or has no code.
                    checkNeedAppKeyboardRecord();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A failed config request falls back to the normal keyboard behavior.
                needAppKeyboardRecord = false;
                checkNeedAppKeyboardRecord();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Acts only when the custom keyboard is off: the field is made non-clickable and focusable in
     * touch mode, so a tap focuses it as an ordinary text field. When the flag is true nothing
     * changes here, and the click listener set in getConfig stays in effect.
     */
    private void checkNeedAppKeyboardRecord() {
        if (!needAppKeyboardRecord) {
            passwordEt.setClickable(false);
            passwordEt.setFocusableInTouchMode(true);
        }
    }

    private void getVerify() {
        // Concatenates the Android ID with the current millisecond time, so each call yields a new
        // token. For example, an ID "abc" at time 1700 gives "abc1700". The image URL carries this
        // token, and Glide loads the image into imageVerify.
        round_verify = TMAndroid.getAndroidId(this) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/login/getVerify?round_verify=" + round_verify;
        Glide.with(this).load(url).into(imageVerify);
    }

    private void initView() {
        mDialogLoading = new DialogLoading(this);

        // Registration comes first so that any ModifyMemberSuccessEvent posted later closes this
        // screen. The isRegistered guard avoids the exception EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        passwordEt = (EditText) findViewById(R.id.password_et);

        verifyEt = (EditText) findViewById(R.id.verify_et);
        llVerify = (LinearLayout) findViewById(R.id.llVerify);
        imageVerify = (ImageView) findViewById(R.id.imageVerify);

        loginBtn = (Button) findViewById(R.id.login_btn);
        loginByValidateCodeTv = (TextView) findViewById(R.id.login_by_validate_code_tv);
        forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);
        passwordPrivacyAgreement = (TextView) findViewById(R.id.password_privacy_agreement);
        agreeRb = (CheckBox) findViewById(R.id.agree_protocol_rb);

        // The login button starts disabled and follows the agreement checkbox exactly, so a login
        // can only be attempted while the agreement is checked.
        loginBtn.setEnabled(false);
        agreeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        weichatThirhLogin = (ImageView) findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = (ImageView) findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = (ImageView) findViewById(R.id.weiboThirhLogin);

        // Each third-party icon is made visible only when its app id is non-empty. When all three
        // ids are empty, the whole third-party row is hidden below.
        if (!TextUtils.isEmpty(LoginConstant.WX_APP_ID)) {
            Log.i("shareConfig", "WX_APP_ID: " + LoginConstant.WX_APP_ID);
            weichatThirhLogin.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(LoginConstant.QQ_APP_ID)) {
            Log.i("shareConfig", "QQ_APP_ID: " + LoginConstant.QQ_APP_ID);
            qqThirhLogin.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            Log.i("shareConfig", "WB_APP_ID: " + LoginConstant.WB_APP_ID);
            weiboThirhLogin.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(LoginConstant.WX_APP_ID)
                && TextUtils.isEmpty(LoginConstant.QQ_APP_ID)
                && TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
        }

        // Tapping the captcha image fetches a new image and therefore a new round_verify.
        imageVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                getVerify();
            }
        });

        loginBtn.setOnClickListener(this);
        loginByValidateCodeTv.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
        passwordPrivacyAgreement.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(this);
        //隐私条款
        validate_privacy_agreemen_yinshi = findViewById(R.id.validate_privacy_agreemen_yinshi);
        // throttleFirst keeps the first click and drops any further clicks within one second, so a
        // quick double tap opens the target only once.
        RxView.clicks(validate_privacy_agreemen_yinshi)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity();
                    }
                });
        findViewById(R.id.tool_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onBackPressed();
            }
        });
        // The type numbers 2, 1 and 3 match the WeChat, QQ and Weibo icons. thirdTMLoginUtilCancel
        // checks the same numbers to choose which openid fields it sends.
        RxView.clicks(weichatThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(2);
                    }
                });
        RxView.clicks(qqThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(1);
                    }
                });
        RxView.clicks(weiboThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        thirdLoginNew(3);
                    }
                });

        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // Dispatches by view id. The login button hides the keyboard before calling
        // loginByPassword.
        int id = v.getId();
        if (id == R.id.login_btn) {
            hideKeyboard(loginBtn);
            loginByPassword();
        } else if (id == R.id.login_by_validate_code_tv) {
            // Switching to validate-code login closes this screen rather than starting another
            // activity.
            finish();
        } else if (id == R.id.forget_password_tv) {
            startActivity(new Intent(this, ForgetPasswordNewActivity.class));
        } else if (id == R.id.password_privacy_agreement) {
            Intent intent = new Intent();
            // The agreement link opens PcMianzheshenminActivity with type "b", while the privacy
            // link in goToPcMianzheshenminActivity passes "1".
            intent.putExtra("type", "b");
            intent.setClass(this, PcMianzheshenminActivity.class);
            startActivity(intent);
        } else if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.iv_show_pwd) {
            if (showPwd) {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_hide);
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_show);
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method resets the cursor position, so the cursor is
            // moved back to the end of the text, or to 0 when the field is empty.
            passwordEt.setSelection(TextUtils.isEmpty(passwordEt.getText()) ? 0 : passwordEt.getText().length());
            showPwd = !showPwd;
        }
    }

    /**
     * Handles the success event on the main thread and closes the screen. Both login paths in this
     * class post this event to themselves, and other screens can post it as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        finish();
    }

    private void goToPcMianzheshenminActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", "1");
        intent.setClass(this, PcMianzheshenminActivity.class);
        startActivity(intent);
    }

    /**
     * 账号密码登录
     */
    private void loginByPassword() {
        String mobile = mobileEt.getText().toString();
        String password = passwordEt.getText().toString();
        String verify = verifyEt.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入账户/手机号", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else if (!appVerify || !TextUtils.isEmpty(verify)){
            JsonObject loginJson = new JsonObject();
            loginJson.addProperty("mobile", mobile);
            loginJson.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_PASSWORD);
            loginJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            // The code field is always sent as an empty string in a password login. The state
            // field marks the request as a password login.
            loginJson.addProperty("code", "");
            loginJson.addProperty("password", password);
            if (appVerify){
                loginJson.addProperty("round_verify", round_verify);
                loginJson.addProperty("verify", verify);
            }
            loginJson.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            // The loading dialog is shown before the request starts, and each of the three
            // callbacks dismisses it if it is still showing.
            mDialogLoading.show();
            tmModelManager.login(loginJson.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int code, String msg, TMUser tmUser) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    if (code == 200) {
                        // After a successful login, a user with no mobile goes to
                        // BindMobileNewActivity with member_code and appBindMobile, but only when
                        // binding is allowed by both cantEditInformation and is_bind_phine. This
                        // screen stays open in that case. Any other success posts the event, which
                        // finishes this screen through showMemberInfo.
                        if (TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                            Intent mIntent = new Intent(LoginByPassWordActivity.this, BindMobileNewActivity.class);
                            mIntent.putExtra("member_code", tmUser.getMember_code());
                            mIntent.putExtra("appBindMobile", appBindMobile);
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(LoginByPassWordActivity.this, msg, Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        }
                    } else {
                        Toast.makeText(LoginByPassWordActivity.this, msg, Toast.LENGTH_LONG).show();
                        // A rejected login and a network error both load a new captcha and token,
                        // so the next attempt is paired with a fresh image.
                        getVerify();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(LoginByPassWordActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                    getVerify();
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.common_verify_is_null), Toast.LENGTH_LONG).show();
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
                default:
                    break;
            }
        }
    };

    private void thirdLoginNew(int type) {
        // The error callback shows a short failure toast, and a cancel does nothing.
        LoginUtil.Login(type, LoginByPassWordActivity.this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, HashMap<String, Object> hashMap) {
                thirdhashMap = hashMap;
                // Instead of calling the server directly from this callback, the map is stored in
                // a field and a message is sent, so the request and its UI work start on the main
                // thread.
                Message message = new Message();
                message.what = 0;
                thirdMHandler.sendMessage(message);
            }

            @Override
            public void onError(int type, String throwable) {
                Toast.makeText(LoginByPassWordActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int type) {
            }
        });
    }

    /**
     * Set true only by a config entry appBindMobile equal to "1", and reset on each successful
     * config response. It is passed as an extra to BindMobileNewActivity so that screen receives
     * the flag.
     */
    private boolean appBindMobile = false;

    /**
     * Expects the map to hold uid, type and sex as Integer, member_name and head_pic as String,
     * and openid for type 2. A value of another class fails its cast, and a missing type fails
     * when it is unboxed for the comparison. WeChat sends openid under both openid and wxopenid,
     * while QQ and Weibo send uid as qqopenid or wbopenid.
     */
    private void thirdTMLoginUtilCancel(final HashMap<String, Object> hashMap) {
        TMEncryptBean mTMEncryptBean = new TMEncryptBean();
        final JsonObject codeJson = new JsonObject();
        codeJson.addProperty("uid", (String) hashMap.get("uid"));
        codeJson.addProperty("type", (Integer) hashMap.get("type"));
        codeJson.addProperty("member_nickname", (String) hashMap.get("member_name"));
        if ((Integer) hashMap.get("type") == 2) {
            codeJson.addProperty("openid", (String) hashMap.get("openid"));
            codeJson.addProperty("wxopenid", (String) hashMap.get("openid"));
        } else if ((Integer) hashMap.get("type") == 1) {
            codeJson.addProperty("qqopenid", (String) hashMap.get("uid"));
        } else if ((Integer) hashMap.get("type") == 3) {
            codeJson.addProperty("wbopenid", (String) hashMap.get("uid"));
        }
        codeJson.addProperty("head_pic", (String) hashMap.get("head_pic"));
        codeJson.addProperty("sex", (Integer) hashMap.get("sex"));
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByPassWordActivity.this).getSiteCode());
        codeJson.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);

        // Unlike the config request, this model instance is built with the header produced by
        // TMEncryptBean.
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this, mTMEncryptBean.getEncryptHeader());
        tmUserAjaxModel.thirdLoginNotRequestPhone(codeJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                // Code 200 parses data.member_info into a TMUser. Code 510 opens the binding
                // screen when binding is allowed. Any other code, including 510 when binding is
                // off, shows the server's msg, which must be present. A null body or a missing
                // code shows a network-error toast.
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        if (thirdLoginAll.has("data")) {
                            JsonObject dataObj = thirdLoginAll.getAsJsonObject("data");
                            if (dataObj != null && dataObj.has("member_info")) {
                                JsonObject memberInfoObj = dataObj.getAsJsonObject("member_info");
                                TMUser tmUser = gson.fromJson(memberInfoObj.toString(), TMUser.class);
                                // The user and token are saved, the success event is posted and the
                                // login state is set, only when both member_info and token are present. The binding
                                // screen below can still open without them.
                                if (dataObj.has("token") && tmUser != null) {
                                    // appname is optional and is copied onto the user only when
                                    // present. The token is required before the user is saved.
                                    if (dataObj.has("appname")) {
                                        String app_name = dataObj.get("appname").getAsString();
                                        tmUser.setAppName(app_name);
                                    }
                                    String token = dataObj.get("token").getAsString();
                                    tmUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(LoginByPassWordActivity.this, tmUser);
                                    LoginStateUtil.getInstance().setCurrentState(LoginStateUtil.IS_LOGIN_STATE.YES);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                }
                                if (tmUser != null && TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                                    Intent intent = new Intent(LoginByPassWordActivity.this, BindMobileNewActivity.class);
                                    // Third-party binding receives the whole request JSON,
                                    // including uid and openids, under data, whereas the password
                                    // path passes only member_code.
                                    intent.putExtra("data", codeJson.toString());
                                    intent.putExtra("appBindMobile", appBindMobile);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if (code == 510 && !cantEditInformation && is_bind_phine) {
                        // Code 510 leads to the same binding screen with the request JSON, without
                        // saving any user first.
                        Intent intent = new Intent(LoginByPassWordActivity.this, BindMobileNewActivity.class);
                        intent.putExtra("data", codeJson.toString());
                        intent.putExtra("appBindMobile", appBindMobile);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoginByPassWordActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginByPassWordActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(LoginByPassWordActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(LoginByPassWordActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that no dialog window outlives the
        // activity. Unregistering afterwards stops EventBus from keeping a reference to the
        // finished screen.
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        loginBtn.setBackground(createCommonButton(themeColor));
        ImageView tool_back_iv = findViewById(R.id.tool_back_iv);
        if (tool_back_iv != null) {
            tool_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView login_by_validate_code_tv = findViewById(R.id.login_by_validate_code_tv);
        if (login_by_validate_code_tv != null) {
            login_by_validate_code_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }
}
