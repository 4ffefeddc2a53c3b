/*
 * First screen of password recovery: the user enters a mobile number, which is checked and sent to
 * TMModelManager.getValidateCode with the forget-password state. When the reply's body code is
 * 200, it opens ForgetPasswordValidateCodeActivity with the number under the "mobile" extra. Other
 * codes show the server's message, and request errors show a send-failure toast. The activity
 * stays registered on EventBus until onDestroy, so the ModifyPassWordSuccessEvent posted when the
 * reset succeeds closes it. The next button is enabled from 11 characters and throttled to one
 * click per second.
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
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetPasswordMobileActivity extends UCBaseActivity {
    private EditText mobileEt;
    private Button nextBtn;
    private TMModelManager tmModelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_mobile);
        // 注册事件
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("密码找回");
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        nextBtn = (Button) findViewById(R.id.next_btn);
        tmModelManager = TMModelManager.getInstance(this);
        // 输入满11位手机号后才可点击下一步
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button enables at 11 characters, a full number per the comment above; longer
                // input enables it too, and the format is checked only on click.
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
        // throttleFirst keeps the first click of each one-second window, so fast repeat taps send
        // only one code request.
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getValidateCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        String mobile = mobileEt.getText().toString();
        // The checks run in order, empty input first and then the format through
        // TMAccountValidatorUtil.isMobile; only a number passing both is sent.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            JsonObject codeJson = new JsonObject();
            codeJson.addProperty("mobile", mobile);
            // Marks the request with the forget-password code type from TMUCConstant.
            codeJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_FORGET_PASSWORD);
            tmModelManager.getValidateCode(codeJson.toString(), new TMValidateCodeCallback<TMValidateCode>(){

                @Override
                public void onNext(Object tag, int code, String response, TMValidateCode objData) {
                    // A body code other than 200 shows the server's message and stays here; on 200
                    // the same mobile string is forwarded.
                    if (objData.getCode() != HttpURLConnection.HTTP_OK) {
                        Toast.makeText(ForgetPasswordMobileActivity.this, objData.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(ForgetPasswordMobileActivity.this, ForgetPasswordValidateCodeActivity.class);
                        // "mobile" is also the key ForgetPassWordActivity reads its number from.
                        bundle.putString("mobile", mobile);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Request errors, as opposed to a rejected body, show the generic send-failure
                    // text.
                    Toast.makeText(ForgetPasswordMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(ModifyPassWordSuccessEvent modifyPassWordSuccessEvent) {
        // The reset screen posts this event on success, and finishing here removes this earlier
        // step of the flow.
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basics_ll = (LinearLayout) findViewById(R.id.basics_ll);
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
        basics_ll.setBackgroundColor(this.getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);

        //更改基础背景色
        basics_ll.setBackgroundColor(this.getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);

        // The setBackground calls below replace the resource backgrounds set above, so the created
        // drawables are what shows.
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {

            nextBtn.setBackground(createCommonButton());
        } else {

            nextBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑事件
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled here; the next button goes through the Rx subscription in
        // onCreate.
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        if (i == R.id.back_rl) {
            finish();
        }
    }
}
