/*
 * Lets a signed-in user set a new password using an SMS code. The mobile number comes from the
 * stored user rather than from an input. goChangePsw checks the stored number, the code and two
 * matching password entries, then sends them to updatePassword. On a 200 reply it posts
 * ModifyPassWordSuccessEvent and closes; initTheme applies the theme color to the header and
 * button.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;

public class ChangePswActivity extends UCBaseActivity {

    /**
     * Declared as TextView, the common parent of the text inputs, since only getText is needed
     * from them.
     */
    private TextView validateCodeTv, pswTv1, pswTv2, loginBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
    }

    private void initView() {
        validateCodeTv = (TextView) findViewById(R.id.validate_code_et);
        pswTv1 = (TextView) findViewById(R.id.psw_1);
        pswTv2 = (TextView) findViewById(R.id.psw_2);
        loginBtn = (TextView) findViewById(R.id.login_btn);
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.login_btn) {
            goChangePsw();
        }
    }

    /**
     * Validation is ordered: stored mobile, its format, the code, both password fields, then
     * equality. Only the first failure is shown and no request is sent until all pass.
     */
    private void goChangePsw() {
        // The number is the stored user's own, so a user without a saved mobile is stopped at the
        // first check.
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        String mobile = tmUser.getMobile();
        String validate = validateCodeTv.getText().toString();
        String psw1 = pswTv1.getText().toString();
        String psw2 = pswTv2.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ChangePswActivity.this, getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();

        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(ChangePswActivity.this, getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(validate)) {
            Toast.makeText(ChangePswActivity.this, "请填写验证码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
            Toast.makeText(ChangePswActivity.this, "请输入新的密码", Toast.LENGTH_LONG).show();
        } else if (!psw1.equals(psw2)) {
            Toast.makeText(ChangePswActivity.this, "请确保两次输入的密码一致", Toast.LENGTH_LONG).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mobile", mobile);
            jsonObject.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(this).getSiteCode());
            jsonObject.addProperty("code", validate);
            // Only psw1 is sent; after the equality check psw2 holds the same text.
            jsonObject.addProperty("password", psw1);
            TMEncryptBean tmEncryptBean = new TMEncryptBean();

            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(ChangePswActivity.this, tmEncryptBean.getEncryptHeader());
            tmLoginedUserAjaxModel.updatePassword(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Gson gson = new Gson();
                    JsonObject json = gson.fromJson(response, JsonObject.class);
                    if (json != null && json.has("code")) {
                        int code = json.get("code").getAsInt();
                        // The reply is expected to carry msg alongside code, and its text is shown
                        // for success and failure alike.
                        String msg = json.get("msg").getAsString();
                        if (code == 200) {
                            Toast.makeText(ChangePswActivity.this,msg, Toast.LENGTH_LONG).show();
                            // Other screens learn of the change through this event before this one
                            // closes.
                            EventBus.getDefault().post(new ModifyPassWordSuccessEvent());
                            finish();
                        } else {
                            Toast.makeText(ChangePswActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ChangePswActivity.this, "网络错误", Toast.LENGTH_LONG).show();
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
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        View baseHeaderRL = findViewById(R.id.base_header_rl);
        // The header may be absent from this layout, so it is colored only when found.
        if(baseHeaderRL != null){
            baseHeaderRL.setBackgroundColor(themeColor);
        }
        // Uses loginBtn, so initView must have run before the base class calls this.
        loginBtn.setBackground(createCommonButton(themeColor));
    }
}
