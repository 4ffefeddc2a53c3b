/*
 * Shows the account's stored mobile number in masked form, with a bind panel when no number is
 * stored and a change panel otherwise. Changing first sends a verification code to the current
 * number and opens ModifyMobileValidateMobileActivity only after the send succeeds. Binding opens
 * BindingMobileActivity directly. The activity stays registered on EventBus from onCreate to
 * onDestroy, so a ModifyMemberSuccessEvent redraws the panels and a NewMobileSuccessEvent closes
 * the screen.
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
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.event.NewMobileSuccessEvent;
import com.pelnelix.ventures.usercenter.view.BindingMobileActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindMobileActivity extends UCBaseActivity {
    private TextView mobileTv;
    private Button bind_mobile_btn, changeMobileBtn;
    private LinearLayout bind_moblie, change_mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // 注册事件
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("手机号");
        changeMobileBtn = findViewById(R.id.change_mobile_btn);
        bind_mobile_btn = findViewById(R.id.bind_mobile_btn);
        mobileTv = findViewById(R.id.mobile_tv);
        bind_moblie = findViewById(R.id.bind_moblie);
        change_mobile = findViewById(R.id.change_mobile);
        // Reuses the event handler for the first render; it ignores its argument, so null is
        // accepted.
        showMemberInfo(null);

        // throttleFirst passes the first click and drops the rest within one second, so a double
        // tap does not send two codes or open two screens.
        RxView.clicks(changeMobileBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                changeMobile();
            }
        });

        RxView.clicks(bind_mobile_btn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                bindMobile();
            }
        });
    }

    private void changeMobile() {
        // The code goes to the number already stored on the account, read fresh from TMSharedPUtil
        // at click time.
        String mobile = TMSharedPUtil.getTMUser(this).getMobile();
        //发送验证码
        TMFunctionUtil.sendMessage(this, mobile, new TMFunctionUtil.MsgCallBack() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(BindMobileActivity.this, ModifyMobileValidateMobileActivity.class));
            }

            @Override
            public void onCancel() {

            }

            // A failed send shows a toast and stays on this screen; a cancel does nothing.
            @Override
            public void onError(String e) {
                Toast.makeText(BindMobileActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void bindMobile() {
        startActivity(new Intent(this, BindingMobileActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPassWordSuccess(NewMobileSuccessEvent modifyPassWordSuccessEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent) {
        String mobile = TMSharedPUtil.getTMUser(this).getMobile();
        if (TextUtils.isEmpty(mobile)) {
            bind_moblie.setVisibility(View.VISIBLE);
            change_mobile.setVisibility(View.GONE);
        } else {
            change_mobile.setVisibility(View.VISIBLE);
            bind_moblie.setVisibility(View.GONE);
        }
        // Keeps the first three characters and those from index 7 on, so 13812345678 becomes +86
        // 138****5678. A non-empty number shorter than 7 characters makes substring throw.
        mobileTv.setText(TextUtils.isEmpty(mobile) ? "" : ("+86 " + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length())));
    }


    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
        // themeColor comes from the base activity; both buttons get the same themed background.
        changeMobileBtn.setBackground(createCommonButton(themeColor));
        bind_mobile_btn.setBackground(createCommonButton(themeColor));
        mobileTv.setTextColor(themeColor);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // Only the back area is handled here; the two action buttons are driven by the Rx
        // subscriptions in onCreate.
        int id = v.getId();
        if (id == R.id.back_rl) {//返回
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑事件
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

}
