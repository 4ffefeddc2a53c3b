/*
 * Final step of a password change: it collects a new password, lets the user reveal or mask it,
 * and submits it through TMModelManager.updatePassword. The request also carries the stored user's
 * mobile and site code. The next button is enabled only while the field holds text, and the
 * activity itself handles both button clicks and the show-password checkbox. On a 200 response it
 * posts ModifyPassWordSuccessEvent, which the mobile and validate-code screens subscribe to so
 * they can close themselves, and then it finishes. Any other outcome only shows a toast and keeps
 * the screen open.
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
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyPassWordSuccessEvent;

import org.greenrobot.eventbus.EventBus;

public class ModifyPassWordActivity extends UCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private EditText passwordEt;
    private CheckBox showOrHidePasswordCb;
    private Button   nextBtn;
    private TMModelManager tmModelManager;
    /**
     * User read from shared preferences in onCreate. modifyPassword calls getMobile and
     * getSite_code on it without a check, so it must be non-null by the time the button is
     * pressed.
     */
    private TMUser tmUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ((TextView) findViewById(R.id.title_tv)).setText("设置新密码");

        passwordEt = findViewById(R.id.password_et);
        showOrHidePasswordCb = findViewById(R.id.show_or_hide_password_cb);
        nextBtn = findViewById(R.id.next_btn);

        showOrHidePasswordCb.setOnCheckedChangeListener(this);
        nextBtn.setOnClickListener(this);

        tmModelManager = TMModelManager.getInstance(this);

        tmUser = TMSharedPUtil.getTMUser(this);

        // Updates the next button on every edit: a length of 1 or more enables it, and clearing
        // the field disables it. No setEnabled call runs before the first edit, so until then the
        // button keeps whatever state the layout gives it.
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1){
                    nextBtn.setEnabled(true);
                }else {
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
        // Reports the click to the tracking agent before the id dispatch, so clicks on both
        // handled views are tracked.
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.next_btn) {
            modifyPassword();
        }else if (viewId == R.id.back_rl){
            finish();
        }
    }

    /**
     * Sends the body {mobile, password, site_code} as a JSON string. The empty check stops the
     * request with a toast even though the text watcher already disables the button when the field
     * is empty.
     */
    private void modifyPassword(){
        String password = passwordEt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this,getString(R.string.common_password_is_null),Toast.LENGTH_LONG).show();
        }else {
            final String mobile = tmUser.getMobile();
            JsonObject paramJson = new JsonObject();
            paramJson.addProperty("mobile",mobile);
            paramJson.addProperty("password",password);
            paramJson.addProperty("site_code", tmUser.getSite_code());
            tmModelManager.updatePassword(paramJson.toString(), new RxResultCallback<TMResponse>() {
                @Override
                public void onCancel(Object tag, Throwable e) {

                }

                @Override
                public void onNext(Object tag, int statusCode, String message, TMResponse response) {
                    // A null response and any code other than 200 are both treated as failure. The
                    // toast shows the server's msg when a response exists and falls back to the
                    // callback message only when the response is null; for example, code 400 with
                    // a msg shows that msg.
                    if (response == null || response.getCode()!= 200){
                        Toast.makeText(ModifyPassWordActivity.this,response != null ? response.getMsg() : message,Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ModifyPassWordActivity.this,getString(R.string.modify_password_success),Toast.LENGTH_LONG).show();
                        // Posted before finish so the earlier screens of this flow, which
                        // subscribe to this event, finish as well.
                        EventBus.getDefault().post(new ModifyPassWordSuccessEvent());
                        finish();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Errors passed to this callback show only a generic failure toast, and the
                    // screen stays open so the user can submit again.
                    Toast.makeText(ModifyPassWordActivity.this,getString(R.string.modify_password_fail),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked removes the password masking so the text is readable; unchecked puts the dot
        // masking back.
        if (isChecked){
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Applies the current theme's background color. It then picks the day or night drawable for
     * the next button, and the later setBackground call replaces the resource that was set just
     * before it.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this,R.color.basics_bg_color)));
        nextBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY){
            nextBtn.setBackground(createCommonButton());
        }else {
            nextBtn.setBackground(createNightCommonButton());
        }
    }
}
