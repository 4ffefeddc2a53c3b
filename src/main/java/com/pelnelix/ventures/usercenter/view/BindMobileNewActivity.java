/*
 * Binds a mobile number to an account, using an SMS validate code. The launching intent picks the
 * mode: a "data" JSON payload (type 1), a "member_code" (type 2) or only an "appBindMobile" flag
 * (type 0). getValidateCode requests a code and runs a countdown on the code button. goBindMobile
 * checks the input and then calls either bindThirdAccount or bindSystemAccount. Both read a JSON
 * reply, and on success they store the returned user with its token, post ModifyMemberSuccessEvent
 * and close the screen. The stored user, the shared countdown and the event bus are shared with
 * the rest of the app, and onDestroy and back-navigation clear the user in some modes.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BindMobileNewActivity extends UCBaseActivity {

    private EditText mobileEt;
    private EditText validateCodeEt;
    private TextView validateCodeBtn;
    private Button bindButton;
    private TextView tvSkip;

    /**
     * Member to bind in type 2; it stays null in the other modes but is still sent by
     * bindSystemAccount.
     */
    private String memberCode;
    /**
     * Third-party login payload from the "data" extra; bindThirdAccount adds mobile and code to
     * this same object, so a retry overwrites those two keys.
     */
    private JsonObject jsonCode;
    /**
     * Mode chosen in initIntent: 0 when only "appBindMobile" was given, 1 for "data", 2 for
     * "member_code"; "data" wins if several extras are present.
     */
    private int type = 0;
    /**
     * When true, the skip link is hidden and leaving through back_rl clears the stored user.
     */
    private boolean appBindMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_new);
        // initIntent must run before initView, because initView reads appBindMobile to decide
        // whether the skip link shows.
        initIntent();
        initView();
    }

    /**
     * Reads the launch extras into the mode fields; an intent with none of the three keys calls
     * finish().
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("data")) {
            Gson g = new Gson();
            jsonCode = g.fromJson(intent.getStringExtra("data"), JsonObject.class);
            type = 1;
        } else if (intent != null && intent.hasExtra("member_code")) {
            memberCode = intent.getStringExtra("member_code");
            type = 2;
        } else if (intent != null && intent.hasExtra("appBindMobile")) {
            appBindMobile = intent.getBooleanExtra("appBindMobile", false);
        } else {
            // finish() only schedules the close, so onCreate still goes on into initView.
            finish();
        }
        // Read again here because the earlier chain only reaches its third branch when neither
        // "data" nor "member_code" is present; this way the flag is also picked up in types 1 and
        // 2.
        if (intent != null && intent.hasExtra("appBindMobile")) {
            appBindMobile = intent.getBooleanExtra("appBindMobile", false);
        }
    }

    /**
     * Binds the views and wires up clicks; the validate code button is enabled only while the
     * mobile field holds a valid number.
     */
    private void initView() {
        TextView tvTitle = findViewById(R.id.title_tv);
        if (tvTitle != null) {
            tvTitle.setText("绑定手机号");
        }
        TextView backTv = findViewById(R.id.back_tv);
        if (backTv != null) {
            backTv.setVisibility(View.GONE);
        }
        ImageView view = findViewById(R.id.common_back_iv);
        mobileEt = findViewById(R.id.mobile_et);
        validateCodeEt = findViewById(R.id.validate_code_et);
        validateCodeBtn = findViewById(R.id.validate_code_btn);
        bindButton = findViewById(R.id.bind_btn);
        tvSkip = findViewById(R.id.tv_skip);
        if (!appBindMobile) {
            tvSkip.setVisibility(View.VISIBLE);
        } else {
            tvSkip.setVisibility(View.GONE);
        }


        // throttleFirst passes the first click and drops any further clicks for one second, so a
        // double tap sends one request.
        RxView.clicks(validateCodeBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getValidateCode();
                    }
                });

        RxView.clicks(bindButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goBindMobile();
                    }
                });

        RxView.clicks(tvSkip)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                });


        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs on every edit, so deleting one digit from a valid number disables the code
            // button again.
            @Override
            public void afterTextChanged(Editable editable) {
                String phoneNumber = editable.toString();
                if (TMAccountValidatorUtil.isMobile(phoneNumber)) {
                    validateCodeBtn.setEnabled(true);
                } else {
                    validateCodeBtn.setEnabled(false);
                }
            }
        });
    }


    /**
     * Checks the number again, because the button's enabled state alone does not block a click on
     * an empty or invalid number.
     */
    private void getValidateCode() {
        String mobile_ = mobileEt.getText().toString();
        if (TextUtils.isEmpty(mobile_)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile_)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile_);
        // The code is requested with the login state value, the same one used for login-by-code.
        mobileJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);
        TMModelManager.getInstance(this).getValidateCode(mobileJson.toString(), new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String message, TMValidateCode response) {
                // A 200 result only starts the countdown; any other code shows the server's
                // message and leaves the button as it is.
                if (response.getCode() != 200) {
                    Toast.makeText(BindMobileNewActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    // accept is declared to throw Exception, so the call has to sit in a try
                    // block.
                    try {
                        RxView.enabled(validateCodeBtn).accept(false);
                    } catch (Exception e) {
                    }
                    // 60秒倒计时
                    TMCountDown.interval(1, new TMCountDown.IRxNext() {
                        @Override
                        public void doNext(long aLong) throws Exception {
                            // Remaining seconds are 60 minus the tick value; for example, tick 45
                            // shows 15, and at tick 60 the button is enabled again, its label
                            // reset and the shared countdown stopped.
                            if ((60L - aLong) <= 0) {
                                RxView.enabled(validateCodeBtn).accept(true);
                                RxTextView.text(validateCodeBtn).accept("验证码");
                                TMCountDown.cancel();
                            } else {
                                RxTextView.text(validateCodeBtn).accept(getString(R.string.common_validate_code_count_down, (60L - aLong)));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(BindMobileNewActivity.this, getString(R.string.common_send_validate_code_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }

        });
    }

    /**
     * Checks the inputs in order: an empty mobile, then an invalid mobile, then an empty code; the
     * first failure shows a toast and sends nothing.
     */
    private void goBindMobile() {
        String mobile_ = mobileEt.getText().toString();
        String validateCode = validateCodeEt.getText().toString();
        if (TextUtils.isEmpty(mobile_)) {
            Toast.makeText(this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile_)) {
            Toast.makeText(this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(validateCode)) {
            Toast.makeText(this, getString(R.string.common_validate_code_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        // Only types 1 and 2 send a request: type 1 before a login (no token yet) binds through
        // the third-party login, otherwise the system-account bind runs. In type 0 nothing is sent.
        if (type == 1 && TextUtils.isEmpty(TMSharedPUtil.getTMToken(this))) {
            bindThirdAccount(mobile_, validateCode);
        } else if (type == 1 || type == 2) {
            bindSystemAccount(mobile_, validateCode);
        }
    }

    /**
     * Sends the stored third-party payload plus the mobile and code to thirdLogin, with an
     * encrypted header from a new TMEncryptBean.
     */
    private void bindThirdAccount(String mobile, String validateCode) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        jsonCode.addProperty("mobile", mobile);
        jsonCode.addProperty("code", validateCode);
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.thirdLogin(jsonCode.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext");
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                // A reply that does not parse to an object with "code" is shown as a network
                // error.
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        if (thirdLoginAll.has("data")) {
                            JsonObject dataObj = thirdLoginAll.getAsJsonObject("data");
                            if (dataObj != null && dataObj.has("member_info")) {
                                JsonObject memberInfoObj = dataObj.getAsJsonObject("member_info");
                                TMUser tMUser = gson.fromJson(memberInfoObj.toString(), TMUser.class);
                                // Only a 200 reply carrying data.member_info and data.token saves
                                // the user and closes the screen; if a 200 reply lacks any of
                                // them, nothing is shown and the screen stays open.
                                if (dataObj.has("token") && tMUser != null) {
                                    if (dataObj.has("appname")) {
                                        String app_name = dataObj.get("appname").getAsString();
                                        tMUser.setAppName(app_name);
                                    }
                                    String token = dataObj.get("token").getAsString();
                                    tMUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(BindMobileNewActivity.this, tMUser);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    Toast.makeText(BindMobileNewActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }
                    } else if (code == 511) {
                        // Code 511 means the number is already bound; the positive button posts
                        // the member event, opens LoginByValidateCodeActivity and closes this
                        // screen, while cancel only dismisses the dialog.
                        new AlertDialog.Builder(BindMobileNewActivity.this)
                                .setMessage("绑定失败，该手机号已经被绑定，请更换手机号或者使用该手机号登录后前往“个人中心”解绑第三方账号后再进行绑定。")
                                .setPositiveButton("前往解绑", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                        startActivity(new Intent(BindMobileNewActivity.this, LoginByValidateCodeActivity.class));
                                        finish();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Any other code shows the reply's "msg" as it is.
                        Toast.makeText(BindMobileNewActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(BindMobileNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Binds the number to a logged-in or system account through bindMobile, sending mobile, code,
     * member_code and the site code from the stored base config.
     */
    private void bindSystemAccount(String mobile, String validateCode) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile);
        mobileJson.addProperty("code", validateCode);
        mobileJson.addProperty("member_code", memberCode);
        mobileJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.bindMobile(mobileJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    // On success the handling is the same as in bindThirdAccount: the user and
                    // token are saved, the event is posted and the screen closes.
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject dataObj = jsonObject.getAsJsonObject("data");
                            if (dataObj != null && dataObj.has("member_info")) {
                                JsonObject memberInfoObj = dataObj.getAsJsonObject("member_info");
                                TMUser tMUser = gson.fromJson(memberInfoObj.toString(), TMUser.class);
                                if (dataObj.has("token") && tMUser != null) {
                                    if (dataObj.has("appname")) {
                                        String app_name = dataObj.get("appname").getAsString();
                                        tMUser.setAppName(app_name);
                                    }
                                    String token = dataObj.get("token").getAsString();
                                    tMUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(BindMobileNewActivity.this, tMUser);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                    Toast.makeText(BindMobileNewActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }
                    } else if (jsonObject.has("msg")) {
                        // A non-200 reply without "msg" produces no feedback at all.
                        Toast.makeText(BindMobileNewActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(BindMobileNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(BindMobileNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The click is passed to the tracker first, then handled.
     */
    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        // Only back_rl is handled; in appBindMobile mode, leaving through it logs the user out
        // before closing.
        if (view.getId() == R.id.back_rl) {
            if (appBindMobile) {
                logout();
            }
            finish();
        }
    }

    /**
     * Clears the stored user and posts ModifyMemberSuccessEvent, so that listeners refresh their
     * state.
     */
    private void logout() {
        TMSharedPUtil.clearTMUser(this);
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so its callbacks no longer update this screen's button after it is
        // destroyed.
        TMCountDown.cancel();
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // In type 2, if the stored user still has no mobile when the screen closes, the bind did
        // not complete, so the user is cleared and listeners are notified.
        if (TextUtils.isEmpty(tmUser.getMobile()) && type == 2) {
            TMSharedPUtil.clearTMUser(this);
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        }
    }

    /**
     * Colours the header, the bind button and the code button with themeColor; it reads bindButton
     * and validateCodeBtn, which are only assigned in initView.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        View baseHeaderRL = findViewById(R.id.base_header_rl);
        if (baseHeaderRL != null) {
            baseHeaderRL.setBackgroundColor(themeColor);
        }
        bindButton.setBackground(createCommonButton(themeColor));
        GradientDrawable authEnableDrawable = new GradientDrawable();
        // The radius is 13 dp converted to pixels; for example, at density 3.0 it is 39 px, while
        // the stroke width of 1 is in raw pixels.
        authEnableDrawable.setCornerRadius(13 * getResources().getDisplayMetrics().density); // 圆角效果
        authEnableDrawable.setStroke(1, themeColor); // 描边
        authEnableDrawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable authDisableDrawable = new GradientDrawable();
        authDisableDrawable.setCornerRadius(13 * getResources().getDisplayMetrics().density); // 圆角效果
        authDisableDrawable.setStroke(1, getResources().getColor(R.color.common_light_gray_text_color3)); // 描边
        authDisableDrawable.setShape(GradientDrawable.RECTANGLE);

        StateListDrawable authStateListDrawable = new StateListDrawable();
        // States are matched in the order they were added, so the enabled entry has to come before
        // the empty set, which matches every state.
        authStateListDrawable.addState(new int[]{android.R.attr.state_enabled}, authEnableDrawable);
        authStateListDrawable.addState(new int[]{}, authDisableDrawable);
        validateCodeBtn.setBackground(authStateListDrawable);

        // The text colour uses the same rule: themeColor when enabled and light gray otherwise, so
        // it matches the outline drawable.
        ColorStateList colorStateList =
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled},  //enabled
                                new int[]{}
                        },
                        new int[]{
                                themeColor,
                                getResources().getColor(R.color.common_light_gray_text_color3)
                        }
                );

        validateCodeBtn.setTextColor(colorStateList);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed without reaching super, so the hardware back key does
        // nothing; every other key is dispatched as usual.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

}
