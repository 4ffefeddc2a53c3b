/*
 * First screen of the password change: it takes the mobile number stored for the current user,
 * checks it, asks TMFunctionUtil.sendMessage to send a code, and opens ChangePswActivity when
 * sending succeeds. The validate button is throttled, so rapid taps trigger at most one send per
 * second. The activity stays registered with EventBus for its whole lifetime. When
 * ModifyPassWordSuccessEvent arrives it finishes, so a completed password change also removes this
 * screen.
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

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;
import com.pelnelix.ventures.usercenter.view.ChangePswActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordMobileActivity extends UCBaseActivity {


    private TMModelManager tmModelManager;
    private TMUser        tmUser;
    private Button        validateMobileBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_mobile);

        // The isRegistered guard keeps EventBus from throwing on a second registration of the same
        // subscriber; onDestroy holds the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.title_tv)).setText("修改密码");

        validateMobileBtn = findViewById(R.id.validate_mobile_btn);

        tmUser = TMSharedPUtil.getTMUser(this);

        tmModelManager = TMModelManager.getInstance(this);

        // throttleFirst lets the first tap in each one-second window through and drops the rest,
        // so a double tap sends one message. The subscription is made on the main thread, where
        // the click listener gets attached.
        RxView.clicks(validateMobileBtn).throttleFirst(1, TimeUnit.SECONDS)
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
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }


    /**
     * The checks run in order: an empty number stops with one toast, and a number failing
     * TMAccountValidatorUtil.isMobile stops with another. Only a number that passes both reaches
     * the send call. Navigation happens only in onSuccess, so a failed send leaves the user on
     * this screen.
     */
    private void getValidateCode() {
        final String mobile = tmUser.getMobile();

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ModifyPasswordMobileActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(ModifyPasswordMobileActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else {
            TMFunctionUtil.sendMessage(ModifyPasswordMobileActivity.this, mobile, new TMFunctionUtil.MsgCallBack() {
                @Override
                public void onSuccess() {
                    Toast.makeText(ModifyPasswordMobileActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ModifyPasswordMobileActivity.this, ChangePswActivity.class));
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(ModifyPasswordMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Delivered on the main thread when the final step posts its success event. It closes this
     * screen so it does not stay behind a completed password change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(ModifyPassWordSuccessEvent event){
        finish();
    }


    /**
     * Same day/night background handling as the other screens, applied to the validate button.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this,R.color.basics_bg_color)));
        validateMobileBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            validateMobileBtn.setBackground(createCommonButton());
        }else {
            validateMobileBtn.setBackground(createNightCommonButton());
        }
    }

    /**
     * Unregisters so EventBus keeps no reference to the destroyed activity and delivers no more
     * events to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
