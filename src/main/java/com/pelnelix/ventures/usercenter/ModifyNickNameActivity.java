/*
 * Screen for editing the member's nickname. It prefills the field from the cached user. A
 * throttled save trims the input, rejects it if empty, and sends member_code, site_code and the
 * new member_name to updateMember. On a 200 response it writes the name into the cached user,
 * saves it, posts ModifyMemberSuccessEvent and finishes. A code from 501 to 549 clears the cached
 * user, posts the same event and keeps the screen open.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称
 */

public class ModifyNickNameActivity extends UCBaseActivity {

    private EditText nickNameEt;
    private Button saveBtn;

    private TMUser tmUser;
    private TMModelManager tmModelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        ((TextView) findViewById(R.id.title_tv)).setText("修改昵称");
        nickNameEt = (EditText) findViewById(R.id.nick_name_et);
        saveBtn = (Button) findViewById(R.id.save_btn);

        // The user is loaded once and later mutated and saved, so the cached copy is the one
        // updated on success.
        tmUser = TMSharedPUtil.getTMUser(this);
        tmModelManager = TMModelManager.getInstance(this);

        // An empty or null name prefills as an empty string.
        nickNameEt.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? "" : tmUser.getMember_name());

        // Clicks within one second of an accepted click are dropped, so one update is sent per
        // burst of taps.
        RxView.clicks(saveBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                modifyNickName();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks are reported to the tracker first; only the back area is acted on.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickName() {

        // Trimmed first, so "  Ann " is sent as "Ann" and whitespace-only input counts as empty.
        String nickName = nickNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, getString(R.string.common_nick_name_is_null), Toast.LENGTH_LONG).show();
            return;
        }

        JsonObject memberJson = new JsonObject();
        memberJson.addProperty("member_code", tmUser.getMember_code());
        memberJson.addProperty("site_code", tmUser.getSite_code());
        memberJson.addProperty("member_name", nickName);

        // The server's reply decides what happens; both branches show the response's msg.
        tmModelManager.updateMember(memberJson.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse tmResponse) {
                if (tmResponse.getCode() != 200) {
                    Toast.makeText(ModifyNickNameActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    // The range check is 501 inclusive to 550 exclusive: 520 clears the stored
                    // user and posts the event, while 550 or 400 only shows the toast.
                    if(tmResponse.getCode()>=501&&tmResponse.getCode()<550){
                        TMSharedPUtil.clearTMUser(ModifyNickNameActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                } else {
                    // Only on success is the local copy changed, and it is saved before the event
                    // is posted so subscribers reading stored data see the new name.
                    tmUser.setMember_name(nickName);
                    TMSharedPUtil.saveTMUser(ModifyNickNameActivity.this, tmUser);
                    Toast.makeText(ModifyNickNameActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    finish();
                }
            }

            @Override
            public void onError(Object tag, Throwable throwable) {
                // Request errors show the common modify-failure string; nothing is saved.
                Toast.makeText(ModifyNickNameActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable throwable) {

            }
        });

    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = findViewById(R.id.basics_ll);
        RelativeLayout relativeLayout = findViewById(R.id.base_header_rl);
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        // Both this resource and the unconditional setBackground are overridden by the day/night
        // branch below, whose drawable is what remains.
        saveBtn.setBackgroundResource(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.drawable.uc_common_btn_bg : R.drawable.uc_common_btn_bg_night);
        saveBtn.setBackground(createCommonButton());
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            saveBtn.setBackground(createCommonButton());
        } else {
            saveBtn.setBackground(createNightCommonButton());
        }
    }
}
