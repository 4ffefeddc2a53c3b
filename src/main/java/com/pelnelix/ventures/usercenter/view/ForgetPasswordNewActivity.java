/*
 * Lets a user set a new password after phone verification. Each edit of the phone field enables
 * the code button only for a number that passes TMAccountValidatorUtil.isMobile. A throttled tap
 * sends the code through TMFunctionUtil.sendMessage; on success it starts a countdown on the
 * shared TMCountDown timer that relabels the button each tick. The submit button reaches
 * checkInput through onClick, which validates the fields in order and posts mobile, site code,
 * code and password as JSON to updatePassword. The timer is cancelled when the count runs out and
 * again in onDestroy.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordNewActivity extends UCBaseActivity {

    private EditText mobileEt;
    private EditText validateCodeEt;
    /**
     * Doubles as the countdown display: while a countdown runs it stays disabled and its text
     * shows the remaining seconds.
     */
    private TextView validateCodeBtn;
    private TextView pswTv1;
    private TextView pswTv2;
    private TextView loginBtn;
    // 60秒倒计时
    private static long MAX_COUNT_TIME = 60L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_new);
        initView();
    }

    private void initView(){
        mobileEt = findViewById(R.id.mobile_et);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        pswTv1 = findViewById(R.id.psw_1);
        pswTv2 = findViewById(R.id.psw_2);
        loginBtn = findViewById(R.id.login_btn);

        // Enabling here is what gates the code request. Each edit re-runs the check, so deleting a
        // digit disables the button again. A valid number also restores the idle label, but a
        // running countdown overwrites it on its next tick.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                if(TMAccountValidatorUtil.isMobile(phone)){
                    validateCodeBtn.setEnabled(true);
                    validateCodeBtn.setText("获取验证码");
                }else{
                    validateCodeBtn.setEnabled(false);
                }
            }
        });
        // throttleFirst passes the first tap in each one-second window and drops the rest, so a
        // double tap sends only one SMS request.
        RxView.clicks(validateCodeBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getValidateCode();
            }
        });
    }

    /**
     * Repeats the empty and format checks even though the button is only enabled for a valid
     * number. Each failure shows a toast and sends nothing.
     */
    private void getValidateCode(){
        String mobile = mobileEt.getText().toString();
        // 判空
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
                    // Disables the button so no second code can be requested until the count
                    // reaches zero. An exception here is swallowed and the countdown still starts.
                    RxView.enabled(validateCodeBtn).accept(false);
                }catch (Exception e){

                }
                // 开始倒计时
                TMCountDown.interval( 1, new TMCountDown.IRxNext() {
                    @Override public void doNext(long number) throws Exception {
                        // The label is MAX_COUNT_TIME minus the tick value: a value of 15 shows 45
                        // seconds. A value of 60 or more gives zero or less, which re-enables the
                        // button, restores the idle text and cancels the timer so the label is not
                        // overwritten again.
                        long count = MAX_COUNT_TIME - number;
                        if (count <= 0) {
                            RxView.enabled(validateCodeBtn).accept(true);
                            RxTextView.text(validateCodeBtn).accept("获取验证码");
                            TMCountDown.cancel();
                        } else {
                            RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, count));
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String msg) {
                // Every send failure shows the same fixed message, whatever msg holds.
                Toast.makeText(ForgetPasswordNewActivity.this,getString(R.string.common_send_validate_code_fail),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles only the back row and the submit button; the code button is driven by its Rx
     * subscription in initView.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        } else if (viewId == R.id.login_btn) {
            checkInput();
        }
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        // Checks stop at the first failure, so the user sees one message at a time: empty phone,
        // bad phone format, empty code, either password empty, then passwords that differ.
        String mobile = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        String psw1 = pswTv1.getText().toString();
        String psw2 = pswTv2.getText().toString();
        // 判空
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, "请填写验证码", Toast.LENGTH_LONG).show();
            return;
        }

        if(TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)){
            Toast.makeText(this, "请输入新的密码", Toast.LENGTH_LONG).show();
            return;
        }

        if(!psw1.equals(psw2)){
            Toast.makeText(this, "请确保两次输入的密码一致", Toast.LENGTH_LONG).show();
            return;
        }

        // Only psw1 is sent because the equality check above makes psw2 identical. site_code comes
        // from the stored base config, and the model instance is built with the header from
        // TMEncryptBean.
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("mobile", mobile);
        requestJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        requestJson.addProperty("code", validateCode);
        requestJson.addProperty("password", psw1);
        TMEncryptBean base64Bean = new TMEncryptBean();
        TMLoginedUserAjaxModel ajaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, base64Bean.getEncryptHeader());
        ajaxModel.updatePassword(requestJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                // A response that parses to null or lacks "code" shows a network error. Code 200
                // shows the server msg and closes the screen; any other code shows msg and keeps
                // the form open for correction.
                JsonObject thirdLoginObj = gson.fromJson(response, JsonObject.class);
                if(thirdLoginObj != null && thirdLoginObj.has("code")){
                    int code = thirdLoginObj.get("code").getAsInt();
                    String msg = thirdLoginObj.get("msg").getAsString();
                    if(code != 200){
                        Toast.makeText(ForgetPasswordNewActivity.this,msg,Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(ForgetPasswordNewActivity.this,msg,Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ForgetPasswordNewActivity.this,"网络错误",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });

    }

    /**
     * Reads loginBtn and validateCodeBtn, so it depends on initView having assigned them. The
     * corner radius is 13 dp converted to pixels, so it is 26 px at density 2.0. The stroke width
     * of 1 is in raw pixels.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout headerRL = findViewById(R.id.base_header_rl);
        loginBtn.setBackground(createCommonButton(themeColor));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        drawable.setStroke(1, themeColor);
        drawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(13 * getResources().getDisplayMetrics().density);
        normalDrawable.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3));
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // A state list uses the first entry whose states all apply, and the empty set matches
        // every state, so the enabled entry must come first. If the two were swapped, the button
        // would always look disabled. The text color list below uses the same order.
        StateListDrawable drawable1 = new StateListDrawable();
        drawable1.addState(new int[]{android.R.attr.state_enabled}, drawable);
        drawable1.addState(new int[]{}, normalDrawable);
        validateCodeBtn.setBackground(drawable1);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{} //disabled
                },
                new int[]{
                        themeColor, //enabled
                        getResources().getColor(R.color.common_light_gray_text_color3) //disabled
                }
        );
        validateCodeBtn.setTextColor(colorStateList);
    }

    /**
     * Cancels the shared timer so countdown ticks stop touching validateCodeBtn once the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMCountDown.cancel();
    }

}
