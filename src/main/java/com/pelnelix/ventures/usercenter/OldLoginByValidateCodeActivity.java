/*
 * Lets a user log in with a mobile number and a verification code requested from the server for
 * that number. Taps on the code button are throttled and, after the number passes validation,
 * request a login-type code. On a 200 reply the button is disabled and a TMCountDown tick loop
 * rewrites its label until MAX_COUNT_TIME runs out. The login button validates both fields, sends
 * a code-based login request, and on a 200 status posts ModifyMemberSuccessEvent and finishes. The
 * activity registers with EventBus in onCreate so that same event from any poster also closes it.
 * onDestroy cancels the countdown and unregisters.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通过验证码登录
 */
public class OldLoginByValidateCodeActivity extends UCBaseActivity implements View.OnClickListener {

    private EditText mobileEt, validateCodeEt;
    private Button validateCodeBtn, loginBtn;
    /**
     * Number of countdown ticks before the code button is re-enabled; the label shows
     * MAX_COUNT_TIME minus the current tick value.
     */
    private static long MAX_COUNT_TIME = 60;//60秒倒计时
    private TextView loginByPasswordTv;
    private TMModelManager tmModelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_validate_code);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.title_tv)).setText("登录");
        mobileEt = findViewById(R.id.mobile_et);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        loginBtn = findViewById(R.id.login_btn);
        loginByPasswordTv = findViewById(R.id.login_by_password_tv);
        loginBtn.setOnClickListener(this);
        loginByPasswordTv.setOnClickListener(this);
        tmModelManager = TMModelManager.getInstance(this);
        // throttleFirst keeps the first tap in each one-second window and drops the rest, so fast
        // repeated taps send at most one code request per second.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        // The back_rl branch only fires if a listener for that view is attached outside this
        // method, since onCreate wires only the login button and the password-login link.
        if (id == R.id.login_btn) {
            loginByValidateCode();
        } else if (id == R.id.login_by_password_tv) {
            startActivity(new Intent(OldLoginByValidateCodeActivity.this, LoginByPassWordActivity.class));
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 获取手机验证码
     */
    private void getValidateCode() {
        // Empty or malformed numbers only raise a toast and send nothing; otherwise a JSON body
        // with the number and the login code type is sent through the model manager.
        final String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_mobile_is_null),
                    Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_mobile_not_incorrect),
                    Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
            tmModelManager.getValidateCode(jsonObject.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onNext(Object tag, int statusCode, String message, TMValidateCode data) {
                    // Success is judged by the code inside the returned payload, not by the
                    // callback's statusCode; any other code shows the payload's message and starts
                    // no countdown.
                    if (data.getCode() != 200) {
                        Toast.makeText(OldLoginByValidateCodeActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // accept on the RxBinding consumer declares Exception, so the call
                            // sits in a try block; an exception there is dropped and the countdown
                            // still starts.
                            RxView.enabled(validateCodeBtn).accept(false);
                        } catch (Exception e) {
                        }
                        TMCountDown.interval(1, new TMCountDown.IRxNext() {
                            @Override
                            public void doNext(long aLong) throws Exception {
                                // Example: at tick 59 the label shows 1; at tick 60 the difference
                                // is 0, so the button is re-enabled, its default text restored and
                                // the countdown cancelled.
                                if (MAX_COUNT_TIME - aLong <= 0) {
                                    RxView.enabled(validateCodeBtn).accept(true);
                                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                                    TMCountDown.cancel();
                                } else {
                                    RxTextView.text(validateCodeBtn).accept(
                                            getString(R.string.common_validate_code_count_down,
                                                    MAX_COUNT_TIME - aLong));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // A transport failure only shows the send-failed toast; the button stays
                    // enabled and no countdown runs.
                    Toast.makeText(OldLoginByValidateCodeActivity.this,
                            getString(R.string.common_send_validate_code_fail),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    /**
     * 通过验证码登录
     */
    private void loginByValidateCode() {
        // Checks run in order (empty number, invalid number, empty code) and the first failure
        // shows its toast and stops.
        String mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_mobile_is_null),
                    Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_mobile_not_incorrect),
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_validate_code_is_null),
                    Toast.LENGTH_LONG).show();
        } else {
            JsonObject bodyJson = new JsonObject();
            bodyJson.addProperty("mobile", mobile);
            // The state field selects code-based login, so the password is sent as an empty string
            // and the typed code goes in the code field.
            bodyJson.addProperty("state", TMUCConstant.LoginType.TYPE_LOGIN_BY_VALIDATE_CODE);
            bodyJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            bodyJson.addProperty("code", validateCode);
            bodyJson.addProperty("password", "");
            bodyJson.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
            tmModelManager.login(bodyJson.toString(), new TMUserCallback<TMUser>() {
                @Override
                public void onNext(Object tag, int statusCode, String message, TMUser data) {
                    // Here the callback's statusCode decides the outcome; both branches show the
                    // server's message, but only a 200 posts the event and closes the screen.
                    if (statusCode != 200) {
                        Toast.makeText(OldLoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OldLoginByValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                        //登录成功，发送登录事件
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(OldLoginByValidateCodeActivity.this, getString(R.string.common_login_fail),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    /**
     * Runs on the main thread for every ModifyMemberSuccessEvent while this activity is
     * registered, closing the screen whichever code posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this,
                R.color.basics_bg_color)));
        // In day mode the link uses themeColor from the base activity; in night mode a fixed night
        // text colour.
        loginByPasswordTv.setTextColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor :
                getResources().getColor(R.color.main_text_color_night));
        loginBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable
                .uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        validateCodeBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ?
                R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        // setBackground replaces the drawable resource applied just above with the generated
        // button drawable for the current mode.
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            loginBtn.setBackground(createCommonButton());
            validateCodeBtn.setBackground(createCommonButton());
        } else {
            loginBtn.setBackground(createNightCommonButton());
            validateCodeBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from writing to the button once the activity is
        // gone.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
