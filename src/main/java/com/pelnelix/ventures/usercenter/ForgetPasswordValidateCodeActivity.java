/*
 * Second step of password recovery. It takes the mobile number from the launching intent's extras
 * and lets the user request an SMS code and submit it. When the server answers with code 200, it
 * opens ForgetPassWordActivity with the same number. The resend button starts disabled and counts
 * down from MAX_COUNT_TIME through TMCountDown, both on entry and after each successful send. Both
 * buttons take clicks through RxView with a one-second throttle. The activity listens on the
 * default EventBus for ModifyPassWordSuccessEvent to close itself, and onDestroy cancels the
 * countdown and unregisters.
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
import com.pelnelix.ventures.bean.TMValidateCode;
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

public class ForgetPasswordValidateCodeActivity extends UCBaseActivity {

    private EditText validateCodeEt;
    private Button nextBtn;
    private Button validateCodeBtn;
    /**
     * Read from the "mobile" extra and otherwise left null; getValidateCode rejects a null or
     * malformed value, while checkCode sends it unchecked.
     */
    private String mobile;
    /**
     * Number of countdown ticks before the resend button is enabled again; it is static and
     * non-final, so a change affects every instance.
     */
    private static long MAX_COUNT_TIME = 60;

    private TMModelManager tmModelManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_validate_code);

        // Registering a subscriber that EventBus already holds throws an exception, so
        // registration happens only when it is not yet registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            mobile = bundle.getString("mobile");
        }

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("密码找回");
        validateCodeEt = findViewById(R.id.validate_code_et);
        nextBtn = findViewById(R.id.next_btn);
        validateCodeBtn = findViewById(R.id.validate_code_btn);

        tmModelManager = TMModelManager.getInstance(this);

        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Next is enabled as soon as the field holds at least one character; checkCode
                // repeats the emptiness check because the click can still arrive with empty text.
                if(charSequence.length() >= 1){
                    nextBtn.setEnabled(true);
                }else{
                    nextBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // throttleFirst passes the first click and drops the rest for one second, so quick double
        // taps send a single request.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                }
        );

        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                checkCode();
                            }
                        }
                );

       // The resend button starts disabled and counting down as soon as the screen opens, before
       // any request is made here.
       startCountDown();

    }

    private void checkCode() {
        String validateCode = validateCodeEt.getText().toString();

        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
            return;
        }

        // The request body is the JSON text {"mobile": ..., "code": ...} passed to checkCode as a
        // string.
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile);
        mobileJson.addProperty("code", validateCode);

        tmModelManager.checkCode(mobileJson.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int status, String message, TMResponse response) {
                // Success is judged only by the response body's code being 200; on any other code
                // the callback's message argument is shown and the user stays on this screen.
                if (response.getCode() != 200) {
                    Toast.makeText(ForgetPasswordValidateCodeActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ForgetPasswordValidateCodeActivity.this, getString(R.string.common_validate_success), Toast.LENGTH_LONG).show();

                    // The number is forwarded under the same "mobile" key. This activity stays
                    // open underneath and is closed later by the success event.
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(ForgetPasswordValidateCodeActivity.this,ForgetPassWordActivity.class);
                    bundle.putString("mobile",mobile);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Object tag, Throwable ex) {
                // Transport or parsing failures end here with a generic toast; the Next button
                // stays usable for a retry.
                Toast.makeText(ForgetPasswordValidateCodeActivity.this, getString(R.string.common_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cex) {

            }
        });
    }

    private void getValidateCode() {
        // The empty check comes first, so a missing number shows the "null" message rather than
        // the format message.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }

        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("mobile", mobile);
        // The "state" field carries the forgot-password type so the server sends a code for this
        // purpose.
        codeJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_FORGET_PASSWORD);

        tmModelManager.getValidateCode(codeJson.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int status, String message, TMValidateCode response) {

                // A 200 response restarts the countdown. Otherwise the body's own getMsg() is
                // shown, unlike checkCode, which shows the callback's message argument.
                if (response.getCode() != 200) {
                    Toast.makeText(ForgetPasswordValidateCodeActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    startCountDown();
                }
            }

            @Override
            public void onError(Object tag, Throwable ex) {
                Toast.makeText(ForgetPasswordValidateCodeActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cex) {

            }
        });
    }

    private void startCountDown(){
        try {
            // RxView.enabled returns a Consumer whose accept may throw, hence the try; any
            // exception is swallowed and the countdown starts anyway.
            RxView.enabled(validateCodeBtn).accept(false);
        } catch (Exception e) {
        }
        TMCountDown.interval(1L, new TMCountDown.IRxNext() {
            @Override
            public void doNext(long number)throws Exception {
                // For tick number n the label shows MAX_COUNT_TIME - n. For example, n = 15 shows
                // 45. Once n reaches 60 the difference is 0, so the button is re-enabled, its
                // label is restored and the timer is cancelled.
                if (MAX_COUNT_TIME - number <= 0) {
                    //倒计时结束，开启button
                    RxView.enabled(validateCodeBtn).accept(true);
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                    // cancel is a static call on TMCountDown, so it stops whichever interval that
                    // class is currently running.
                    TMCountDown.cancel();
                } else {
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down,(MAX_COUNT_TIME - number)));
                }
            }
        });
    }

    /**
     * Delivered on the main thread; finishing here removes this step once the password change
     * succeeds, so Back does not return to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(ModifyPassWordSuccessEvent event){
        finish();
    }

    @Override
    public void onClick(View view) {
        // The click is reported to AutoTrackerAgent before it is handled; only the back_rl id does
        // anything here.
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if(id == R.id.back_rl){
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this,R.color.basics_bg_color)));
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        validateCodeBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        // The final backgrounds come from the base class's button drawables, with the day variant
        // for DAY mode and the night variant for any other mode.
        if(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY){
            nextBtn.setBackground(createCommonButton());
            validateCodeBtn.setBackground(createCommonButton());
        }else{
            nextBtn.setBackground(createNightCommonButton());
            validateCodeBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the button of a destroyed activity.
        TMCountDown.cancel();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
