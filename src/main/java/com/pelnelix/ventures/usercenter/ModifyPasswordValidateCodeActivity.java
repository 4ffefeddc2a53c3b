/*
 * Code-entry step of the password change: it checks a code the user types against the server and
 * lets them request a fresh code for their stored mobile number. On entry the send button is
 * already locked by a countdown. Both buttons are driven by throttled RxView click streams, and a
 * text watcher keeps the next button enabled only while the code field is non-empty. A 200 from
 * checkCode opens ModifyPassWordActivity, and this screen finishes when that one posts
 * ModifyPassWordSuccessEvent. onCreate and each successful resend share one countdown, which keeps
 * the send button disabled until it reaches zero; onDestroy cancels it.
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

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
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
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordValidateCodeActivity extends UCBaseActivity {

    private EditText validateCodeEt;
    private Button validateCodeBtn;
    private Button nextBtn;

    private TMModelManager tmModelManager;

    /**
     * Loaded once in onCreate. Both the code request and the code check read its mobile without a
     * null check, so it must not be null.
     */
    private TMUser tmUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_validate_code);

        // The guard avoids a second EventBus registration, which would throw; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tmUser = TMSharedPUtil.getTMUser(this);

        tmModelManager = TMModelManager.getInstance(this);

        ((TextView) findViewById(R.id.title_tv)).setText("验证手机号");

        validateCodeEt = findViewById(R.id.validate_code_et);

        validateCodeBtn = findViewById(R.id.validate_code_btn);

        nextBtn = findViewById(R.id.next_btn);

        // Enables next for any input of length 1 or more and disables it when the field is
        // cleared.
        validateCodeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        // Only the first click in each one-second window passes, so a double tap cannot fire two
        // code requests; nextBtn below uses the same pattern.
        RxView.clicks(validateCodeBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });

        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        checkCode();
                    }
                });

        // Locks the send button as soon as the screen opens, so a new code can be requested only
        // after the first full countdown ends.
        startCountDown();

    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Posts the mobile and the typed code as JSON. A 200 shows a success toast and opens the
     * new-password screen on top of this one, which is finished later by the success event. Any
     * other code shows the callback's message argument, not the response's msg.
     */
    private void checkCode() {
        final String mobile = tmUser.getMobile();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
        } else {
            JsonObject mobileJson = new JsonObject();
            mobileJson.addProperty("mobile", mobile);
            mobileJson.addProperty("code", validateCode);
            tmModelManager.checkCode(mobileJson.toString(), new RxResultCallback<TMResponse>() {
                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onNext(Object tag, int statusCode, String message, TMResponse response) {
                    if (response.getCode() != 200) {
                        Toast.makeText(ModifyPasswordValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_validate_success), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(ModifyPasswordValidateCodeActivity.this, ModifyPassWordActivity.class));
                    }

                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_validate_code_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Uses the same two mobile checks as the mobile screen, and the request body tags the code
     * with TMUCConstant.ValidateCodeType.TYPE_MODIFY_PASSWORD in its state field. Only a 200
     * restarts the countdown. A non-200 shows the server's msg and leaves the button enabled.
     */
    private void getValidateCode() {
        final String mobile = tmUser.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            JsonObject codeJson = new JsonObject();
            codeJson.addProperty("mobile", mobile);
            codeJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_MODIFY_PASSWORD);
            tmModelManager.getValidateCode(codeJson.toString(), new TMValidateCodeCallback<TMValidateCode>() {
                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onNext(Object tag, int statusCode, String message, TMValidateCode response) {
                    if (response.getCode() != 200) {
                        Toast.makeText(ModifyPasswordValidateCodeActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        startCountDown();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(ModifyPasswordValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Length of the countdown in ticks; doNext subtracts the current tick number from it to get
     * the value shown on the button.
     */
    private static long MAX_COUNT_TIME = 60;

    // Disables the send button and shows the remaining seconds until it can be used again.
    private void startCountDown() {
        // The Consumer returned by RxView.enabled declares that accept throws Exception, so the
        // call needs this wrapper here. Inside doNext the method itself declares throws Exception,
        // so those calls need none.
        try {
            RxView.enabled(validateCodeBtn).accept(false);
        } catch (Exception e) {
        }

        TMCountDown.interval(1, new TMCountDown.IRxNext() {
            @Override
            public void doNext(long number) throws Exception {
                // The remaining count is MAX_COUNT_TIME minus the tick number: tick 15 gives 45.
                // Tick 60 gives 0, which re-enables the button, restores its label and cancels the
                // countdown, and the <= test also covers any tick past 60.
                long get_code_time = MAX_COUNT_TIME - number;
                if (get_code_time <= 0) {
                    RxView.enabled(validateCodeBtn).accept(true);
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                    TMCountDown.cancel();
                } else {
                    // Puts the remaining count into the countdown string resource; the expression
                    // gives the same value as get_code_time.
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, MAX_COUNT_TIME - number));
                }
            }
        });
    }

    /**
     * Delivered on the main thread after the new password is saved. It closes this screen so it
     * does not stay behind the completed change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(ModifyPassWordSuccessEvent event){
        finish();
    }

    /**
     * Gives both buttons the day or night drawable. In each case the setBackground call that
     * follows replaces the resource set just above it.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this,R.color.basics_bg_color)));
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        validateCodeBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY){
            nextBtn.setBackground(createCommonButton());
            validateCodeBtn.setBackground(createCommonButton());
        }else {
            nextBtn.setBackground(createNightCommonButton());
            validateCodeBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no later tick updates the button of a destroyed activity, then
        // unregisters from EventBus.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
