/*
 * Runs a phone-number login screen with two layouts: layout A takes a mobile and SMS code, and
 * layout B (llloginB), chosen when the server flag appSms is set, takes a mobile, code and
 * password; the screen also offers third-party login through LoginUtil. onCreate starts getConfig,
 * whose response sets the shared boolean flags and then picks the layout through initView; the
 * login button later checks which layout is visible to choose loginByValidateCode or
 * loginByValidateCodeDouble. Code login and successful third-party login all go to
 * requestMemberNewInfo, which loads member data, may show a first-login reward dialog, posts
 * MemberPointChangeEvent and ModifyMemberSuccessEvent, and may open BindMobileNewActivity. This
 * activity subscribes to ModifyMemberSuccessEvent itself, so that post leads to postLoginMessage
 * and finish.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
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
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.kh.keyboard.KeyBoardDialogUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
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
 * 验证码登录
 */
public class LoginByValidateCodeActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * Layout A's input views, plus the captcha image and its entry field.
     */
    private EditText mobileEt;
    private EditText validateCodeEt;
    private TextView validateCodeBtn;
    private EditText verifyEt;
    private LinearLayout llVerify;
    private ImageView imageVerify;
    /**
     * Token tied to the current captcha image; getVerify rebuilds it from the Android ID plus the
     * current millisecond time each time it loads a new image.
     */
    private String round_verify;

    private Button loginBtn;

    private TextView loginByPasswordTv;

    private TextView validatePrivacyAgreement;
    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;
    private CheckBox agreeRb;

    /**
     * Singleton model used by layout A's code request and by both code-login paths.
     */
    private TMModelManager tmModelManager;

    /**
     * Copied from the login result before requestMemberNewInfo runs, because that method's
     * callback reads it to decide whether the first-login reward dialog is shown.
     */
    private boolean isFirstLogin = false;

    /**
     * True while a resend countdown is running. Both layouts' countdowns write it, and both
     * mobile-field watchers read it, so typing a valid number does not re-enable a code button
     * mid-countdown.
     */
    private boolean inCountDown;
    /**
     * Countdown length in ticks; each tick shows MAX_COUNT_TIME - aLong, so aLong = 45 shows 15
     * and aLong = 60 gives 0, which restores the button.
     */
    private static long MAX_COUNT_TIME = 60L;


    /**
     * Set by getConfig when the server entry appVerify has value "1"; getValidateCode then sends
     * the code through TMFunctionUtil.sendMessage instead of tmModelManager.getValidateCode.
     */
    boolean appVerify = false;

    /**
     * Set when the server entry editInformation is "0"; while true, neither third-party path opens
     * BindMobileNewActivity.
     */
    private boolean cantEditInformation;

    /**
     * Starts true and is cleared only by a server entry is_bind_phine with value "0"; it must stay
     * true for the bind-mobile screen to open.
     */
    private boolean is_bind_phine = true;

    /**
     * Set when appBindMobile is "1"; passed unchanged as an extra to BindMobileNewActivity.
     */
    boolean appBindMobile = false;
    /**
     * Set when appSms is "1"; selects layout B and sends the login_by_password_tv click to
     * LoginRegisterActivity.
     */
    boolean appSms = false;
    /**
     * Receives what = 0 from thirdLoginNew's completion callback and runs thirdTMLoginUtilCancel
     * with the map stored in thirdhashMap. The server call therefore starts from this handler's
     * queue, which belongs to the thread that built the activity, and not from inside the
     * LoginUtil callback.
     */
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
            }
        }
    };


    private TextView validate_privacy_agreemen_yinshi;
    private ImageView iv_show_pwd;

    /**
     * Set when the server entry appKeyboardRecord is "1"; the password field then opens the
     * KeyBoardDialogUtils dialog when tapped.
     */
    private boolean needAppKeyboardRecord;
    /**
     * Layout containers; initView shows exactly one of them, and onClick uses llloginA's
     * visibility to pick the login method.
     */
    private LinearLayout llloginA;
    private LinearLayout llloginB;
    /**
     * Layout B fields; mobile and code mirror layout A, and a password field is added.
     */
    private EditText mobile_et_double;
    private EditText validate_code_et_double;
    private TextView validate_code_btn_double;
    private EditText password_et_double;
    private TextView forget_password_tv_double;
    /**
     * False while the password is masked; each tap on iv_show_pwd flips it after swapping the icon
     * and transformation.
     */
    private boolean showPwd;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_new);

        // This only starts the request. Its callback later sets the flags and calls initView,
        // which uses llloginA, llloginB and password_et_double, assigned further down in this
        // method.
        getConfig();

        mDialogLoading = new DialogLoading(this);

        // Registration lets showMemberInfo receive ModifyMemberSuccessEvent; the isRegistered
        // check avoids EventBus rejecting a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (TextView) findViewById(R.id.validate_code_btn);
        verifyEt = findViewById(R.id.verify_et);
        llVerify = findViewById(R.id.llVerify);
        imageVerify = findViewById(R.id.imageVerify);
        // Tapping the captcha image loads a fresh image and a new round_verify token.
        imageVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getVerify();
            }
        });
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginByPasswordTv = (TextView) findViewById(R.id.login_by_password_tv);
        validatePrivacyAgreement = (TextView) findViewById(R.id.validate_privacy_agreement);
        agreeRb = (CheckBox) findViewById(R.id.agree_protocol_rb);
        // Login starts disabled. The checkbox listener below enables it on every check and
        // disables it on every uncheck, whatever the fields hold; after that, the text watchers
        // set it again on each edit.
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

        // Each third-party icon shows only when its app ID constant is non-empty; if all three are
        // empty, the whole ll_third_login row is hidden.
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
        if (TextUtils.isEmpty(LoginConstant.WX_APP_ID) && TextUtils.isEmpty(LoginConstant.QQ_APP_ID) && TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
        }

        loginBtn.setOnClickListener(this);
        loginByPasswordTv.setOnClickListener(this);
        validatePrivacyAgreement.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(this);

        validate_privacy_agreemen_yinshi = findViewById(R.id.validate_privacy_agreemen_yinshi);

        // throttleFirst lets through only the first click in each one-second window, so a double
        // tap does not start two activities or send two requests.
        RxView.clicks(validate_privacy_agreemen_yinshi)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity();
                    }
                });

        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });

        // The type codes passed to thirdLoginNew are 2 for weichatThirhLogin, 1 for qqThirhLogin
        // and 3 for weiboThirhLogin; thirdTMLoginUtilCancel branches on these same values to
        // choose its openid fields.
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

        findViewById(R.id.tool_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                onBackPressed();
            }
        });

        // Enables layout A's code button only for a valid mobile and only when no countdown is
        // running. Example: a valid number typed during a countdown leaves the button disabled,
        // and the countdown's last tick re-enables it.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneNumber = editable.toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber) && !inCountDown) {
                    validateCodeBtn.setEnabled(true);
                } else {
                    validateCodeBtn.setEnabled(false);
                }
            }
        });

        // Enables login only when the mobile is valid, the code is non-empty and the agreement box
        // is checked. This watcher runs on code edits only, so changing the mobile afterwards does
        // not re-check these conditions.
        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String authCode = editable.toString();
                String phoneNumber = mobileEt.getText().toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber) && !TextUtils.isEmpty(authCode) && agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        llloginA = findViewById(R.id.llloginA);
        llloginB = findViewById(R.id.llloginB);

        mobile_et_double = findViewById(R.id.mobile_et_double);
        validate_code_et_double = findViewById(R.id.validate_code_et_double);
        password_et_double = findViewById(R.id.password_et_double);
        validate_code_btn_double = findViewById(R.id.validate_code_btn_double);
        forget_password_tv_double = findViewById(R.id.forget_password_tv_double);


        // Same rule as layout A's mobile watcher, reading the same inCountDown flag that both
        // countdowns write.
        mobile_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneNumber = editable.toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber) && !inCountDown) {
                    validate_code_btn_double.setEnabled(true);
                } else {
                    validate_code_btn_double.setEnabled(false);
                }
            }
        });

        // Layout B needs a valid mobile, a non-empty code, a non-empty password and the agreement
        // box checked; the same check runs on code edits and on password edits.
        validate_code_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String authCode = editable.toString();
                String phoneNumber = mobile_et_double.getText().toString();
                String password =  password_et_double.getText().toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber) && !TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(password)  &&  agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        password_et_double.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String authCode = validate_code_et_double.getText().toString();
                String phoneNumber = mobile_et_double.getText().toString();
                String password =  password_et_double.getText().toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber) && !TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(password)  &&  agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });


        // Layout B's code button always sends through TMFunctionUtil.sendMessage, whatever
        // appVerify is, and then runs the same 60-tick countdown on its own button.
        RxView.clicks(validate_code_btn_double)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        TMFunctionUtil.sendMessage(LoginByValidateCodeActivity.this, mobile_et_double.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                            @Override
                            public void onSuccess() {
                                // RxView.enabled returns a Consumer whose accept declares
                                // Exception, so the call is wrapped; disabling first stops a
                                // resend before the first tick arrives.
                                try {
                                    RxView.enabled(validate_code_btn_double).accept(false);
                                } catch (Exception e) {

                                }

                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long aLong) throws Exception {
                                        // Example: aLong = 59 shows 1; aLong = 60 gives 0, so the
                                        // button is re-enabled, its text returns to the fixed
                                        // "验证码" label, the timer is cancelled and inCountDown is
                                        // cleared.
                                        if (MAX_COUNT_TIME - aLong <= 0) {
                                            RxView.enabled(validate_code_btn_double).accept(true);
                                            RxTextView.text(validate_code_btn_double).accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView.text(validate_code_btn_double).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - aLong));
                                            inCountDown = true;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(String msg) {
                                // On failure no countdown starts and the button stays enabled, so
                                // the user can retry at once.
                                Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                });

        // Toggles password visibility for layout B's field; it is handled in onClick.
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(this);

        forget_password_tv_double.setOnClickListener(this);

    }


    /**
     * Fetches the server config and turns the keys this screen knows into boolean flags. The
     * response is read as {code, data: {data: [{key, value}, ...]}}. Example: the entry {key:
     * "appSms", value: "1"} sets appSms, so initView shows layout B. Entries with other keys or
     * values leave the defaults as they are.
     */
    private void getConfig() {
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getConfigs(new RxStringCallback() {

            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response,JsonObject.class);
                // initView and checkNeedAppKeyboardRecord run whenever the body has a code, even a
                // non-200 one, and then the defaults give layout A. A body that fails to parse or
                // lacks code runs neither, so the layout stays as inflated.
                if(configMessage!=null && configMessage.has("code")){
                    int code = configMessage.get("code").getAsInt();
                    if(200 == code && configMessage.has("data")){
                        JsonObject data = configMessage.getAsJsonObject("data");
                        if(data.has("data")){
                            JsonArray dataList = data.getAsJsonArray("data");
                            if(dataList !=null && dataList.size()>0){
                                for (int i=0;i<dataList.size();i++){
                                    // Each check can move its flag in one direction only; no entry
                                    // here moves it back, so a later entry cannot undo an earlier
                                    // one.
                                    if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                        appVerify = true;
                                    }
                                    if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")){
                                        cantEditInformation = true;
                                    }
                                    if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                        appBindMobile = true;
                                    }
                                    if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("is_bind_phine") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")){
                                        is_bind_phine = false;
                                    }
                                    // When enabled, tapping the password field opens the custom
                                    // keyboard dialog bound to that field instead of relying on
                                    // the system keyboard.
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appKeyboardRecord") && !TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString()) && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                        needAppKeyboardRecord = true;
                                        password_et_double.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AutoTrackerAgent.onViewClick(v);
                                                KeyBoardDialogUtils dialogUtils = new KeyBoardDialogUtils(LoginByValidateCodeActivity.this, password_et_double);
                                                dialogUtils.show(password_et_double);
                                            }
                                        });
                                    }
                                    if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appSms") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                        appSms = true;
                                    }
                                }
                            }
                        }

                    }

                    // This runs after the loop so the layout choice sees every flag the response
                    // set.
                    initView();

                    checkNeedAppKeyboardRecord();
                }
            }

            // On a failed request both flags stay off and initView shows layout A.
            @Override
            public void onError(Object tag, Throwable e) {
                checkNeedAppKeyboardRecord();
                needAppKeyboardRecord = false;

                appSms = false;
                initView();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });

    }

    /**
     * Shows exactly one layout. In appSms mode it also relabels the link to the register text "注册"
     * and shows the forgot-password link, matching onClick, which then opens
     * LoginRegisterActivity.
     */
    private void initView() {

        if(appSms){
            llloginB.setVisibility(View.VISIBLE);
            llloginA.setVisibility(View.GONE);
            loginByPasswordTv.setText("注册");
            forget_password_tv_double.setVisibility(View.VISIBLE);
        }else{
            llloginA.setVisibility(View.VISIBLE);
            llloginB.setVisibility(View.GONE);
        }
    }


    /**
     * Without the custom keyboard, the password field stops reacting as a clickable view but stays
     * focusable in touch mode, so the normal system keyboard is used for typing.
     */
    private void checkNeedAppKeyboardRecord() {
        if (!needAppKeyboardRecord) {
            password_et_double.setClickable(false);
            password_et_double.setFocusableInTouchMode(true);
        }
    }

    /**
     * Builds the captcha URL from BASE_URL and a new round_verify and lets Glide load it into
     * imageVerify. Login failures call it too, so each failed attempt shows a new image and stores
     * a new token.
     */
    private void getVerify() {
        round_verify = TMAndroid.getAndroidId(this) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/member/getVerify?round_verify=" + round_verify;
        Glide.with(LoginByValidateCodeActivity.this).load(url).into(imageVerify);
    }
    /**
     * Routes clicks from the views that register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.login_btn) {
            hideKeyboard(loginBtn);
            // The visible container, set by initView, decides which form's fields are read and
            // which login state is sent.
            if(llloginA.getVisibility() == View.VISIBLE){
                loginByValidateCode();
            }else{
                loginByValidateCodeDouble();
            }

        } else if (id == R.id.login_by_password_tv) {
            if(!appSms){
                startActivity(new Intent(this, LoginByPassWordActivity.class));
            }else{
                startActivity(new Intent(this, LoginRegisterActivity.class));
            }

        } else if (id == R.id.validate_privacy_agreement) {
            // Opens PcMianzheshenminActivity with type "b"; goToPcMianzheshenminActivity opens the
            // same screen with type "1".
            Intent intent = new Intent();
            intent.putExtra("type", "b");
            intent.setClass(LoginByValidateCodeActivity.this, PcMianzheshenminActivity.class);
            startActivity(intent);
        } else if (id == R.id.back_rl) {
            finish();

        } else if( id== R.id.forget_password_tv_double){
            startActivity(new Intent(this, ForgetPasswordNewActivity.class));
        }else if(id == R.id.iv_show_pwd){

            // When showPwd is false, the icon and transformation switch to plain text, and the
            // flag flips afterwards. Example: the first tap shows the password, and the second
            // masks it again.
            if (showPwd) {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_hide);
                password_et_double
                        .setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_show);
                password_et_double
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            }
            // Puts the caret back at the end of the text after the transformation change, or at 0
            // when the field is empty.
            password_et_double.setSelection(TextUtils.isEmpty(password_et_double.getText()) ? 0 : password_et_double.getText()
                    .length());
            showPwd = !showPwd;

        }
    }

    /**
     * Reached through the throttled validate_privacy_agreemen_yinshi click.
     */
    private void goToPcMianzheshenminActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", "1");
        intent.setClass(LoginByValidateCodeActivity.this, PcMianzheshenminActivity.class);
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        // The mobile is checked in order: empty gives one toast, invalid gives another, and only a
        // valid number gets to a send path.
        String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            // With appVerify on, sending goes through TMFunctionUtil.sendMessage, and only its
            // onSuccess starts the countdown.
            if (appVerify) {
                TMFunctionUtil.sendMessage(this, mobileEt.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                    @Override
                    public void onSuccess() {
                        try {
                            RxView.enabled(validateCodeBtn).accept(false);
                        } catch (Exception e) {

                        }

                        TMCountDown.interval(1, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long aLong) throws Exception {
                                if (MAX_COUNT_TIME - aLong <= 0) {
                                    RxView.enabled(validateCodeBtn).accept(true);
                                    RxTextView.text(validateCodeBtn).accept("验证码");
                                    TMCountDown.cancel();
                                    inCountDown = false;
                                } else {
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - aLong));
                                    inCountDown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The request body is {"mobile": ..., "state": TYPE_LOGIN}.
                JsonObject json = new JsonObject();
                json.addProperty("mobile", mobile);
                json.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
                if (!appVerify) {
                    tmModelManager.getValidateCode(json.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                        @Override
                        public void onNext(Object tag, int resultCode, String message, TMValidateCode tmValidateCode) {
                            // Success is judged by the code inside the returned TMValidateCode,
                            // not by resultCode. Any value other than 200 shows the server message
                            // and leaves the button enabled.
                            if (tmValidateCode.getCode() != 200) {
                                Toast.makeText(LoginByValidateCodeActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    RxView.enabled(validateCodeBtn).accept(false);
                                } catch (Exception e) {

                                }

                                // Same 60-tick countdown as the other paths: the label shows the
                                // seconds left, and at zero the button is re-enabled and
                                // inCountDown is cleared.
                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long aLong) throws Exception {
                                        if (MAX_COUNT_TIME - aLong <= 0) {
                                            RxView.enabled(validateCodeBtn).accept(true);
                                            RxTextView.text(validateCodeBtn).accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - aLong));
                                            inCountDown = true;
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Object tag, Throwable e) {
                            // A transport failure shows the generic send-failed text, with no
                            // countdown.
                            Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel(Object tag, Throwable e) {

                        }
                    });
                } else {
                    TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstanceTemp(this);
                    json.addProperty("round_verify", round_verify);
                    json.addProperty("verify", verifyEt.getText().toString());
                    tmUserAjaxModel.sendMsgV2(json.toString()
                            , new RxStringCallback() {

                                @Override
                                public void onNext(Object tag, String response) {
                                    Log.d(TAG, "sendMsgV2: " + response);
                                    Gson gson = new Gson();
                                    JsonObject configMessage = gson.fromJson(response,JsonObject.class);
                                    if(configMessage!=null && configMessage.has("code")){
                                        int code = configMessage.get("code").getAsInt();
                                        if(code!=200){
                                            String message = "验证码获取失败";
                                            if(configMessage.has("msg") && !TextUtils.isEmpty(configMessage.get("msg").getAsString())){
                                                message = configMessage.get("msg").getAsString();
                                            }
                                            Toast.makeText(LoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();

                                            getVerify();
                                        }else{
                                            try {
                                                RxView.enabled(validateCodeBtn).accept(false);
                                            } catch (Exception e) {

                                            }

                                            TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                                @Override
                                                public void doNext(long aLong) throws Exception {
                                                    if (MAX_COUNT_TIME - aLong <= 0) {
                                                        RxView.enabled(validateCodeBtn).accept(true);
                                                        RxTextView.text(validateCodeBtn).accept("验证码");
                                                        TMCountDown.cancel();
                                                        inCountDown = false;
                                                    } else {
                                                        RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - aLong));
                                                        inCountDown = true;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onError(Object tag, Throwable e) {
                                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                                    getVerify();
                                }

                                @Override
                                public void onCancel(Object tag, Throwable e) {

                                }
                            });

                }


            }
        }
    }

    /**
     * 登录
     */
    private void loginByValidateCode() {
        // Validation runs in order (empty mobile, invalid mobile, empty code), and each failure
        // shows its own toast without a request.
        String mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (TMAccountValidatorUtil.isMobile(mobile) == false) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            // Code-login body: state TYPE_LOGIN_BY_VALIDATE_CODE, the site code from stored base
            // config, the typed code and an empty password.
            JsonObject json = new JsonObject();
            json.addProperty("mobile", mobile);
            json.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_VALIDATE_CODE);
            json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());
            json.addProperty("code", validateCode);
            json.addProperty("password", "");
            json.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            // The loading dialog opens before the call, and each callback path closes it if it is
            // still showing.
            mDialogLoading.show();
            tmModelManager.login(json.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int resultCode, String message, TMUser tmUser) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }

                    // A non-200 result shows the server message and loads a new captcha through
                    // getVerify.
                    if (resultCode != 200) {
                        Toast.makeText(LoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                        getVerify();
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                        // isFirstLogin must be set before requestMemberNewInfo, whose callback
                        // reads it. Both arguments are null, so that method skips its bind-mobile
                        // check; it reads the member code from the user stored through
                        // TMSharedPUtil.
                        isFirstLogin = tmUser.isIs_first_login();
                        requestMemberNewInfo(null,null);


                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    // A transport failure shows the generic login-failed text and also refreshes
                    // the captcha.
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                    getVerify();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 双端登录
     */
    private void loginByValidateCodeDouble() {
        // Same flow as loginByValidateCode, but it reads layout B's fields and adds a final
        // empty-password check.
        String mobile = mobile_et_double.getText().toString();
        String validateCode = validate_code_et_double.getText().toString();
        String password = password_et_double.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (TMAccountValidatorUtil.isMobile(mobile) == false) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        }else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            // Body differs from layout A only in state TYPE_LOGIN_BY_DOUBLE and the real password
            // value.
            JsonObject json = new JsonObject();
            json.addProperty("mobile", mobile);
            json.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_DOUBLE);
            json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());
            json.addProperty("code", validateCode);
            json.addProperty("password", password);
            json.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            mDialogLoading.show();
            tmModelManager.login(json.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int resultCode, String message, TMUser tmUser) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }

                    if (resultCode != 200) {
                        Toast.makeText(LoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                        getVerify();
                    } else {
                        Toast.makeText(LoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                        // As in layout A, the first-login flag is stored before member info is
                        // requested with null arguments.
                        isFirstLogin = tmUser.isIs_first_login();
                        requestMemberNewInfo(null,null);
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                    Toast.makeText(LoginByValidateCodeActivity.this, getString(R.string.common_login_fail), Toast.LENGTH_LONG).show();
                    getVerify();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.dismiss();
                    }
                }
            });
        }


    }


    /**
     * Holds the provider result between thirdLoginNew's callback and thirdMHandler; the handler
     * reads this field, not the message.
     */
    private HashMap<String, Object> thirdhashMap;
    /**
     * Created in onCreate and dismissed in each login callback and in onDestroy.
     */
    private DialogLoading mDialogLoading;


    /**
     * Starts provider login for type 1, 2 or 3. On completion the map is stored and a what = 0
     * message is queued for thirdMHandler; an error shows the "登录失败" toast, and a cancel does
     * nothing.
     */
    private void thirdLoginNew(int type) {
        LoginUtil.Login(type, LoginByValidateCodeActivity.this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, final HashMap<String, Object> map) {
                thirdhashMap = map;
                Message msg = new Message();
                msg.what = 0;
                thirdMHandler.sendMessage(msg);
            }

            @Override
            public void onError(int type, String message) {
                Toast.makeText(LoginByValidateCodeActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int type) {
            }
        });
    }


    /**
     * Builds the server login body from the provider map. uid, member_name, head_pic and openid
     * must be String or absent; type and sex must be Integer, or the casts throw. type must also
     * be present, because the (int) casts unbox it.
     */
    private void thirdTMLoginUtilCancel(final HashMap<String, Object> map) {
        TMEncryptBean mEncryptBean = new TMEncryptBean();
        JsonObject code_json = new JsonObject();
        code_json.addProperty("uid", (String) map.get("uid"));
        code_json.addProperty("type", (Integer) map.get("type"));
        code_json.addProperty("member_nickname", (String) map.get("member_name"));
        // Type 2 sends its openid as both openid and wxopenid. Types 1 and 3 send the provider uid
        // as qqopenid or wbopenid, and any other type adds no openid field.
        if ((int) map.get("type") == 2) {
            code_json.addProperty("openid", (String) map.get("openid"));
            //微信登录时添加wxopenid字段
            code_json.addProperty("wxopenid", (String) map.get("openid"));
        } else if ((int) map.get("type") == 1) {
            //qq登录时添加qqopenid字段
            code_json.addProperty("qqopenid", (String) map.get("uid"));
        } else if ((int) map.get("type") == 3) {
            code_json.addProperty("wbopenid", (String) map.get("uid"));
        }
        code_json.addProperty("head_pic", (String) map.get("head_pic"));
        code_json.addProperty("sex", (Integer) map.get("sex"));
        code_json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginByValidateCodeActivity.this).getSiteCode());
        code_json.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
        // This login request goes through a model built with the encrypted header from a fresh
        // TMEncryptBean.
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this, mEncryptBean.getEncryptHeader());
        tmUserAjaxModel.thirdLoginNotRequestPhone(code_json.toString()
                , new RxStringCallback() {

                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "onNext: " + response);
                        Gson gson = new Gson();
                        JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                        // A 200 result needs data.member_info and data.token to log in. The user
                        // is parsed, given the token and optional appname, saved, and passed with
                        // the request body to requestMemberNewInfo, so the bind-mobile screen can
                        // get the same payload. The login state is then set to YES.
                        if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                            int code = thirdLoginAll.get("code").getAsInt();
                            if (200 == code) {
                                if (thirdLoginAll.has("data")) {
                                    JsonObject dataObj = thirdLoginAll.getAsJsonObject("data");
                                    if (null != dataObj && dataObj.has("member_info")) {
                                        JsonObject memberInfoObj = dataObj.getAsJsonObject("member_info");
                                        TMUser tmUser = gson.fromJson(memberInfoObj.toString(), TMUser.class);
                                        if (dataObj.has("token") && tmUser != null) {
                                            if (dataObj.has("appname")) {
                                                String app_name = dataObj.get("appname").getAsString();
                                                tmUser.setAppName(app_name);
                                            }
                                            String token = dataObj.get("token").getAsString();
                                            tmUser.setToken(token);
                                            TMSharedPUtil.saveTMUser(LoginByValidateCodeActivity.this, tmUser);

                                            isFirstLogin = tmUser.isIs_first_login();
                                            requestMemberNewInfo(tmUser, code_json);
                                            LoginStateUtil.getInstance().setCurrentState(LoginStateUtil.IS_LOGIN_STATE.YES);
                                        }
                                    }
                                }
                            } else if (code == 510 && !cantEditInformation && is_bind_phine) {
                                Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                intent.putExtra("data", code_json.toString());
                                intent.putExtra("appBindMobile", appBindMobile);
                                startActivity(intent);
                            } else {
                                Toast.makeText(LoginByValidateCodeActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // A body that fails to parse or lacks code gets the generic "网络错误"
                            // toast, the same one used for transport errors.
                            Toast.makeText(LoginByValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        Toast.makeText(LoginByValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {
                        Toast.makeText(LoginByValidateCodeActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Runs on the main thread when requestMemberNewInfo, or anything else, posts
     * ModifyMemberSuccessEvent. It reports the login result and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        postLoginMessage();
        finish();
    }

    /**
     * Applies theme colours: the back icon and the top-right link use the title text colour, and
     * the login button gets a background from themeColor.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        findViewById(R.id.base_header_rl);
        ImageView tool_back_iv = (ImageView) findViewById(R.id.tool_back_iv);
        if (null != tool_back_iv) {
            tool_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView login_by_password_tv = (TextView) findViewById(R.id.login_by_password_tv);
        if (null != login_by_password_tv) {
            login_by_password_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        loginBtn.setBackground(createCommonButton(themeColor));

        // The code button gets a 13dp rounded 1px outline, in themeColor when enabled and light
        // gray when disabled. The empty state set matches every state, so it must come after the
        // enabled state, because a StateListDrawable uses the first match.
        GradientDrawable enableDrawable = new GradientDrawable();
        enableDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        enableDrawable.setStroke(1, themeColor);
        enableDrawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        disableDrawable.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3));
        disableDrawable.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
        stateListDrawable.addState(new int[]{}, disableDrawable);
        validateCodeBtn.setBackground(stateListDrawable);

        // Text colour follows the same rule: the first matching state wins, so the catch-all empty
        // set is listed last to give gray only when the button is disabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        themeColor,
                        getResources().getColor(R.color.common_light_gray_text_color3)
                }
        );
        validateCodeBtn.setTextColor(colorStateList);

    }

    /**
     * Dismisses a showing dialog before the window goes away, cancels the countdown so no tick
     * updates a destroyed view, and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * tmUser and code_json are non-null only from the third-party path; with nulls the bind-mobile
     * check is skipped. Member data is requested with the member code of the stored user, so a
     * user must already be stored through TMSharedPUtil.
     */
    private void requestMemberNewInfo(final TMUser tmUser, final JsonObject code_json) {
        TMEncryptBean mEncryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(LoginByValidateCodeActivity.this, mEncryptBean.getEncryptHeader());
        tmLoginedUserAjaxModel.getMemberInfoNew(TMSharedPUtil.getTMUser(LoginByValidateCodeActivity.this).getMember_code(), new RxStringCallback() {

            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                if (loginMessage != null && loginMessage.has("code")) {
                    int code = loginMessage.get("code").getAsInt();
                    // A 200 with data parses into the MemberInfo singleton. A non-200 code, or a
                    // missing data field, skips to posting the events below, so the screen still
                    // closes.
                    if (200 == code && loginMessage.has("data")) {
                        JsonObject dataObj = loginMessage.getAsJsonObject("data");
                        MemberInfo.getInstance().parsingMessage(dataObj);
                        MemberInfo memberInfo = MemberInfo.getInstance();
                        PointConfig pconfig = memberInfo.getPointConfig();
                        // Example: isFirstLogin true, the switch on and getFirstLogin() = 50 shows
                        // the reward dialog for 50 under the "新用户奖励" title. Both events are posted
                        // only when the dialog is dismissed, so the screen stays open until then,
                        // and the early return skips the immediate posts below.
                        if (isFirstLogin && pconfig.isFirstLoginSwitch() && pconfig.getFirstLogin() > 0) {
                            showRewardDialog(DIALOG_GIFT_PICTURE, pconfig.getFirstLogin(), "新用户奖励", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    EventBus.getDefault().post(new MemberPointChangeEvent());
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                                }
                            });

                            // On the reward path the bind-mobile screen may open right after the
                            // dialog is shown, under the same conditions as elsewhere.
                            if (null != tmUser && TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                                Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                                intent.putExtra("data", code_json.toString());
                                intent.putExtra("appBindMobile", appBindMobile);
                                startActivity(intent);
                            }
                            return;

                        }

                    }

                    // This is the normal path: points listeners are notified, and
                    // ModifyMemberSuccessEvent makes showMemberInfo post the login result and
                    // finish.
                    EventBus.getDefault().post(new MemberPointChangeEvent());
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                    if (null != tmUser && TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                        Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                        intent.putExtra("data", code_json.toString());
                        intent.putExtra("appBindMobile", appBindMobile);
                        startActivity(intent);
                    }
                }
            }

            // On error or cancel only ModifyMemberSuccessEvent is posted, so the screen still
            // closes, but MemberPointChangeEvent is not sent.
            @Override
            public void onError(Object tag, Throwable e) {
                EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                if (null != tmUser && TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                    Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                    intent.putExtra("data", code_json.toString());
                    intent.putExtra("appBindMobile", appBindMobile);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                EventBus.getDefault().post(new ModifyMemberSuccessEvent(true));
                if (null != tmUser && TextUtils.isEmpty(tmUser.getMobile()) && !cantEditInformation && is_bind_phine) {
                    Intent intent = new Intent(LoginByValidateCodeActivity.this, BindMobileNewActivity.class);
                    intent.putExtra("data", code_json.toString());
                    intent.putExtra("appBindMobile", appBindMobile);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Posts the "openLoginInterface" result: 0 with an empty message when a stored user has a
     * non-empty member code, otherwise 1 with "error".
     */
    private void postLoginMessage() {
        TMCallBackMessageEvent message = new TMCallBackMessageEvent();
        message.action = "openLoginInterface";
        if (null != TMSharedPUtil.getTMUser(this) && !TextUtils.isEmpty(TMSharedPUtil.getTMUser(this).getMember_code())) {
            message.result = 0;
            message.message = "";
        } else {
            message.result = 1;
            message.message = "error";
        }
        EventBus.getDefault().post(message);
    }

}
