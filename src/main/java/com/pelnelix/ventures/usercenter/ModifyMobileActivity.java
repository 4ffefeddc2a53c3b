/*
 * Starts a mobile-number change by checking the user owns the current account. The user picks one
 * of two paths. One sends a validation code to the stored mobile and, on status 200, opens
 * ModifyMobileValidateMobileActivity. The other opens ModifyMobileValidatePasswordActivity
 * directly. The activity stays registered on EventBus so that a NewMobileSuccessEvent from later
 * in the flow closes it.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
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

/**
 * 用户中心
 * 修改手机号第一步，验证原手机号
 */
public class ModifyMobileActivity extends UCBaseActivity {

    /**
     * Read once in onCreate; getValidateCode uses its mobile without reading it again.
     */
    private TMUser tmUser;
    private TMModelManager tmModelManager;

    private Button validateMobileBtn;
    private Button validatePasswordBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        // The check avoids registering twice; onDestroy removes the registration, and until then
        // modifyPassWordSuccess can close this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("修改手机号");

        validateMobileBtn = (Button) findViewById(R.id.validate_mobile_btn);
        validatePasswordBtn = (Button) findViewById(R.id.validate_password_btn);

        tmUser = TMSharedPUtil.getTMUser(this);
        tmModelManager = TMModelManager.getInstance(this);

        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a quick double tap sends one code request.
        RxView.clicks(validateMobileBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getValidateCode();
            }
        });

        // The password path uses the same one-second throttle; it opens the next screen with no
        // network call.
        RxView.clicks(validatePasswordBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                validatePassword();
            }
        });

    }

    @Override
    public void onClick(View view) {
        com.ixnevex.tmkit.dev.track2.AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    private void validatePassword() {
        startActivity(new Intent(ModifyMobileActivity.this, ModifyMobileValidatePasswordActivity.class));
    }

    /**
     * Checks run in order: an empty mobile and then a malformed one each show a toast and stop
     * before any request. Only a mobile that passes TMAccountValidatorUtil.isMobile is sent.
     */
    private void getValidateCode() {
        String mobile = tmUser.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ModifyMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(ModifyMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile);
        // The request body carries the mobile plus TYPE_VALIDATE_ORIGINAL_MOBILE as its "state"
        // value.
        mobileJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_VALIDATE_ORIGINAL_MOBILE);
        tmModelManager.getValidateCode(mobileJson.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int status, String error, TMValidateCode tmValidateCode) {
                // A non-200 status shows the error text from the callback. A 200 opens the code
                // screen, with this activity kept beneath it until the success event arrives.
                if (status != 200) {
                    Toast.makeText(ModifyMobileActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(ModifyMobileActivity.this, ModifyMobileValidateMobileActivity.class));
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(ModifyMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }


            // A cancellation shows nothing and leaves the screen as it is.
            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });
    }

    /**
     * Despite its name, this handles NewMobileSuccessEvent on the main thread and finishes this
     * first-step screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(NewMobileSuccessEvent event) {
        finish();
    }

    /**
     * Applies the day or night look: the page background comes from the theme colour resource, and
     * both buttons get the drawable built for the current mode. Both button fields must already be
     * assigned when this runs, because it dereferences them.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = (LinearLayout) findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = (RelativeLayout) findViewById(R.id.base_header_rl);

        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        validateMobileBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        validatePasswordBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);

        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            validateMobileBtn.setBackground(createCommonButton());
            validatePasswordBtn.setBackground(createCommonButton());
        }else {
            validateMobileBtn.setBackground(createNightCommonButton());
            validatePasswordBtn.setBackground(createNightCommonButton());
        }



    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call in onCreate, so EventBus stops
        // delivering events to a destroyed activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
