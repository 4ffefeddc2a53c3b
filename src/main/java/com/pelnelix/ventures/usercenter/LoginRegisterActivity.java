/*
 * Runs a registration screen where the user enters a mobile number, requests an SMS code, types
 * the code and a password, and register() posts them as one JSON body through TMModelManager. On
 * every resume, getConfig fetches the app configs and sets flags (appVerify, appBindMobile,
 * cantEditInformation, needAppKeyboardRecord). These flags decide how the password field takes
 * input and whether a third-party login opens the mobile-binding screen. Third-party buttons call
 * LoginUtil.Login; the result map is stored in a field and handed to thirdMHandler, which posts it
 * to the server and saves the returned user. EventBus registration in initView is paired with
 * unregistration in onDestroy, and any ModifyMemberSuccessEvent closes the screen.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.kh.keyboard.KeyBoardDialogUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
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
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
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
 * Acts as the shared click listener for loginBtn, backTv, passwordPrivacyAgreement and
 * iv_show_pwd, which initView registers with setOnClickListener(this).
 */
public class LoginRegisterActivity extends UCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TMModelManager tmModelManager;
    private EditText mobileEt;
    private EditText passwordEt;
    private EditText validateCodeEt;
    private TextView validate_code_btn_double;
    private TextView validate_privacy_agreemen_yinshi;
    /**
     * True while the SMS resend countdown is running; the mobile watcher keeps the send-code
     * button disabled while it is set, so typing a valid number mid-countdown cannot re-enable it.
     */
    private boolean inCountDown;
    /**
     * Tracks whether the password text is currently shown in plain form; it starts false to match
     * a masked field and is flipped on each click of iv_show_pwd.
     */
    private boolean showPwd;

    private ImageView iv_show_pwd;

    /**
     * Countdown length used by doNext, which shows MAX_COUNT_TIME - number: a tick of 1 shows 59,
     * and a tick of 60 or more restores the button and cancels the countdown.
     */
    private static long MAX_COUNT_TIME = 60L;
    private Button loginBtn;
    /**
     * Set by getVerify to the device's Android ID with the current time in milliseconds appended.
     */
    private String round_verify;

    /**
     * 第三方登录
     **/
    private ImageView weichatThirhLogin;
    private ImageView qqThirhLogin;
    private ImageView weiboThirhLogin;
    /**
     * Together with appBindMobile and cantEditInformation, reset to false on each 200 config
     * response and set true only when the config array holds that key with value "1".
     */
    boolean appVerify = false ;
    boolean appBindMobile = false ;
    private CheckBox showOrHidePasswordCb;
    private TextView backTv;
    private TextView passwordPrivacyAgreement;
    private CheckBox agreeRb;
    private DialogLoading mDialogLoading;
    /**
     * Set when config key editInformation is "1"; while it is true, neither the 200 nor the 510
     * branch of the third-party login opens BindMobileNewActivity.
     */
    private boolean cantEditInformation;
    /**
     * Cleared in onResume and on config error; while it stays false, checkNeedAppKeyboardRecord
     * returns the password field to ordinary touch focus.
     */
    private boolean needAppKeyboardRecord;
    /**
     * Written by the LoginUtil completion callback and read by thirdMHandler; the message carries
     * only what = 0, so the handler uses whichever map was stored last.
     */
    private HashMap<String, Object> thirdhashMap ;
    /**
     * Only made visible by getConfig when appVerify is on, and null-checked there before use.
     */
    private LinearLayout llVerify ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        // initView looks views up by id, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before each fetch so the custom keyboard is enabled only if this response asks
        // for it again.
        needAppKeyboardRecord = false;
        // Because this runs in onResume, the configs are refetched every time the screen returns
        // to the foreground.
        getConfig();
    }

    /**
     * Reads data.data as an array of key/value objects. For example,
     * [{"key":"appBindMobile","value":"1"}] sets appBindMobile true and leaves the other flags
     * false. Keys not among the four checked are ignored.
     */
    private void getConfig() {
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                JsonObject jsonResultObj = gson.fromJson(response, JsonObject.class);
                // The null check covers a body that Gson parses to null; such a response, or one
                // without "code", changes no flags and skips checkNeedAppKeyboardRecord.
                if (jsonResultObj != null && jsonResultObj.has("code")) {
                    int code = jsonResultObj.get("code").getAsInt();
                    // Only a 200 code resets and re-evaluates the flags; any other code keeps the
                    // previous values, apart from needAppKeyboardRecord, which onResume has
                    // already cleared.
                    if (200 == code) {
                        appVerify = false;
                        appBindMobile = false;
                        cantEditInformation = false;
                        if (jsonResultObj.has("data")) {
                            JsonObject dataJsonObj = jsonResultObj.getAsJsonObject("data");
                            if (dataJsonObj.has("data")) {
                                JsonArray jsonArray = dataJsonObj.getAsJsonArray("data");
                                if (null != jsonArray && jsonArray.size() > 0) {
                                    // Each entry is matched against all four keys. An entry
                                    // missing "key" or "value" makes get(...) return null, and the
                                    // getAsString call on it throws.
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify") &&
                                                jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            appVerify = true;
                                            // round_verify is regenerated each time an enabled
                                            // appVerify entry is seen.
                                            getVerify();
                                            if (llVerify != null) {
                                                llVerify.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile") &&
                                                jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            appBindMobile = true;
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation") &&
                                                jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            cantEditInformation = true;
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appKeyboardRecord") &&
                                                !TextUtils.isEmpty(jsonArray.get(i).getAsJsonObject().get("value").getAsString()) &&
                                                jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            needAppKeyboardRecord = true;
                                            // setOnClickListener replaces any earlier listener, so
                                            // repeated resumes do not stack keyboards. Each tap
                                            // builds a fresh KeyBoardDialogUtils bound to
                                            // passwordEt and shows it.
                                            passwordEt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AutoTrackerAgent.onViewClick(view);
                                                    KeyBoardDialogUtils keyBoardDialogUtils = new KeyBoardDialogUtils(LoginRegisterActivity.this, passwordEt);
                                                    keyBoardDialogUtils.show(passwordEt);
                                                }
                                            });
                                         }
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every parsed response that has a code, including non-200 ones, so
                    // the password field returns to normal focus whenever the flag was not set.
                    checkNeedAppKeyboardRecord();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A failed config request turns the custom keyboard off, and the field falls back
                // to ordinary input.
                needAppKeyboardRecord = false;
                checkNeedAppKeyboardRecord();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });


    }

    /**
     * setOnClickListener makes a view clickable. Setting clickable to false and focusable in touch
     * mode to true lets a tap focus the field for the system keyboard again.
     */
    private void checkNeedAppKeyboardRecord() {
        if (!needAppKeyboardRecord) {
            passwordEt.setClickable(false);
            passwordEt.setFocusableInTouchMode(true);
        }
    }

    private void getVerify() {
        // For example, an Android ID "abc" read at time 1000 gives "abc1000", so the value changes
        // on every call.
        round_verify = TMAndroid.getAndroidId(this) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/login/getVerify?round_verify="+round_verify;
    }


    /**
     * Wires every view and listener once per creation. RxView clicks pass through throttleFirst(1,
     * SECONDS), which lets the first tap through and drops further taps for one second, so a
     * double tap starts one screen or one request.
     */
    private void initView() {
        mDialogLoading = new DialogLoading(this);

        //保证不能反复注册  解决多次注册 重复接收事件问题
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mobileEt = findViewById(R.id.mobile_et);
        passwordEt = findViewById(R.id.password_et);
        loginBtn = findViewById(R.id.login_btn);
        backTv = findViewById(R.id.back_tv);
        passwordPrivacyAgreement = findViewById(R.id.password_privacy_agreement);
        agreeRb = findViewById(R.id.agree_protocol_rb);

        // The button starts disabled. Only the agreement checkbox listener or the code watcher can
        // enable it; register() still validates every field when it is pressed.
        loginBtn.setEnabled(false);

        // Checking the box enables the button without looking at the fields, and unchecking
        // disables it, so the agreement acts as a gate for the button.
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

        weichatThirhLogin = findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = findViewById(R.id.weiboThirhLogin);


        // Each third-party button becomes visible only when its app ID constant is non-empty.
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

        // When all three IDs are empty, the whole third-party row is set to GONE so it takes no
        // space.
        if (TextUtils.isEmpty(LoginConstant.WX_APP_ID) && TextUtils.isEmpty(LoginConstant.QQ_APP_ID)
                && TextUtils.isEmpty(LoginConstant.WB_APP_ID)) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
        }

        loginBtn.setOnClickListener(this);
        backTv.setOnClickListener(this);
        passwordPrivacyAgreement.setOnClickListener(this);
        tmModelManager = TMModelManager.getInstance(this);
        validate_privacy_agreemen_yinshi = findViewById(R.id.validate_privacy_agreemen_yinshi);

        RxView.clicks(validate_privacy_agreemen_yinshi)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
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
        RxView.clicks(weichatThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        // The platform codes 2, 1 and 3 are passed to LoginUtil.Login;
                        // thirdTMLoginUtilCancel later adds an openid field only for type 2.
                        thirdLoginNew(2);
                    }
                });
        RxView.clicks(qqThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        thirdLoginNew(1);
                    }
                });
        RxView.clicks(weiboThirhLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        thirdLoginNew(3);
                    }
                });

        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobile = s.toString();
                // validate_code_btn_double is assigned further down in initView, but this watcher
                // fires only on later text edits, after it is set. For example, a valid number
                // typed during the countdown leaves the button disabled.
                if (TMAccountValidatorUtil.isMobile(mobile) && !inCountDown) {
                    validate_code_btn_double.setEnabled(true);
                } else {
                    validate_code_btn_double.setEnabled(false);
                }
            }
        });

        validateCodeEt = findViewById(R.id.validate_code);
        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String validateCode = s.toString();
                String mobile = mobileEt.getText().toString();
                String password = mobileEt.getText().toString();
                // Enables the button only when the mobile is valid, the code is non-empty, the
                // password variable is non-empty and the agreement box is checked; any other case
                // disables it.
                if (TMAccountValidatorUtil.isMobile(mobile) && !TextUtils.isEmpty(validateCode) && !TextUtils.isEmpty(password) && agreeRb.isChecked()) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });


        validate_code_btn_double = findViewById(R.id.validate_code_btn_double);
        RxView.clicks(validate_code_btn_double)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        // Sends the SMS for the current text of mobileEt. Only onSuccess starts
                        // the countdown, so a failed send leaves the button usable.
                        TMFunctionUtil.sendMessage(LoginRegisterActivity.this, mobileEt.getText().toString(), new TMFunctionUtil.MsgCallBack() {
                            @Override
                            public void onSuccess() {
                                try {
                                    // RxView.enabled returns a Consumer whose accept is declared
                                    // to throw Exception; it is swallowed here so the countdown
                                    // still starts.
                                    RxView.enabled(validate_code_btn_double).accept(false);
                                } catch (Exception ex) {

                                }
                                // Each tick delivered to doNext sets the label to the remaining
                                // count and marks inCountDown.
                                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                                    @Override
                                    public void doNext(long number) throws Exception {
                                        // When the remaining count reaches zero, for example
                                        // number = 60, the label and enabled state are restored
                                        // and the countdown is cancelled before inCountDown is
                                        // cleared.
                                        if (MAX_COUNT_TIME - number <= 0) {
                                            RxView.enabled(validate_code_btn_double).accept(true);
                                            RxTextView.text(validate_code_btn_double).accept("验证码");
                                            TMCountDown.cancel();
                                            inCountDown = false;
                                        } else {
                                            RxTextView.text(validate_code_btn_double).accept(getString(R.string.common_validate_code_count_down, (MAX_COUNT_TIME - number)));
                                            inCountDown = true;
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // Shows a fixed failure message; the errorMessage passed in is not
                                // displayed.
                                Toast.makeText(LoginRegisterActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                });


        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();
        if (viewId == R.id.login_btn) {
            // hideKeyboard is inherited from the base activity and is called before register()
            // validates and shows its toast or loading dialog.
            hideKeyboard(loginBtn);
            register();
        } else if (viewId == R.id.back_tv) {
            finish();
        } else if (viewId == R.id.forget_password_tv) {
            startActivity(new Intent(LoginRegisterActivity.this, ForgetPasswordNewActivity.class));
        } else if (viewId == R.id.password_privacy_agreement) {
            Intent intent = new Intent();
            // The two links open PcMianzheshenminActivity with different "type" extras, "b" here
            // and "1" in goToPcMianzheshenminActivity.
            intent.putExtra("type", "b");
            intent.setClass(this, PcMianzheshenminActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.back_rl) {
            finish();
        } else if (viewId == R.id.iv_show_pwd) {
            // showPwd being true means the text is currently visible, so this branch masks it
            // again and swaps the icon.
            if (showPwd) {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_hide);
                //输入框隐藏文本
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_show_pwd.setImageResource(R.drawable.tmuser_password_show);
                //输入框显示文本
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            //光标移动到文字末尾处
            passwordEt.setSelection(TextUtils.isEmpty(passwordEt.getText()) ? 0 : passwordEt.getText().length());
            // This equals showPwd = !showPwd; it flips after the transformation so that the
            // branches above read the old state.
            showPwd = !showPwd ? true : false;
        }
    }

    /**
     * Runs on the main thread for any ModifyMemberSuccessEvent, including the one this activity
     * posts after a third-party login saves a user.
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
     * Checks the fields in a fixed order (empty mobile, mobile format, code, password) and stops
     * at the first failure. For example, a valid mobile with empty code and password shows only
     * the code message.
     */
    private void register() {
        String mobile = mobileEt.getText().toString();
        String password = passwordEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入账户/手机号", Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            // The body carries mobile, code, the configured site_code and the password as plain
            // JSON properties.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("code", validateCode);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("password", password);

            // The loading dialog is dismissed in all three callbacks so it cannot stay on screen
            // after the request ends.
            mDialogLoading.show();
            tmModelManager.register(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    mDialogLoading.dismiss();
                    Log.i("register", response);
                    Gson gSon = new Gson();
                    JsonObject jsonObject = gSon.fromJson(response, JsonObject.class);
                    // A 200 code shows a success toast and closes the screen; another code shows
                    // the server's "msg"; a body without "code" only dismisses the dialog.
                    if (jsonObject.has("code")) {
                        if (jsonObject.get("code").getAsInt() == 200) {
                            //处理注册成功后的逻辑
                            Toast.makeText(LoginRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(LoginRegisterActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(LoginRegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mDialogLoading.dismiss();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    mDialogLoading.dismiss();
                }
            });
        }
    }

    private void thirdLoginNew(int openType) {
        // openType comes from the tapped button; the completion map is passed to the main thread
        // through thirdhashMap rather than being handled in this callback.
        LoginUtil.Login(openType, this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int platform, HashMap<String, Object> map) {
                thirdhashMap = map ;
                Message message = new Message();
                message.what = 0;
                thirdMHandler.sendMessage(message);
            }

            @Override
            public void onError(int platform, String errorMessage) {
                // A duration of 0 equals Toast.LENGTH_SHORT. The platform and errorMessage values
                // are not shown to the user.
                Toast.makeText(LoginRegisterActivity.this,"登录失败",0).show();
            }

            @Override
            public void onCancel(int platform) {

            }


        });

}

@SuppressLint("HandlerLeak")
private Handler thirdMHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            //切回主线程处理三方登录结果
            case 0:
                thirdTMLoginUtilCancel(thirdhashMap);
                break;
        }
    }
};

    /**
     * Copies the map into the request body, so the map must hold "uid", "member_name", "head_pic"
     * and "openid" as String and "type" and "sex" as Integer. If "type" is missing, unboxing it
     * for the comparison throws.
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        TMEncryptBean tMEncryptBean = new TMEncryptBean();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid",(String)hashMap.get("uid"));
        jsonObject.addProperty("type",(Integer)hashMap.get("type"));
        jsonObject.addProperty("member_nickname",(String)hashMap.get("member_name"));
        if ((Integer)hashMap.get("type") == 2)jsonObject.addProperty("openid",(String)hashMap.get("openid"));
        jsonObject.addProperty("head_pic",(String)hashMap.get("head_pic"));
        jsonObject.addProperty("sex",(Integer)hashMap.get("sex"));
        jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(LoginRegisterActivity.this).getSiteCode());
        jsonObject.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);


        // This model instance is obtained with the header from a new TMEncryptBean, unlike the
        // plain instance used by getConfig.
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this, tMEncryptBean.getEncryptHeader());
        tmUserAjaxModel.thirdLoginNotRequestPhone(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext");
                Gson gson = new Gson();
                JsonObject jsonResultObj = gson.fromJson(response, JsonObject.class);
                if (jsonResultObj != null && jsonResultObj.has("code")) {
                    int code = jsonResultObj.get("code").getAsInt();

                    if (200 == code) {//登录成功
                        // On 200, member_info becomes a TMUser. The user is saved and the success
                        // event posted only when a token is present; "appname" is copied onto the
                        // user when sent.
                        if (jsonResultObj.has("data")) {
                            JsonObject jsonDataObj = jsonResultObj.getAsJsonObject("data");
                            if (jsonDataObj != null && jsonDataObj.has("member_info")) {
                                JsonObject jsonMemberInfoObj = jsonDataObj.getAsJsonObject("member_info");
                                TMUser tmUser = gson.fromJson(jsonMemberInfoObj.toString(), TMUser.class);
                                if (jsonDataObj.has("token") && null != tmUser) {
                                    if (jsonDataObj.has("appname")) {
                                        String appName = jsonDataObj.get("appname").getAsString();
                                        tmUser.setAppName(appName);
                                    }
                                    String token = jsonDataObj.get("token").getAsString();
                                    tmUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(LoginRegisterActivity.this, tmUser);
                                    //登录完成后，发送登录成功事件
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                }
                                //手机号为空且允许编辑资料时进入绑定页面
                                if (null != tmUser && TextUtils.isEmpty(tmUser.getMobile())) {
                                    if (!cantEditInformation) {
                                        Intent intent = new Intent(LoginRegisterActivity.this, BindMobileNewActivity.class);
                                        intent.putExtra("data", jsonObject.toString());
                                        intent.putExtra("appBindMobile", appBindMobile);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    } else if (code == 510) {//进入绑定页面
                        if (!cantEditInformation) {
                            Intent intent = new Intent(LoginRegisterActivity.this, BindMobileNewActivity.class);
                            intent.putExtra("data", jsonObject.toString());
                            intent.putExtra("appBindMobile", appBindMobile);
                            startActivity(intent);
                        }
                    } else {
                        // Any other code shows the server's "msg"; a body without "code" falls to
                        // the generic network message below.
                        Toast.makeText(LoginRegisterActivity.this, jsonResultObj.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(LoginRegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(LoginRegisterActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(LoginRegisterActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {//如果选中，显示密码
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {//否则隐藏密码
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while this activity's window still exists, since a dialog left
        // showing when its activity is destroyed reports a leaked window.
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
        // Cancelling here stops any running countdown so its ticks no longer update this screen's
        // button.
        TMCountDown.cancel();
        //如果注册就注销  解除注册状态
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        loginBtn.setBackground(createCommonButton(themeColor));
        ImageView tool_back_iv = findViewById(R.id.tool_back_iv);
        // Both views are looked up here and null-checked, so a layout without them is skipped
        // instead of failing.
        if (tool_back_iv != null) {
            tool_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
        TextView login_by_validate_code_tv = findViewById(R.id.login_by_validate_code_tv);
        if (login_by_validate_code_tv != null) {
            login_by_validate_code_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

    }
}
