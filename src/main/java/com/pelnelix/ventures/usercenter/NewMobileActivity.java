/*
 * Collects a new mobile number, asks the server to send a verification code to it, and on success
 * opens NewMobileValidateCodeActivity with the number in the "mobile" extra. The Next button is
 * enabled only once the input has at least 11 characters. Its clicks are throttled and go to
 * getValidateCode, which checks the number locally before calling TMModelManager. The activity
 * subscribes to EventBus from onCreate until onDestroy, so that a NewMobileSuccessEvent posted by
 * the code screen after a successful bind also closes this screen.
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
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.NewMobileSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMobileActivity extends UCBaseActivity {
    private EditText mobileEt;
    private Button nextBtn;
    private TMModelManager tmModelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mobile);

        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("设置新手机号");
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        nextBtn = (Button) findViewById(R.id.next_btn);
        tmModelManager = TMModelManager.getInstance(this);
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is tested here, and the format is checked later in
                // getValidateCode. For example, after typing 10 digits the button stays disabled,
                // and the 11th character enables it. Deleting back to 10 disables it again.
                if (s.length() >= 11) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // throttleFirst lets through the first click in each one-second window and drops the rest,
        // so a quick double tap sends only one code request.
        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });
    }

    /**
     * Every click is passed to the tracker first. Only the back area is acted on, and it closes
     * the screen.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Runs two local checks, empty and then mobile format. Each shows its own toast and returns,
     * so a request is built only when both pass.
     */
    private void getValidateCode() {
        final String mobile = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        // The state value marks this as the new-mobile code flow. NewMobileValidateCodeActivity
        // sends the same value when the user asks for the code again.
        json.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_VALIDATE_NEW_MOBILE);
        tmModelManager.getValidateCode(json.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMValidateCode t) {
                // Success is judged by the code in the response body, not the callback's code
                // argument. Any value other than 200 shows the server's message and stays on this
                // screen.
                if (t.getCode() != 200) {
                    Toast.makeText(NewMobileActivity.this, t.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(NewMobileActivity.this, NewMobileValidateCodeActivity.class);
                    // The key "mobile" must match the one NewMobileValidateCodeActivity reads from
                    // its extras.
                    bundle.putString("mobile", mobile);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(NewMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Runs on the main thread when the code screen reports a successful bind, closing this screen
     * so Back does not return to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMobileSetSuccess(NewMobileSuccessEvent event) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderLl = findViewById(R.id.base_header_rl);
        // The day theme uses the base class's themeColor for the Next button. Any other mode uses
        // the fixed night header color.
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));

        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            nextBtn.setBackground(this.createCommonButton(themeColor));
        } else {
            nextBtn.setBackground(this.createCommonButton(getResources().getColor(R.color.base_header_bg_color_night)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreate, so that events stop reaching this activity
        // after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
