/*
 * Lets a user who is already signed in bind a mobile number to the stored account, or sign in
 * again through one of three third-party providers. A stored user with a non-empty member code is
 * required; without one the screen shows a toast and closes. The code button requests an SMS code
 * and runs a countdown on itself, and the login button posts the number, code and member code to
 * bindMobile. Third-party results are handed to a main-thread Handler, which sends them to
 * thirdLogin and saves the returned user. EventBus links the screens: a ModifyMemberSuccessEvent,
 * even one this activity posts itself, finishes it through showMemberInfo.
 */
package com.pelnelix.ventures.usercenter.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.LoginByPassWordActivity;
import com.pelnelix.ventures.usercenter.PrivacyAgreementActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindingMobileActivity extends UCBaseActivity implements View.OnClickListener {
    private TextView validatePrivacyAgreement;
    /**
     * Length of the code-button countdown, counted in TMCountDown ticks; the button is re-enabled
     * once the tick number reaches this value.
     */
    private static long MAX_COUNT_TIME = 60;
    private TextView loginByPasswordTv;
    private EditText mobileEt, validateCodeEt;
    private Button validateCodeBtn, loginBtn;
    private TMModelManager tmModelManager;
    /**
     * Read once in onCreate and updated with the new mobile when binding succeeds; the whole
     * binding flow depends on its member code.
     */
    private TMUser tmUser;
    private ImageView weichatThirhLogin, qqThirhLogin, weiboThirhLogin;
    /**
     * Holds the map from the latest third-party login callback until thirdMHandler reads it, so
     * the map must be stored before the message is sent.
     */
    private HashMap<String,Object> thirdhashMap;
    /**
     * The default Handler constructor binds to the creating thread's looper, which is the main
     * thread for an activity field, so messages posted from the login callback run their network
     * call and toasts there.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 is the only one sent, by thirdLoginNew's onComplete, and it carries no
                // data; the payload is read from thirdhashMap.
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
            }
        }


    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        // Must be loaded before the check below, which decides whether the screen is usable at
        // all.
        tmUser = TMSharedPUtil.getTMUser(this);
        // The isRegistered guard keeps a second register call from throwing if this instance were
        // already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (Button) findViewById(R.id.validate_code_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginByPasswordTv = (TextView) findViewById(R.id.login_by_password_tv);
        validatePrivacyAgreement = (TextView) findViewById(R.id.validate_privacy_agreement);
        weichatThirhLogin = (ImageView) findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = (ImageView) findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = (ImageView) findViewById(R.id.weiboThirhLogin);
        // These plain listeners are attached before the signed-in check, so they are set even on
        // the path that finishes at once.
        loginBtn.setOnClickListener(this);
        loginByPasswordTv.setOnClickListener(this);
        validatePrivacyAgreement.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(BindingMobileActivity.this);

        // Only a stored user with a member code can bind a mobile, because loginByValidateCode
        // sends that member code; otherwise the user is prompted to log in and the activity
        // closes.
        if (tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            // throttleFirst passes the first tap and drops any further taps for one second, so a
            // double tap cannot send two SMS requests.
            RxView.clicks(validateCodeBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getValidateCode();
                }
            });
            // The number passed to thirdLoginNew is the provider type: 2 for weichatThirhLogin, 1
            // for qqThirhLogin and 3 for weiboThirhLogin. thirdTMLoginUtilCancel branches on the
            // same values when it reads the map's type.
            RxView.clicks(weichatThirhLogin).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    thirdLoginNew(2);
                }
            });
            RxView.clicks(qqThirhLogin).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    thirdLoginNew(1);
                }
            });
            RxView.clicks(weiboThirhLogin).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    thirdLoginNew(3);
                }
            });

        } else {
            Toast.makeText(BindingMobileActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the tracking agent before dispatching on the view id.
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.login_btn) {
            //登录
            loginByValidateCode();
        } else if (id == R.id.login_by_password_tv) {
            //密码登录
            startActivity(new Intent(BindingMobileActivity.this, LoginByPassWordActivity.class));
        } else if (id == R.id.validate_privacy_agreement) {
            startActivity(new Intent(BindingMobileActivity.this, PrivacyAgreementActivity.class));
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        // Checks run in order, empty then format, so only one toast appears per tap and no request
        // is sent unless both pass.
        String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            // The state field tells the server which kind of code to send; here it is the login
            // type from TMUCConstant.
            jsonObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            tmModelManager.getValidateCode(jsonObject.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onNext(Object tag, int id, String msg, TMValidateCode tmValidateCode) {
                    // A transport success can still carry a failure code, whose server message is
                    // shown and the button left enabled.
                    if (tmValidateCode.getCode() != 200) {
                        Toast.makeText(BindingMobileActivity.this, tmValidateCode.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        // enabled(...).accept declares a checked exception; it is caught and
                        // ignored so the countdown still starts.
                        try {
                            RxView.enabled(validateCodeBtn).accept(false);
                        } catch (Exception e) {
                        }

                        // Each tick shows the remaining seconds, e.g. tick 15 gives 60 - 15 = 45.
                        // When the tick reaches 60 the difference is 0, so the button is
                        // re-enabled, its label reset and the timer cancelled.
                        TMCountDown.interval(1, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long number) throws Exception {
                                if (MAX_COUNT_TIME - number <= 0) {
                                    RxView.enabled(validateCodeBtn).accept(true);
                                    RxTextView.text(validateCodeBtn).accept("验证码");
                                    TMCountDown.cancel();
                                } else {
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, (MAX_COUNT_TIME - number)));
                                }
                            }
                        });

                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(BindingMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    /**
     * Kept as a field so the bindMobile callback can store the same number that was sent, even if
     * the input text has changed since.
     */
    private String mobile;

    /**
     * Validates the number and code, then sends mobile, site_code, code and member_code to
     * bindMobile. The JSON reply decides success, expiry or a server error.
     */
    private void loginByValidateCode() {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        Log.d("loginByValidateCode", "loginByValidateCode");
        mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();

        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", validateCode);
            jsonObject.addProperty("member_code", tmUser.getMember_code());
            // A new TMEncryptBean supplies the encrypted header for this request, and a logged-in
            // model is used because the call needs the current member.
            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
            tmLoginedUserAjaxModel.bindMobile(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    // Gson returns null for an empty response, which falls into the network-error
                    // branch below together with replies that have no code.
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("code")) {
                        int code = jsonObject.get("code").getAsInt();
                        // On 200 the local user is saved with the new mobile first, then the
                        // events are posted and the screen closes. ModifyMemberSuccessEvent also
                        // reaches this activity's own showMemberInfo, which finishes it.
                        if (200 == code) {
                            //保存成功的信息
                            tmUser.setMobile(mobile);
                            TMSharedPUtil.saveTMUser(BindingMobileActivity.this, tmUser);
                            Toast.makeText(BindingMobileActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                            postBindingMobileMessage(); // 事件返回
                            finish();
                        } else if (501 == code) {
                            Toast.makeText(BindingMobileActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                            TMSharedPUtil.clearTMUser(BindingMobileActivity.this);
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                            startActivity(new Intent(BindingMobileActivity.this, UserCenterActivity.class));
                        } else {
                            // Other codes show the server's message only when the reply has one;
                            // otherwise nothing is shown.
                            if (jsonObject.has("msg")) {
                                Toast.makeText(BindingMobileActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(BindingMobileActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(BindingMobileActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Toast.makeText(BindingMobileActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 事件回传
     */
    private void postBindingMobileMessage() {
        TMCallBackMessageEvent callBackMessageEvent = new TMCallBackMessageEvent();
        callBackMessageEvent.action = "openBindingMobileInterface";
        callBackMessageEvent.result = 0;
        callBackMessageEvent.message = "";
        EventBus.getDefault().post(callBackMessageEvent);
    }

    /**
     * Starts a third-party login of the given type. Success is handed to thirdMHandler rather than
     * handled in the listener, so the follow-up request runs on the main thread.
     */
    private void thirdLoginNew(final int i) {
        LoginUtil.Login(i, this, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(final int type, HashMap<String, Object> hashMap) {
                thirdhashMap = hashMap;
                Message message = new Message();
                message.what = 0;
                // Sent after thirdhashMap is assigned, so the handler sees this login's map.
                thirdMHandler.sendMessage(message);

            }

            @Override
            public void onError(int type, String throwable) {
                Toast.makeText(BindingMobileActivity.this, "登录失败",
                        Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onCancel(int type) {
                Toast.makeText(BindingMobileActivity.this, "登录取消",
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Turns a third-party login map into a thirdLogin request and saves the returned user. The map
     * must hold an Integer under type, because the casts unbox it, and strings under uid,
     * member_name and head_pic.
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", (String) hashMap.get("uid"));
        jsonObject.addProperty("type", (Integer) hashMap.get("type"));
        jsonObject.addProperty("member_nickname", (String) hashMap.get("member_name"));
        // Type 2 sends the map's openid under both openid and wxopenid; types 1 and 3 reuse uid as
        // qqopenid or wbopenid. Any other type sends only the common fields.
        if ((int) hashMap.get("type") == 2) {
            jsonObject.addProperty("openid", (String) hashMap.get("openid"));
            jsonObject.addProperty("wxopenid", (String) hashMap.get("openid"));
        } else if ((int) hashMap.get("type") == 1) {

            jsonObject.addProperty("qqopenid", (String) hashMap.get("uid"));
        } else if ((int) hashMap.get("type") == 3) {
            jsonObject.addProperty("wbopenid", (String) hashMap.get("uid"));

        }
        jsonObject.addProperty("head_pic", (String) hashMap.get("head_pic"));
        jsonObject.addProperty("sex", (Integer) hashMap.get("sex"));
        jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());

        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tmUserAjaxModel.thirdLogin(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext");
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // A 200 reply saves a user only if data holds both member_info and token; if
                // either is missing nothing is saved and no message is shown.
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject data = jsonObject.getAsJsonObject("data");
                            if (data != null && data.has("member_info")) {
                                JsonObject memberInfoObj = data.getAsJsonObject("member_info");
                                // This local tmUser replaces the activity field only in storage;
                                // the field keeps the old user until the activity closes.
                                TMUser tmUser = gson.fromJson(memberInfoObj.toString(), TMUser.class);
                                if (data.has("token") && tmUser != null) {
                                    if (data.has("appname")) {
                                        String app_name = data.get("appname").getAsString();
                                        tmUser.setAppName(app_name);
                                    }
                                    String token = data.get("token").getAsString();
                                    tmUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(BindingMobileActivity.this, tmUser);
                                    //登录成功
                                    showMemberInfo(null);
                                }
                            }
                        }


                    } else if (jsonObject.has("msg")) {
                        Toast.makeText(BindingMobileActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindingMobileActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(BindingMobileActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(BindingMobileActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the main thread for every ModifyMemberSuccessEvent while registered, including the
     * ones this activity posts, and simply closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL = (RelativeLayout) findViewById(R.id.base_header_rl);
        // Uses loginBtn, so the views must already be looked up when the base class calls this.
        loginBtn.setBackground(createCommonButton(themeColor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the button of a destroyed activity,
        // then drops the EventBus subscription registered in onCreate.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
