/*
 * Shows a signed-in user's invite screen, where they can share an invite link and bind a personal
 * inviter code and a unit code. onCreate sets up click streams that ignore repeat taps within one
 * second, then initData loads the stored user and starts three independent requests: copy
 * configuration, the user's current invite info, and the unit code list. Their responses can
 * arrive in any order. Both the config and invite-info responses can hide sections and clear the
 * showPerson/showUnit flags, and checkShow hides the submit button once both are cleared.
 * addInvite compares field text against the codes the server already holds and sends only the ones
 * that changed.
 */
package com.pelnelix.ventures.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogLoading;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Unit codes reach the unit field from three sources: the picker built from the fetched list, the
 * search screen result for request code 333, or typing.
 */
public class InviteAwardActivity extends UCBaseActivity {

    private RelativeLayout sexRl;
    private Button submit_btn;
    /**
     * Built lazily in initSexPickerView and rebuilt on each select-icon tap; sex holds the
     * displayed unit names in the same order as the JSON list the picker's listener indexes.
     */
    private OptionsPickerView sexPickerView;
    private List<String> sex;

    private EditText invite_unit_code_et;

    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;

    private DialogLoading mDialogLoading;
    private TextView tv_invite_copywriting;
    private TextView my_code_tv,tv_invite_score_per,tv_invite_man_count;

    private TextView invite_friend_btn;

    private EditText invite_code_et;
    private ImageView iv_select_invite_unit,iv_search_invite_unit;

    private ImageView ivInviteBg;
    private TMUser tmUser;

    private RelativeLayout rl_my_code,rl_invite_p_code;
    private LinearLayout ll_invite_unit;

    final Gson gson = new Gson();
    /**
     * Old codes are what getMyinviteInfo reports as already bound, and stay "" when nothing is
     * bound. New codes hold the field text read at submit time. addInvite sends a code only when
     * its old and new values differ.
     */
    private String oldPersonCode = "";
    private String newPersonCode = "";

    private String oldUnitCode = "";
    private String newUnitCode = "";

