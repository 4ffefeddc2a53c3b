/*
 * Final screen of password recovery: it takes the mobile number passed in the intent extras,
 * collects a new password and submits both through TMModelManager.updatePassword. A reply whose
 * body code is 200 shows a success toast, posts ModifyPassWordSuccessEvent so subscribed earlier
 * screens of the flow close, and finishes. Any other reply, or an error, shows a failure toast and
 * keeps the screen open. The next button is enabled only while the field holds text, and the
 * checkbox switches the field between masked and plain display.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

public class ForgetPassWordActivity extends UCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText passwordEt;
    private CheckBox showOrHidePasswordCb;
    private Button nextBtn;
    private String mobile;
    private TMModelManager tmModelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        Bundle bundle = getIntent().getExtras();
        // mobile stays null when the intent carries no extras; the earlier screen stores the
        // number under the "mobile" key.
        if (bundle != null) mobile = bundle.getString("mobile");
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("密码找回");
        passwordEt = (EditText) findViewById(R.id.password_et);
        showOrHidePasswordCb = (CheckBox) findViewById(R.id.show_or_hide_password_cb);
        nextBtn = (Button) findViewById(R.id.next_btn);
        showOrHidePasswordCb.setOnCheckedChangeListener(this);
        nextBtn.setOnClickListener(this);
        tmModelManager = TMModelManager.getInstance(this);
        // 输入密码后才可点击下一步
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any single character enables the button, and clearing the field disables it
                // again.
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
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        if (i == R.id.next_btn) {//确定
            resetPassword();

        } else if (i == R.id.back_rl) {//返回
            finish();
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        String password = passwordEt.getText().toString();
        // Empty input is refused with a toast before any request is built.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
        } else {
            //提交新密码
            JsonObject loginJson = new JsonObject();
            loginJson.addProperty("mobile", this.mobile);//手机号
            loginJson.addProperty("password", password);//密码
            loginJson.addProperty("site_code", "00000000000000000000000000000000");
            tmModelManager.updatePassword(loginJson.toString(), new RxResultCallback<TMResponse>() {
                @Override
                public void onNext(Object tag, int responseCode, String msg, TMResponse bean) {
                    // Success needs a non-null body whose own code equals 200; the responseCode
                    // argument is not consulted.
                    if (bean != null && bean.getCode() == HttpURLConnection.HTTP_OK) {
                        //密码重置成功
                        Toast.makeText(ForgetPassWordActivity.this, getString(R.string.reset_password_success), Toast.LENGTH_LONG).show();
                        // Posting before finish lets subscribed screens, such as
                        // ForgetPasswordMobileActivity, close along with this one.
                        EventBus.getDefault().post(new ModifyPassWordSuccessEvent());
                        finish();
                    } else {
                        // With a body, the server's message is shown; without one, the generic
                        // failure string is used.
                        Toast.makeText(ForgetPassWordActivity.this, bean != null ? bean.getMsg() : getString(R.string.reset_password_fail), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Request errors end in the same generic failure toast, while a cancellation
                    // shows nothing.
                    Toast.makeText(ForgetPassWordActivity.this, getString(R.string.reset_password_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 密码是否可见
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means readable: HideReturnsTransformationMethod shows the characters and
        // PasswordTransformationMethod masks them.
        if (isChecked) {
            //设置EditText文本为可见的
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //设置EditText文本为隐藏的
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basics_ll = (LinearLayout) findViewById(R.id.basics_ll);
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
        basics_ll.setBackgroundColor(this.getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        // The drawable applied by setBackground below replaces this resource background in both
        // theme modes, so the created drawable is what shows.
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);

        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {

            nextBtn.setBackground(createCommonButton());
        } else {

            nextBtn.setBackground(createNightCommonButton());
        }
    }
}
