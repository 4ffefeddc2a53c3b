/*
 * Screen that confirms the user owns the current mobile number by checking an SMS code before a
 * new number can be set. On creation it registers with EventBus, loads the cached user and the
 * model manager, enables the next button only while the code field has text, and starts a
 * countdown that keeps the send-code button disabled. Tapping send asks TMFunctionUtil to send a
 * message and restarts the countdown on success. Tapping next posts the stored mobile and the
 * typed code to checkCode and opens NewMobileActivity on a 200 response. A NewMobileSuccessEvent
 * closes the screen, and onDestroy cancels the countdown and unregisters.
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
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.NewMobileSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改手机号 先效验手机号
 */

public class ModifyMobileValidateMobileActivity extends UCBaseActivity {

    private EditText validateCodeEt;
    private Button validateCodeBtn;
    private Button nextBtn;
    /**
     * Length of the countdown in ticks: each tick labels the button with MAX_COUNT_TIME minus the
     * tick number, so tick 20 shows 40, and the tick where the difference reaches 0 re-enables the
     * button. It is static and non-final, so every instance shares it.
     */
    private static long MAX_COUNT_TIME = 60;

    private TMModelManager tmModelManager;
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile_validate_mobile);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.title_tv)).setText("手机号验证");
        // The cached user is read once here; its mobile is the number both the send request and
        // the check request use, not anything the user types.
        tmUser = TMSharedPUtil.getTMUser(this);
        tmModelManager = TMModelManager.getInstance(this);

        validateCodeEt = (EditText) findViewById(R.id.validate_code_et);
        validateCodeBtn = (Button) findViewById(R.id.validate_code_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);

        validateCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled by any non-empty text; checkCode still rejects an empty code
                // itself.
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

        // throttleFirst keeps only the first click in each one-second window, so rapid taps send
        // one SMS request instead of several.
        RxView.clicks(validateCodeBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getValidateCode();
            }
        });

        // Same one-second throttle, so a double tap submits the code only once.
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                checkCode();
            }
        });

        // Runs on entry, so the send button starts disabled and only becomes usable after the full
        // countdown ends.
        startCountDown();


    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracker first; only the back area is acted on, by closing
        // the screen.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 验证短信验证码
     */
    private void checkCode() {
        String mobile = tmUser.getMobile();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        // Request body is a JSON object with "mobile" from the cached user and "code" from the
        // field.
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile);
        mobileJson.addProperty("code", validateCode);

        tmModelManager.checkCode(mobileJson.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse tmResponse) {
                // On failure the message is chosen in order of priority: default "验证失败", replaced
                // by the callback msg if non-empty, then by the response's own message if
                // non-empty. If both are set, the response message is shown.
                if (tmResponse.getCode() != 200) {
                    String message = "验证失败";
                    if (!TextUtils.isEmpty(msg)) {
                        message = msg;
                    }
                    if (!TextUtils.isEmpty(tmResponse.getMessage())) {
                        message = tmResponse.getMessage();
                    }
                    Toast.makeText(ModifyMobileValidateMobileActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ModifyMobileValidateMobileActivity.this, getString(R.string.common_validate_success), Toast.LENGTH_LONG).show();
                    // This screen stays in the back stack; it is closed later by the
                    // NewMobileSuccessEvent subscriber.
                    startActivity(new Intent(ModifyMobileValidateMobileActivity.this, NewMobileActivity.class));
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                // Request errors show a fixed failure string; the throwable is not shown.
                Toast.makeText(ModifyMobileValidateMobileActivity.this, getString(R.string.common_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {

            }
        });


    }


    /**
     * 获取验证码
     */
    private void getValidateCode() {
        String mobile = tmUser.getMobile();
        // The stored mobile must be non-empty and pass TMAccountValidatorUtil.isMobile before any
        // SMS is requested; each failure shows its own toast and stops.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        TMFunctionUtil.sendMessage(this, mobile, new TMFunctionUtil.MsgCallBack() {
            @Override
            public void onSuccess() {
                try {
                    // RxView.enabled returns a Consumer whose accept declares Exception, so the
                    // call is wrapped and any exception is ignored.
                    RxView.enabled(validateCodeBtn).accept(false);
                } catch (Exception e) {
                }
                // Restarts the same tick-driven countdown as startCountDown once the SMS is sent.
                // On the last tick it restores the button with literal text, while startCountDown
                // uses the common_send_validate_code resource.
                TMCountDown.interval(1, new TMCountDown.IRxNext() {
                    @Override
                    public void doNext(long number) throws Exception {
                        if ((MAX_COUNT_TIME - number) <= 0) {
                            RxView.enabled(validateCodeBtn).accept(true);
                            RxTextView.text(validateCodeBtn).accept("发送验证码");
                            TMCountDown.cancel();
                        } else {
                            RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, Long.valueOf(MAX_COUNT_TIME - number)));
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String errorMsg) {
                // Any send error shows one fixed string; errorMsg from the callback is not
                // displayed.
                Toast.makeText(ModifyMobileValidateMobileActivity.this, getString(R.string.common_validate_code_not_incorrect), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 进入页面时开始倒计时，先禁用验证码按钮
     */
    private void startCountDown() {
        // 禁用验证码按钮
        try {
            // accept declares Exception, hence the empty catch around disabling the button.
            RxView.enabled(validateCodeBtn).accept(false);
        } catch (Exception e) {
        }
        TMCountDown.interval(1, new TMCountDown.IRxNext() {
            @Override
            public void doNext(long number) throws Exception {
                // Finishes when MAX_COUNT_TIME - number is 0 or less: re-enables the button,
                // restores its label and cancels the timer so no further ticks arrive.
                if ((MAX_COUNT_TIME - number) <= 0) {
                    RxView.enabled(validateCodeBtn).accept(true);
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_send_validate_code));
                    TMCountDown.cancel();
                } else {
                    // Otherwise the label shows the remaining count, formatted by the
                    // common_validate_code_count_down resource.
                    RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, Long.valueOf(MAX_COUNT_TIME - number)));
                }
            }
        });
    }


    /**
     * 新手机号设置成功后直接关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(NewMobileSuccessEvent event) {
        finish();
    }


    @Override
    protected void initTheme() {
        // Reads nextBtn and validateCodeBtn, so both must already be looked up when this runs. The
        // page background comes from the current theme's mapping of basics_bg_color.
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout relativeLayout = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            // In day mode the next button takes the inherited themeColor. In night mode it takes
            // the night header color, and the send button switches to the night drawable.
            nextBtn.setBackground(createCommonButton(themeColor));
            validateCodeBtn.setBackground(createCommonButton());
        } else {
            nextBtn.setBackground(createCommonButton(getResources().getColor(R.color.base_header_bg_color_night)));
            validateCodeBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer write to this screen's button after it is
        // destroyed.
        TMCountDown.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