    /**
     * Cleared when the matching section is hidden because a code is already bound or, for the
     * unit, the config turns it off; checkShow hides submit once both are false.
     */
    private boolean showPerson = true;
    private boolean showUnit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_award);

        mDialogLoading = new DialogLoading(this);
        tv_invite_copywriting = findViewById(R.id.tv_invite_copywriting);
        my_code_tv = findViewById(R.id.my_code_tv);
        tv_invite_score_per = findViewById(R.id.tv_invite_score_per);
        tv_invite_man_count = findViewById(R.id.tv_invite_man_count);
        invite_friend_btn = findViewById(R.id.invite_friend_btn);

        invite_code_et = findViewById(R.id.invite_code_et);
        iv_select_invite_unit = findViewById(R.id.iv_select_invite_unit);
        iv_search_invite_unit = findViewById(R.id.iv_search_invite_unit);

        invite_unit_code_et = findViewById(R.id.invite_unit_code_et);
        ll_invite_unit = findViewById(R.id.ll_invite_unit);

        rl_invite_p_code = findViewById(R.id.rl_invite_p_code);

        rl_my_code = findViewById(R.id.rl_my_code);
        submit_btn = findViewById(R.id.submit_btn);
        ivInviteBg = findViewById(R.id.ivInviteBg);

        // throttleFirst drops taps within one second of the last accepted one, so a double tap
        // fires a single request. This tap refetches the unit list with showNow true, so the
        // picker opens with fresh items.
        RxView.clicks(iv_select_invite_unit).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getUnitInviteCode(true);
                    }
                });

        // Request code 333 ties this launch to onActivityResult, which copies the chosen code into
        // the unit field.
        RxView.clicks(iv_search_invite_unit).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(InviteAwardActivity.this, SearchInviteCompanyActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 333);
                    }
                });

        // Sharing needs tmUser. initData sets it synchronously later in onCreate, before any tap
        // can be delivered.
        RxView.clicks(invite_friend_btn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToShareApp();
                    }
                });

        // The same one-second throttle keeps repeat taps from sending duplicate addInvite
        // requests.
        RxView.clicks(submit_btn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addInvite();
                    }
                });
        // initData must set tmUser before the network callbacks and the share button read it; it
        // does so before it starts any request.
        initData();


        //初始化主题
        tv_invite_score_per.setTextColor(themeColor);
        // themeColor and the createInputBg/createInviteCodeButton drawables come from the base
        // activity, so every accent on this screen follows the current theme.
        tv_invite_man_count.setTextColor(themeColor);
        invite_code_et.setTextColor(themeColor);
        invite_unit_code_et.setTextColor(themeColor);
        rl_my_code.setBackground(createInputBg(themeColor));
        rl_invite_p_code.setBackground(createInputBg(themeColor));
        ll_invite_unit.setBackground(createInputBg(themeColor));
        submit_btn.setBackground(createInviteCodeButton(themeColor));
        invite_friend_btn.setBackground(createInviteCodeButton(themeColor));
        iv_select_invite_unit.setColorFilter(themeColor);
        iv_search_invite_unit.setColorFilter(themeColor);

    }



    /**
     * Dismisses only a showing dialog, so every request callback and onDestroy can call it without
     * tracking whether the loading dialog is up.
     */
    private void dismiss(){
        if (mDialogLoading!=null&&mDialogLoading.isShowing()){
            mDialogLoading.dismiss();
        }
    }

    private void goToShareApp() {
        TMLinkShare tmLinkShare = new TMLinkShare();
        String name = "";
        // The share title uses the nickname, falling back to member_name when the nickname is
        // empty; the URL below uses only the nickname, and sends an empty name when there is none.
        if(TextUtils.isEmpty(tmUser.getMember_nickname())){
            name = tmUser.getMember_name();
        }else{
            name = tmUser.getMember_nickname();
        }
        //分享标题
        tmLinkShare.setTitle("您的好友" + name  + "邀您一起加入");
        //分享简介
        tmLinkShare.setDescription("下载体验");
        // The thumbnail path comes from the "local_logo" preferences file. The share keeps no
        // thumb when that entry is empty.
        SharedPreferences preferences = getSharedPreferences("local_logo",MODE_PRIVATE);
        String thumb = preferences.getString("local_logo", "");
        if(!TextUtils.isEmpty(thumb)){
            //分享logo
            tmLinkShare.setThumb(thumb);
        }
        String url = "";
        try {
             // The link carries the member id as code and the URL-encoded nickname as name; for
             // example, id 1001 with an empty nickname gives "...invite.html?code=1001&name=".
             url = TMServerConfig.BASE_URL + "/application/personal/inviteShare/invite.html?code=" + tmUser.getMember_id() + "&name=" + URLEncoder.encode(TextUtils.isEmpty(tmUser.getMember_nickname())?"":tmUser.getMember_nickname(), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the same URL is built with the nickname left unencoded.
            url = TMServerConfig.BASE_URL + "/application/personal/inviteShare/invite.html?code=" + tmUser.getMember_id() + "&name=" + (TextUtils.isEmpty(tmUser.getMember_nickname())?"":tmUser.getMember_nickname());
        }
        tmLinkShare.setUrl(url);
        TMShareUtil.getInstance(InviteAwardActivity.this).shareLink(tmLinkShare);
    }

    private void initData() {
        // The screen title comes from the "inviteTitle" extra when it is non-empty; otherwise the
        // built-in default is used.
        if(getIntent()!=null&&!TextUtils.isEmpty(getIntent().getStringExtra("inviteTitle"))){
            ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("inviteTitle"));
        }else{
            ((TextView) findViewById(R.id.title_tv)).setText("邀请得奖");
        }
        // Read before the three requests so their callbacks can fall back to the stored member id.
        tmUser = TMSharedPUtil.getTMUser(this);

        getConfigs();
        getMyinviteInfo();
        // showNow false only prepares the picker in the background so the first tap has a list to
        // show.
        getUnitInviteCode(false);
    }

    //获取单位码列表
    private void getUnitInviteCode(boolean showNow){
        // get_all=1 is sent in the request body. The picker is built only from a code-200 response
        // with data.list; any other response goes to onError, which leaves the screen unchanged.
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(InviteAwardActivity.this);
        JsonObject request = new JsonObject();
        request.addProperty("get_all",1);
        tMUserAjaxModel.getUnitInviteCode(request.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getUnitInviteCode: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (configMessage.has("data")) {
                            JsonObject data = configMessage.getAsJsonObject("data");
                            if (data.has("list")) {
                                JsonArray dataList = data.getAsJsonArray("list");
                                initSexPickerView(dataList,showNow);
                            }
                        }
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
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

    //我的邀请信息
    private void getMyinviteInfo() {
        // Fills in the user's own code and invite count, and locks any code already bound so it
        // cannot be resubmitted.
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        tmLoginedUserAjaxModel.getMyinviteInfo(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getMyinviteInfo: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (configMessage.has("data")) {
                            JsonObject inviteData = configMessage.getAsJsonObject("data");
                            if (inviteData != null && !inviteData.isJsonNull()) {
                                // A nonzero invitep_code means an inviter is already bound: the
                                // row is hidden, the field is filled and disabled, and the value
                                // becomes oldPersonCode, so addInvite will not resend it. Zero
                                // means none is bound.
                                if (inviteData.has("invitep_code") && inviteData.get("invitep_code").getAsInt() !=0) {
                                    rl_invite_p_code.setVisibility(View.GONE);
                                    showPerson = false;
                                    invite_code_et.setText(inviteData.get("invitep_code").getAsInt() + "");
                                    invite_code_et.setEnabled(false);
                                    oldPersonCode = inviteData.get("invitep_code").getAsInt() + "";
                                }

                                // Same rule for the unit code, and the select icon is disabled
                                // too. For example, {"invitep_code":123,"invitec_code":0} hides
                                // only the personal row, so submit stays visible.
                                if (inviteData.has("invitec_code") && inviteData.get("invitec_code").getAsInt() !=0) {
                                    ll_invite_unit.setVisibility(View.GONE);
                                    showUnit = false;
                                    invite_unit_code_et.setText(inviteData.get("invitec_code").getAsInt() + "");
                                    oldUnitCode = inviteData.get("invitec_code").getAsInt() + "";
                                    invite_unit_code_et.setEnabled(false);
                                    iv_select_invite_unit.setEnabled(false);
                                }

                                if (inviteData.has("invite_num")) {
                                    tv_invite_man_count.setText(inviteData.get("invite_num").getAsInt()+"");
                                }

                                // Prefers member_id from the response and falls back to the stored
                                // user's id. my_code_tv is later used by addInvite to reject the
                                // user's own code.
                                if (inviteData.has("member_id")) {
                                    my_code_tv.setText(inviteData.get("member_id").getAsInt() + "");
                                }else{
                                    my_code_tv.setText( tmUser.getMember_id() + "");
                                }

                                // Called only when the data object is present. If the config
                                // response already cleared showUnit, this call is the one that can
                                // hide submit.
                                checkShow();
                            }else{
                                my_code_tv.setText( tmUser.getMember_id() + "");
                            }

                        } else {
                            my_code_tv.setText( tmUser.getMember_id() + "");
                        }
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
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
     * Hides submit only when both sections are hidden, and never shows it again; both response
     * callbacks call it because either may arrive last.
     */
    private void checkShow(){
        Log.i("showwhl", "onNext: "+showPerson+"--"+showUnit);
        if (!showPerson&&!showUnit){
            submit_btn.setVisibility(View.GONE);
        }
    }

    //获取文案配置
    private void getConfigs() {
        // The copy sits one level deeper than in the other responses, under data.data. Each field
        // is applied only when present, so a partial config leaves the layout defaults in place.
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(InviteAwardActivity.this);
        tMUserAjaxModel.getInviteConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMLog.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (configMessage.has("data")) {
                            JsonObject data = configMessage.getAsJsonObject("data");
                            if(data.has("data")){
                                JsonObject inviteData = data.getAsJsonObject("data");
                                if(inviteData!=null&&!inviteData.isJsonNull()){
                                    if(inviteData.has("content")){
                                        tv_invite_copywriting.setText(inviteData.get("content").getAsString());
                                    }
                                    // kagezo_unit equal to 1 hides the unit section whether or not
                                    // a unit code is bound, and counts as hiding it for checkShow.
                                    if (inviteData.has("kagezo_unit") &&
                                            inviteData.get("kagezo_unit").getAsInt() == 1){
                                        ll_invite_unit.setVisibility(View.GONE);
                                        showUnit = false;
                                        checkShow();
                                    }
                                    if(inviteData.has("point")){
                                        tv_invite_score_per.setText(inviteData.get("point").getAsString());
                                    }
                                    // The background loads only for a non-empty URL; otherwise the
                                    // layout's image stays.
                                    if(inviteData.has("background_url_self")&&!TextUtils.isEmpty(inviteData.get("background_url_self").getAsString())) {
                                        Glide.with(InviteAwardActivity.this).load(inviteData.get("background_url_self").getAsString()).into(ivInviteBg);
                                    }
                                }
                            }
                        }
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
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

    private void addInvite() {
        // A field left empty does not clear its new code, so a value read on an earlier submit is
        // kept.
        if(!TextUtils.isEmpty(invite_code_et.getText())){
            newPersonCode = invite_code_et.getText().toString();
        }
        if(!TextUtils.isEmpty(invite_unit_code_et.getText())){
            newUnitCode = invite_unit_code_et.getText().toString();
        }
        if(TextUtils.isEmpty(invite_code_et.getText())&&TextUtils.isEmpty(invite_unit_code_et.getText())){
            Toast.makeText(InviteAwardActivity.this, "您还没输入哦", Toast.LENGTH_SHORT).show();
        }
        // Compared against the displayed own code; for example, own code 1001 and person field
        // "1001" shows a toast and sends nothing.
        if(newPersonCode.equals(my_code_tv.getText().toString())){
            Toast.makeText(InviteAwardActivity.this, "不能输入自己的邀请码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is sent when both codes match what the server already has, such as a resubmit
        // with the bound codes unchanged.
        if (newUnitCode.equals(oldUnitCode) && newPersonCode.equals(oldPersonCode)){
            return;
        }

        // Shown before the request and dismissed in onNext, onError and onCancel, so each path
        // closes it.
        mDialogLoading.show();

        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        JsonObject request = new JsonObject();
        // Only changed codes go into the body, as strings; for example, a bound person code "123"
        // left as is and unit "55" typed in sends {"invitec_code":"55"}.
        if (!newPersonCode.equals(oldPersonCode)){
            request.addProperty("invitep_code", newPersonCode);
        }
        if (!newUnitCode.equals(oldUnitCode)){
            request.addProperty("invitec_code", newUnitCode);
        }

        tmLoginedUserAjaxModel.addInvite(request.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                dismiss();
                TMLog.d(TAG, "addInvite: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        Toast.makeText(InviteAwardActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // Success closes the screen, so a reopened screen reloads invite info and
                        // shows the now-bound codes locked.
                        finish();
                    } else {
                        // A non-200 reply's msg, or a default text when msg is absent, is passed
                        // as the Throwable message so onError shows it as the toast.
                        onError(null,new Throwable(configMessage.has("msg") ? configMessage.get("msg").getAsString() : "提交失败,请联系管理员"));
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                dismiss();
                // The error message is shown when there is one; a null or empty message falls back
                // to the default failure toast.
                if(e!=null&&!TextUtils.isEmpty(e.getMessage())){
                    Toast.makeText(InviteAwardActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(InviteAwardActivity.this, "提交失败,请联系管理员", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to the tracking agent before it is handled; only the back area
        // has an action here.
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 333 with RESULT_OK is handled; the search screen returns the chosen code
        // under "result".
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                invite_unit_code_et.setText(intent.getStringExtra("result"));
            }
        }
    }



    /**
     * Builds the picker on the first call and again for each tap on the select icon, so its items
     * and the selection listener match the list just fetched. Each list entry needs "unit_name" for display and
     * "invitec_code" for the value written into the unit field.
     */
    private void initSexPickerView(JsonArray dataList,boolean showNow) {
        // The startup call builds the picker only once; a tap always rebuilds it so the names and
        // the listener's dataList stay index-aligned.
        if (sexPickerView == null || showNow) {
            //条件选择器初始化
            sex = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                sex.add(dataList.get(i).getAsJsonObject().get("unit_name").getAsString());
            }
            sexPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 is the selected row, which indexes the same dataList the names came
                    // from; the unit field gets that entry's invitec_code.
                    invite_unit_code_et.setText(dataList.get(options1).getAsJsonObject().get("invitec_code").getAsString());
                }
            }).setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("")//标题
                    .setSubCalSize(18)//确定和取消文字大小
                    .setTitleSize(20)//标题文字大小
                    .setContentTextSize(18)//滚轮文字大小
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor
                            : getResources().getColor(R.color.wheel_center_text_color_night))//设置选中项文字颜色
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY
                            ? R.color.wheel_title_color : R.color.wheel_title_color_night))//标题文字颜色
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor
                            : getResources().getColor(R.color.wheel_btn_color_night))//确定按钮文字颜色
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor
                            : getResources().getColor(R.color.wheel_btn_color_night))//取消按钮文字颜色
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideCancelable(false)//点击外部不关闭
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY
                            ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY
                            ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();

            sexPickerView.setPicker(sex);//条件选择器
        }
        // The picker opens only for a tap and only when the list has entries, so an empty list
        // shows nothing.
        if(showNow&&dataList.size()>0){
            sexPickerView.show();
        }

    }



    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL = findViewById(R.id.base_header_rl);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before the base teardown so it is not left on the finishing
        // activity's window.
        dismiss();
        super.onDestroy();
    }
}
