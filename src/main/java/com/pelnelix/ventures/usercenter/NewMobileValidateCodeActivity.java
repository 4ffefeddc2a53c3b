/*
 * Second step of changing the mobile number. It reads the number from the "mobile" extra, lets the
 * user enter the code sent to it, and offers a resend button behind a 60-tick countdown that
 * starts as soon as the screen opens. Next runs checkCode, which has the server verify the code.
 * Only if that succeeds does handleBindMobile send the bind request with the member and site
 * codes. A successful bind stores the returned user and token, posts ModifyMemberSuccessEvent and
 * NewMobileSuccessEvent, opens UserCenterActivity and finishes. The countdown is cancelled in
 * onDestroy, and an EventBus subscription closes the screen on ModifyPassWordSuccessEvent.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;
import com.pelnelix.ventures.usercenter.event.NewMobileSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMobileValidateCodeActivity extends UCBaseActivity {
    private static long MAX_COUNT_TIME = 60; //验证码最大倒计时时间
    private EditText validateCodeEt;
    private Button nextBtn;
    private Button validateCodeBtn;
    private TMModelManager tmModelManager;
    /**
     * Set only from the intent extras, so it stays null if the screen was started without them.
     * getValidateCode rejects an empty value, while checkCode and handleBindMobile send it as it
     * is.
     */
    private String mobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mobile_validate_code);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // getExtras returns null when the intent carries no extras, hence the null check before
        // reading the number.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
        }
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("验证新手机");
        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        nextBtn = (Button) findViewById(R.id.next_btn);
        validateCodeBtn = (Button) findViewById(R.id.validate_code_btn);
        tmModelManager = TMModelManager.getInstance(this);

        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code enables Next. The content of the code is left for the server
                // to judge in checkCode.
                if (s.length() >= 1) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Resend clicks are throttled to one per second. The countdown also keeps the button
        // disabled until it ends.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Next clicks start the two-step flow: checkCode first, then
                        // handleBindMobile only on success.
                        checkCode();
                    }
                });
        // The previous screen opens this one only after a code was sent, so the countdown starts
        // immediately and blocks an early resend.
        startCountDown();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Checks that a code was entered, then has the server verify the number and code together. On
     * a 200 body code it moves on to binding with the same values. Otherwise it shows the
     * callback's message, and a request error shows a generic validate-failed toast.
     */
    private void checkCode() {
        final String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("code", validateCode);
        tmModelManager.checkCode(json.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse t) {
                if (t.getCode() != 200) {
                    Toast.makeText(NewMobileValidateCodeActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    handleBindMobile(mobile, validateCode);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(NewMobileValidateCodeActivity.this, getString(R.string.common_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Reads member_code from the stored user and site_code from the stored base config. It sends
     * them with the number and code through a user model built with an encrypted header. The
     * response arrives as a raw string and is parsed here rather than through a typed bean.
     */
    private void handleBindMobile(String mobile, String validateCode) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("code", validateCode);
        json.addProperty("member_code", tmUser.getMember_code());
        json.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.bindMobile(json.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject responseObject = gson.fromJson(response, JsonObject.class);
                // Gson returns null for an empty body. A body without a "code" field is also
                // treated as a network error and stops here.
                if (responseObject == null || !responseObject.has("code")) {
                    Toast.makeText(NewMobileValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    return;
                }
                int code = responseObject.get("code").getAsInt();
                // The success path needs data, member_info inside data, and token all present. If
                // any of them is missing, nothing is saved or shown, and the screen stays open.
                if (200 == code) {
                    if (responseObject.has("data")) {
                        JsonObject data = responseObject.getAsJsonObject("data");
                        if (data != null && data.has("member_info")) {
                            JsonObject member_info = data.getAsJsonObject("member_info");
                            TMUser tMUser = gson.fromJson(member_info.toString(), TMUser.class);
                            if (data.has("token") && tMUser != null) {
                                // appname is optional and is copied onto the user only when the
                                // server sends it.
                                if (data.has("appname")) {
                                    String app_name = data.get("appname").getAsString();
                                    tMUser.setAppName(app_name);
                                }
                                String token = data.get("token").getAsString();
                                tMUser.setToken(token);
                                // The stored user is replaced by the server's member_info together
                                // with the new token. Later reads through TMSharedPUtil therefore
                                // see the new number.
                                TMSharedPUtil.saveTMUser(NewMobileValidateCodeActivity.this, tMUser);
                                // ModifyMemberSuccessEvent goes to whichever screens subscribe to
                                // it. NewMobileSuccessEvent makes NewMobileActivity finish, and
                                // then this screen opens the user center and finishes too.
                                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                EventBus.getDefault().post(new NewMobileSuccessEvent());
                                Toast.makeText(NewMobileValidateCodeActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(NewMobileValidateCodeActivity.this, UserCenterActivity.class));
                                finish();
                            }
                        }
                    }
                } else {
                    // On a non-200 code, the body's "msg" field is shown.
                    Toast.makeText(NewMobileValidateCodeActivity.this, responseObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(NewMobileValidateCodeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(NewMobileValidateCodeActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the same local checks and new-mobile state as the first screen. On success it restarts
     * the countdown instead of navigating.
     */
    private void getValidateCode() {
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_VALIDATE_NEW_MOBILE);
        tmModelManager.getValidateCode(json.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMValidateCode t) {
                if (t.getCode() != 200) {
                    Toast.makeText(NewMobileValidateCodeActivity.this, t.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    startCountDown();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(NewMobileValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * 修改按钮状态并开始倒计时，倒计时结束后，重置按钮状态
     */
    private void startCountDown() {
        // RxView.enabled returns a Consumer whose accept declares a checked Exception, so the call
        // must sit in a try block. Any exception is ignored.
        try {
            RxView.enabled(validateCodeBtn).accept(false);
        } catch (Exception e) {

        }
        // With an interval of 1, doNext receives a growing tick number. For example, tick 1 shows
        // 59 on the button and tick 59 shows 1. At tick 60 the difference is 0, so the button is
        // re-enabled, its label is reset and the timer is cancelled. The <= test also covers any
        // tick past 60.
        TMCountDown.interval(1, new TMCountDown.IRxNext() {
            @Override
            public void doNext(long number) throws Exception {
                // 处理countdown时间逻辑
                if (MAX_COUNT_TIME - number <= 0) {
                    RxView.enabled(validateCodeBtn).accept(true);
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                    TMCountDown.cancel();
                } else {
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, (MAX_COUNT_TIME - number)));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(ModifyPassWordSuccessEvent event) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderLl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));

        // In day mode Next takes themeColor and the resend button takes the default common style.
        // In any other mode both use their night variants.
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            nextBtn.setBackground(this.createCommonButton(themeColor));
            validateCodeBtn.setBackground(this.createCommonButton());
        } else {
            nextBtn.setBackground(this.createCommonButton(getResources().getColor(R.color.base_header_bg_color_night)));
            validateCodeBtn.setBackground(this.createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its ticks no longer update the resend button after the
        // activity is destroyed.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
