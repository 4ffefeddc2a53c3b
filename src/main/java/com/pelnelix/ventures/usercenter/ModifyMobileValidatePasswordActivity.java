/*
 * Screen that asks for the account password before the mobile number can be changed. On creation
 * it registers with EventBus, loads the cached user and the model manager, and enables the next
 * button only while the password field has text. A throttled tap on next sends member_code and the
 * password to checkPass. On a 200 response it opens NewMobileActivity and stays open until a
 * NewMobileSuccessEvent finishes it; onDestroy unregisters.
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
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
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
 * 修改手机号 验证密码
 */

public class ModifyMobileValidatePasswordActivity extends UCBaseActivity {

    private EditText passwordEt;
    private Button nextBtn;

    private TMModelManager tmModelManager;
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile_validate_password);
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The member_code sent with the password comes from this cached user, read once on
        // creation.
        tmUser = TMSharedPUtil.getTMUser(this);
        tmModelManager = TMModelManager.getInstance(this);


        ((TextView) findViewById(R.id.title_tv)).setText("验证密码");

        passwordEt = (EditText) findViewById(R.id.password_et);
        nextBtn = (Button) findViewById(R.id.next_btn);

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling depends only on length; checkPass still rejects an empty password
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


        // Only the first click in each one-second window triggers checkPass, so a double tap sends
        // one request.
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                checkPass();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Clicks go to the tracker first; only back_rl is handled, by finishing.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 验证密码
     */
    private void checkPass() {
        String member_code = tmUser.getMember_code();
        String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        // Body is JSON with "member_code" and "password", though the variable is named mobileJson.
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("member_code", member_code);
        mobileJson.addProperty("password", password);

        tmModelManager.checkPass(mobileJson.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse tmResponse) {
                // A non-200 code shows the callback's msg as is, not the response's message,
                // unlike the SMS-check screen.
                if (tmResponse.getCode() != 200) {
                    Toast.makeText(ModifyMobileValidatePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ModifyMobileValidatePasswordActivity.this, getString(R.string.common_validate_success), Toast.LENGTH_LONG).show();
                    // Not finished here, so the user can return to this screen; it closes when the
                    // new number is saved and the event arrives.
                    startActivity(new Intent(ModifyMobileValidatePasswordActivity.this, NewMobileActivity.class));
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                // Request errors show a fixed retry prompt regardless of the throwable.
                Toast.makeText(ModifyMobileValidatePasswordActivity.this, "验证失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {

            }
        });


    }

    /**
     * Delivered on the main thread; a successful new-mobile save closes this screen as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMobileSetSuccess(NewMobileSuccessEvent event) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout relativeLayout = findViewById(R.id.base_header_rl);
        // Page background follows the current theme's mapping of basics_bg_color.
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        // The drawable set here is replaced by the setBackground call just below in either mode,
        // so the branch decides the final look.
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            nextBtn.setBackground(createCommonButton());
        } else {
            nextBtn.setBackground(createNightCommonButton());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only when registered, which matches the guarded register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
