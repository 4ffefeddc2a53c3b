/*
 * Shows the signed-in member's profile and lets the member change nickname, sex, birthday, invite
 * code and avatar here, or open other screens for mobile, password, address, verification, linked
 * accounts and account cancellation. What is displayed comes from the stored TMUser plus the
 * MemberInfo singleton; showMemberInfo and showMemberPointInfo redraw it all, both once at start
 * and again whenever their EventBus events arrive. Each in-place edit is sent to the server
 * through TMModelManager, and on success the local copy is updated and the view redrawn, mostly by
 * posting ModifyMemberSuccessEvent, which loops back into showMemberInfo. The avatar path chains
 * image selection, cropping, upload and updateMember across onActivityResult. When the intent flag
 * "editInformation" is true the screen is view-only and gated taps open DialogNoRights instead.
 */
package com.pelnelix.ventures.usercenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.jakewharton.rxbinding2.view.RxView;
import com.kevin.crop.UCrop;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.model.TMUploadUnify;
import com.pelnelix.ventures.model.TMUploadUtil;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelector;
import com.pelnelix.ventures.tools.TMCalendar;
import com.pelnelix.ventures.tools.TMText;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationActivity;
import com.pelnelix.ventures.usercenter.event.CancellationDoneEvent;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.view.PcBindingThirdAccoutActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogNoRights;
import com.quavovik.permissionlib.TMPermission;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料 Activity
 *
 */
public class PersonalDataActivity extends UCBaseActivity {
    /**
     * Divider views between profile rows. When showMemberInfo hides a row it also hides the
     * matching divider by id, so each row and its divider stay paired.
     */
    TextView line1Tv;


    /**
     * Value labels filled by showMemberInfo from tmUser and MemberInfo; sexTv and birthdayTv are
     * also written straight away by the pickers, before the server has answered.
     */
    private TextView nickNameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView channelTv;
    private TextView mobileTv;
    private RoundedImageView avatarIv;

    /**
     * Tappable rows. Most are wired in onCreate through RxView with a one-second throttle, and
     * some of them also pass through checkRights first.
     */
    private RelativeLayout nickNameRl;
    private RelativeLayout sexRl;
    private RelativeLayout birthdayRl;
    private RelativeLayout mobileRl;
    private RelativeLayout passwordRl;
    private RelativeLayout avatarRl;
    private RelativeLayout logoutRl;
    private RelativeLayout third_platform_binding;

    /**
     * Trailing arrow icons. onCreate makes them INVISIBLE, which keeps their layout space, when
     * canteditInformation is true.
     */
    private ImageView nick_name_arrow_iv;
    private ImageView sex_arrow_iv;
    private ImageView birthday_arrow_iv;
    private ImageView channel_arrow_iv;
    private ImageView mobile_arrow_iv;
    private ImageView authentication_iv;
    private ImageView third_platform_img;

    /**
     * Read from the intent extra "editInformation". When true, checkRights blocks the nickname,
     * sex, birthday, mobile, invite-code, verification and third-party rows, and showMemberInfo
     * hides rows whose value is empty. The password, avatar, logout, address and cancellation rows
     * are not gated by it.
     */
    boolean canteditInformation = false;

    private TextView third_platform_binded;
    private TextView member_name_tv;
    /**
     * Set in onCreate before any click subscription can fire. Logout, member updates, upload
     * configuration, file upload and head-picture calls all go through it.
     */
    private TMModelManager tmModelManager;
    /**
     * Working copy of the stored user, reassigned on each showMemberInfo call. The pickers write
     * new values into it before sending, and the success path of updateMember saves it, so it has
     * to be set before any row is tapped; the showMemberInfo call in onCreate does that.
     */
    private TMUser tmUser;

    //认证
    private RelativeLayout authRl;
    private TextView authTv;
    /**
     * Created on first need by checkRights and reused on later taps.
     */
    private DialogNoRights dialogNoRights;

    /**
     * Both pickers are built on the first tap and kept. sex holds the labels from R.array.sex, and
     * the picker's selected index points into that list.
     */
    private OptionsPickerView sexPickerView;
    private List<String> sex;
    private TimePickerView birthdayPickerView;

    /**
     * diglogView, diglog_nick_name_et, alert and builder are shared by the nickname dialog and the
     * invite-code dialog. Each open replaces them, and the button listeners read the fields at
     * click time, so they always act on the dialog opened last.
     */
    private View diglogView = null;
    /**
     * The initial true is always overwritten in onCreate from the extra "showChannel", which
     * defaults to false there.
     */
    boolean showChannel = true;
    private EditText diglog_nick_name_et;
    /**
     * From the extra "showNewInvite"; when true, showMemberInfo reveals the invite row and titles
     * it with inviteTitle, or with a fallback label when that is empty.
     */
    boolean showNewInvite = false;
    TextView line2Tv, line3Tv, line4Tv, line5Tv, line6Tv;
    private String inviteTitle;

    private TextView line_invite_tv;

    private RelativeLayout new_invite_rl;
    private TextView new_invite_tv;

    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;


    /**
     * Single Gson instance, used to log responses and to turn loosely typed response data into
     * JsonObject.
     */
    final Gson gson = new Gson();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is restoring this screen. It launches the intent
        // action "<package>.splash" and calls finish(), but finish() does not return from this
        // method, so the setup below still runs for this instance before it closes.
        if (savedInstanceState != null) {
            String action = getPackageName() + ".splash";
            Intent intent = new Intent(action);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_personal_data);

        // The isRegistered guard matters because EventBus throws when the same subscriber is
        // registered twice. It pairs with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The flags are read before any view is wired, because checkRights, the arrow hiding below
        // and showMemberInfo all consult them.
        canteditInformation = getIntent().getBooleanExtra("editInformation", false);
        showChannel = getIntent().getBooleanExtra("showChannel", false);
        showNewInvite = getIntent().getBooleanExtra("showNewInvite", false);
        inviteTitle = getIntent().getStringExtra("inviteTitle");

        ((TextView) findViewById(R.id.title_tv)).setText("个人资料");
        passwordRl = (RelativeLayout) findViewById(R.id.password_rl);
        mobileRl = (RelativeLayout) findViewById(R.id.mobile_rl);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        birthdayRl = (RelativeLayout) findViewById(R.id.birthday_rl);
        nickNameRl = (RelativeLayout) findViewById(R.id.nick_name_rl);
        avatarRl = (RelativeLayout) findViewById(R.id.avatar_rl);
        avatarIv = (RoundedImageView) findViewById(R.id.avatar_iv);
        authRl = (RelativeLayout) findViewById(R.id.authentication_rl);
        authTv = (TextView) findViewById(R.id.authentication_tv);

        member_name_tv = findViewById(R.id.member_name_tv);
        nickNameTv = findViewById(R.id.nick_name_tv);
        sexTv = findViewById(R.id.sex_tv);
        birthdayTv = findViewById(R.id.birthday_tv);
        channelTv = findViewById(R.id.channel_tv);
        mobileTv = findViewById(R.id.mobile_tv);
        third_platform_binded = findViewById(R.id.third_platform_binded);
        third_platform_binding = findViewById(R.id.third_platform_binding);
        logoutRl = findViewById(R.id.logout_rl);

        nick_name_arrow_iv = findViewById(R.id.nick_name_arrow_iv);
        sex_arrow_iv = findViewById(R.id.sex_arrow_iv);
        birthday_arrow_iv = findViewById(R.id.birthday_arrow_iv);
        channel_arrow_iv = findViewById(R.id.channel_arrow_iv);
        mobile_arrow_iv = findViewById(R.id.mobile_arrow_iv);
        authentication_iv = findViewById(R.id.authentication_iv);
        third_platform_img = findViewById(R.id.third_platform_img);

        line1Tv = findViewById(R.id.line1_tv);
        line2Tv = findViewById(R.id.line2_tv);
        line3Tv = findViewById(R.id.line3_tv);
        line4Tv = findViewById(R.id.line4_tv);
        line5Tv = findViewById(R.id.line5_tv);
        line6Tv = findViewById(R.id.line6_tv);

        line_invite_tv = findViewById(R.id.line_new_invite_tv);
        new_invite_rl = findViewById(R.id.new_invite_rl);
        new_invite_tv = findViewById(R.id.new_invite_tv);

        // The invite-code row uses a plain listener with no throttle. It opens the input dialog
        // only when checkRights allows editing.
        this.findViewById(R.id.channel_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (checkRights()) {
                    showChangeChannelDialog();
                }
            }
        });

        // Assigned before the click subscriptions below, so no handler can reach a null manager.
        tmModelManager = TMModelManager.getInstance(this);

        // These direct calls with a null event draw the initial state. Both methods are also
        // EventBus subscribers, so they ignore the event parameter and read everything from
        // storage and MemberInfo.
        showMemberInfo(null);
        showMemberPointInfo(null);


        // throttleFirst passes the first click and drops any further clicks within one second. A
        // double tap therefore opens one screen or one picker, not two.
        RxView.clicks(passwordRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        modifyPassword();
                    }
                });

        // The mobile number is changed on BindMobileActivity. The refreshed value returns through
        // the stored user when a ModifyMemberSuccessEvent triggers a redraw.
        RxView.clicks(mobileRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkRights()) {
                            modifyMobile();
                        }
                    }
                });
        // Opens the sex picker, building it on the first tap. The choice is sent at once through
        // modifySex.
        RxView.clicks(sexRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkRights()) {
                            initSexPickerView();
                        }
                    }
                });
        // Opens the birthday picker, building it on the first tap. The picked date is sent at once
        // through modifyBirthday.
        RxView.clicks(birthdayRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkRights()) {
                            initTimePickerView();
                        }
                    }
                });
        // Opens the nickname input dialog. Its confirm button sends the text through
        // modifyNickName(String).
        RxView.clicks(nickNameRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkRights()) {
                            popNicknameDialog();
                        }

                    }
                });
        // The avatar row is not passed through checkRights, so the avatar flow can start even in
        // view-only mode.
        RxView.clicks(avatarRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        modifyHeadPic();
                    }
                });
        RxView.clicks(third_platform_binding)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkRights()) {
                            goToPcBindingThirdAccoutActivity();
                        }
                    }
                });
        // Logout is not gated either. The screen closes only when the server answers with code
        // 200.
        RxView.clicks(logoutRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logout();
                    }
                });
        // The address, verification and cancellation rows subscribe without throttleFirst, so each
        // tap goes through. Only the verification row is gated by checkRights.
        RxView.clicks(this.findViewById(R.id.address_rl))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goAddressSetting();
                    }
                });
        RxView.clicks(this.findViewById(R.id.authentication_rl))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        if (checkRights()) {
                            goAuth();
                        }
                    }
                });

        RxView.clicks(this.findViewById(R.id.cancellation_rl))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goCancellation();
                    }
                });
        // INVISIBLE rather than GONE, so the value text keeps its position when the arrows
        // disappear.
        if (canteditInformation) {
            nick_name_arrow_iv.setVisibility(View.INVISIBLE);
            sex_arrow_iv.setVisibility(View.INVISIBLE);
            birthday_arrow_iv.setVisibility(View.INVISIBLE);
            channel_arrow_iv.setVisibility(View.INVISIBLE);
            mobile_arrow_iv.setVisibility(View.INVISIBLE);
            authentication_iv.setVisibility(View.INVISIBLE);
            third_platform_img.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Returns true when editing is allowed. In view-only mode it shows DialogNoRights and returns
     * false. The isShowing check keeps repeated taps from showing the same dialog again while it
     * is already open.
     */
    private boolean checkRights() {
        if (canteditInformation) {
            if (dialogNoRights == null)
                dialogNoRights = new DialogNoRights(this);
            if (!dialogNoRights.isShowing())
                dialogNoRights.show();
            return false;
        }
        return true;
    }

    /**
     * Only back_rl is handled; any other id reaches this method and nothing happens.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Only a response with code 200 signs out. The stored user is cleared before
     * ModifyMemberSuccessEvent is posted, so subscribers that re-read storage already see the
     * signed-out state; MemberInfo is cleared and the screen closes. Any other code, an error or a
     * cancel leaves the screen as it is.
     */
    private void logout() {
        tmModelManager.logout(new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                if (response != null && response.getCode() == 200) {
                    Toast.makeText(PersonalDataActivity.this, "会员退出登录成功！", Toast.LENGTH_SHORT).show();
                    TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    MemberInfo.clear();
                    finish();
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

    private void goAddressSetting() {
        startActivity(new Intent(this, UserAddressSettingActivity.class));
    }

    private void goAuth() {
        startActivity(new Intent(this, UserAuthActivity.class));
    }

    private void goCancellation() {
        startActivity(new Intent(this, AccountCancellationActivity.class));
    }

    /**
     * Full redraw from the stored TMUser and the MemberInfo singleton, delivered on the main
     * thread when posted through EventBus. It is also called directly after an invite-code change
     * and after a failed update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        tmUser = TMSharedPUtil.getTMUser(this);


        // The member name shows first, but a non-empty member serial from MemberInfo replaces it.
        member_name_tv.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? "" : tmUser.getMember_name());
        if (!TextUtils.isEmpty(MemberInfo.getInstance().getMemberSn()))
            member_name_tv.setText(MemberInfo.getInstance().getMemberSn());

        // Visibility comes from showChannel first. In view-only mode the row can be hidden again
        // just below when no invite code is set.
        if (showChannel) {
            this.findViewById(R.id.channel_rl).setVisibility(View.VISIBLE);
            this.findViewById(R.id.line4_tv).setVisibility(View.VISIBLE);

        } else {
            this.findViewById(R.id.channel_rl).setVisibility(View.GONE);
            this.findViewById(R.id.line4_tv).setVisibility(View.GONE);

        }
        // An empty value, "Default" or "OpenInstall", compared without case, counts as no invite
        // code and shows the prompt text. For example "openinstall" shows the prompt, while
        // "ABC123" is shown as is. showChangeChannelDialog applies the same rule when it pre-fills
        // the input.
        String channelSource = MemberInfo.getInstance().getChannelSources();
        if (TextUtils.isEmpty(channelSource) || channelSource.equalsIgnoreCase("Default") || channelSource.equalsIgnoreCase("OpenInstall")) {
            channelTv.setText("请输入邀请码");
            if (canteditInformation) {
                this.findViewById(R.id.channel_rl).setVisibility(View.GONE);
                this.findViewById(R.id.line4_tv).setVisibility(View.GONE);
            }


        } else {
            channelTv.setText(channelSource);
        }

        // The click listener is replaced on every redraw. It forwards inviteTitle to
        // InviteAwardActivity under the same extra key, "inviteTitle".
        if (showNewInvite) {
            new_invite_rl.setVisibility(View.VISIBLE);
            new_invite_tv.setVisibility(View.VISIBLE);
            line_invite_tv.setVisibility(View.VISIBLE);

            new_invite_tv.setText(TextUtils.isEmpty(inviteTitle) ? "邀请码" : inviteTitle);
            new_invite_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Intent intent = new Intent(PersonalDataActivity.this, InviteAwardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("inviteTitle", inviteTitle);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        //认证
        switch (MemberInfo.getInstance().getIsCertification()) {

            // Verification status: 0, 1, 2 and 3 each set a label, and only 0 hides the row in
            // view-only mode. Any other value leaves authTv with whatever text it held before.
            case 0:
                authTv.setText("未认证");
                if (canteditInformation) {
                    this.findViewById(R.id.authentication_rl).setVisibility(View.GONE);
                    this.findViewById(R.id.line_auth_tv).setVisibility(View.GONE);
                }

                break;
            case 1:
                authTv.setText("已认证");
                break;
            case 2:
                authTv.setText("待审核");
                break;
            case 3:
                authTv.setText("未通过");
                break;
        }


        // An empty nickname shows blank. In view-only mode the nickname row and line2_tv are
        // hidden as well.
        nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());
        if (TextUtils.isEmpty(tmUser.getMember_nickname()) && canteditInformation) {
            this.findViewById(R.id.nick_name_rl).setVisibility(View.GONE);
            this.findViewById(R.id.line2_tv).setVisibility(View.GONE);
        }
        // "1" shows as male and any other non-empty value as female, which matches
        // initSexPickerView storing the picked index plus one. An empty value shows blank.
        sexTv.setText(TextUtils.isEmpty(tmUser.getSex()) ? "" : "1".equals(tmUser.getSex()) ? getString(R.string.sex_male) : getString(R.string.sex_female));
        if (TextUtils.isEmpty(tmUser.getSex()) && canteditInformation) {
            this.findViewById(R.id.sex_rl).setVisibility(View.GONE);
            this.findViewById(R.id.line3_tv).setVisibility(View.GONE);
        }
        birthdayTv.setText(TextUtils.isEmpty(tmUser.getBirthday()) ? "" : tmUser.getBirthday());
        if (TextUtils.isEmpty(tmUser.getBirthday()) && canteditInformation) {
            this.findViewById(R.id.birthday_rl).setVisibility(View.GONE);
            this.findViewById(R.id.line10_tv).setVisibility(View.GONE);
        }
        // The mobile number is masked by keeping characters 0 to 2 and 7 onward with a "+86 "
        // prefix. For example "12345678901" becomes "+86 123****8901".
        String mobile = tmUser.getMobile();
        mobileTv.setText(TextUtils.isEmpty(mobile) ? "" : "+86 " + mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));
        if (TextUtils.isEmpty(tmUser.getMobile()) && canteditInformation) {
            this.findViewById(R.id.mobile_rl).setVisibility(View.GONE);
            this.findViewById(R.id.line5_tv).setVisibility(View.GONE);
        }
        // The binding label starts with "已绑定" only when at least one of Weibo, WeChat and QQ is
        // set, then appends each bound name in that order. With WeChat and QQ set it reads "已绑定 微信
        // QQ". With none it is empty, and in view-only mode the row and line7_tv are hidden.
        String third_platform_binded_str = "";

        if (TextUtils.isEmpty(tmUser.getWb()) && TextUtils.isEmpty(tmUser.getWx()) && TextUtils.isEmpty(tmUser.getQq())) {
            if (canteditInformation) {
                this.findViewById(R.id.third_platform_binding).setVisibility(View.GONE);
                this.findViewById(R.id.line7_tv).setVisibility(View.GONE);
            }
        } else {
            third_platform_binded_str = "已绑定";
        }
        if (!TextUtils.isEmpty(tmUser.getWb())) {
            third_platform_binded_str += " 微博";
        }
        if (!TextUtils.isEmpty(tmUser.getWx())) {
            third_platform_binded_str += " 微信";
        }
        if (!TextUtils.isEmpty(tmUser.getQq())) {
            third_platform_binded_str += " QQ";
        }

        third_platform_binded.setText(third_platform_binded_str);

        // An empty head picture leaves the current image in place. A value containing "http" or
        // ".com" anywhere is loaded as is; anything else is treated as a server-relative path, so
        // "avatar/1.png" loads BASE_URL + "avatar/1.png".
        if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
            // 非完整地址时拼接服务器地址
            if (tmUser.getHead_pic().indexOf("http") != -1 || tmUser.getHead_pic().indexOf("https") != -1 || tmUser.getHead_pic().indexOf(".com") != -1) {
                Glide.with(this).load(tmUser.getHead_pic()).into(avatarIv);
            } else {
                Glide.with(this).load(TMServerConfig.BASE_URL + tmUser.getHead_pic()).into(avatarIv);
            }
        }
    }

    /**
     * Reward points for a first-time sex or birthday entry. showMemberPointInfo sets them, and
     * modifySex and modifyBirthday pass them to updateMember, where a value above 0 shows the
     * reward dialog instead of a toast. A value of 0 means no reward.
     */
    private int sexPoint = 0;
    private int birthdayPoint = 0;

    /**
     * Each hint row shows only when the field is empty, its edit time in MemberInfo is 0, the
     * perfect-information switch is on, and the configured points are above 0. If any condition
     * fails, the hint is hidden and the stored reward is reset to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent event) {
        MemberInfo info = MemberInfo.getInstance();
        PointConfig pointConfig = info.getPointConfig();
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        //性别积分奖励提示
        if (TextUtils.isEmpty(tmUser.getSex()) && info.getSexEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getSex() > 0) {
            findViewById(R.id.sex_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sex_hint_point_tv)).setText("+" + pointConfig.getSex());
            // For example, a configured sex reward of 5 shows "+5" and stores 5, so the next
            // successful sex change opens the reward dialog with 5 points.
            sexPoint = pointConfig.getSex();
        } else {
            findViewById(R.id.sex_hint_ll).setVisibility(View.GONE);
            sexPoint = 0;
        }

        if (TextUtils.isEmpty(tmUser.getBirthday()) && info.getBirthdayEditTime() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getBirthday() > 0) {
            findViewById(R.id.birthday_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.birthday_hint_point_tv)).setText("+" + pointConfig.getBirthday());
            birthdayPoint = pointConfig.getBirthday();
        } else {
            findViewById(R.id.birthday_hint_ll).setVisibility(View.GONE);
            birthdayPoint = 0;
        }

        // The mobile hint is only displayed. Mobile edits go to BindMobileActivity, so no mobile
        // point value is kept here.
        if (TextUtils.isEmpty(tmUser.getMobile()) && info.getMobileEditTine() == 0 && pointConfig.isPerfectInformationSwitch() && pointConfig.getMobile() > 0) {
            findViewById(R.id.mobile_hint_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mobile_hint_point_tv)).setText("+" + pointConfig.getMobile());
        } else {
            findViewById(R.id.mobile_hint_ll).setVisibility(View.GONE);
        }


    }

    /**
     * Closes this screen once account cancellation reports completion through EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopCancel(CancellationDoneEvent event) {
        finish();
    }

    /**
     * Only RESULT_OK is handled. Code 17 is the image selector started in modifyHeadPic and code
     * 69 is the crop screen started in startCrop; a cancelled selection or crop is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 17) {
                // The selector runs in single mode, so only the first path of "select_result" is
                // used. If that file no longer exists, a toast is shown and cropping is skipped.
                List<String> imagePathList = data.getStringArrayListExtra("select_result");
                if (imagePathList != null && imagePathList.size() > 0) {
                    String imagePath = imagePathList.get(0);
                    File imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                        Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_LONG).show();
                        return;
                    }

                    startCrop(imagePath);
                }
            } else if (requestCode == 69) {
                handleCropResult(data);
            }
        }
    }

    private void startCrop(String imagePath) {

        Uri sourceUri = Uri.parse("file://" + imagePath);

        Intent intent = new Intent();
        intent.setClass(PersonalDataActivity.this, UCCropActivity.class);

        intent.putExtra("com.kevin.crop.InputUri", sourceUri);

        // 设置图片比例为 1:1
        intent.putExtra("com.kevin.crop.AspectRatioSet", true);
        intent.putExtra("com.kevin.crop.AspectRatioX", 1.0F);
        intent.putExtra("com.kevin.crop.AspectRatioY", 1.0F);

        intent.putExtra("com.kevin.crop.MaxSizeSet", true);
        startActivityForResult(intent, 69);

    }

    /**
     * UCrop.getOutput reads the cropped image Uri from the result. A null Uri ends the flow
     * silently.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            //获取Uri外存路径
            String encodeUri = resultUri.getEncodedPath();
            // The encoded path is decoded so percent escapes such as %20 become real characters
            // before it is used as a file path.
            String imagePath = Uri.decode(encodeUri);
            // The upload callbacks switch to the UI thread before touching toasts or views. On
            // success with a non-empty URL, updateMember gets head_pic, 0 points and the URL, so
            // its success branch also stores the URL into tmUser; a failure only shows a toast.
            new TMUploadUnify().upload(PersonalDataActivity.this, imagePath, TMText.getFileName(), new TMUploadUnify.OnListener() {
                @Override
                public void onProgress(Long currentSize, Long totalSize) {

                }

                @Override
                public void onSuccess(String url) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PersonalDataActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            if (!TextUtils.isEmpty(url)) {
                                Map<String, String> memberInfo = new HashMap<>();
                                memberInfo.put("head_pic", url);
                                updateMember(memberInfo, 0, url);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PersonalDataActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * OSS client handed to TMUploadUtil.uploadImage. The client passed back to its success
     * callback is the one used to build the public URL.
     */
    private OSSClient oss;

    /**
     * Two-step avatar upload: fetch the upload configuration first, then route by "upload_type".
     * "oss" uploads on a background thread, any other value uploads through fileUpload as "local",
     * and a configuration without the key does nothing.
     */
    private void getUploadConfig(String imagePath, String fileName) {
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {

            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                // Any code other than 200 shows the server message. Codes 501 to 549, or a
                // transport code of 501, also clear the stored user, post ModifyMemberSuccessEvent
                // and close the screen. For example 520 signs out, while 550 only shows the toast.
                if (response.getCode() != 200) {
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    if ((response.getCode() >= 501 && response.getCode() < 550) || code == 501) {
                        TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                } else {
                    Log.i(TAG, "onNext: " + gson.toJson(response));
                    // Untyped response data comes out of Gson as a LinkedTreeMap, hence the cast.
                    // The same map also supplies "bucket" for the URL below.
                    LinkedTreeMap<String, Object> uploadInfo = (LinkedTreeMap<String, Object>) response.getData();
                    if (uploadInfo.containsKey("upload_type")) {
                        if (uploadInfo.get("upload_type").toString().equals("oss")) {
                            // uploadImage runs on its own thread, so its success path has to
                            // return to the UI thread through runOnUiThread before it shows the
                            // toast or starts updateMember.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new TMUploadUtil().uploadImage(PersonalDataActivity.this, oss, fileName, imagePath, uploadInfo, new TMUploadUtil.OnAsyncUpLoadListener() {
                                        @Override
                                        public void onProgress(PutObjectRequest request, Long currentSize, Long totalSize) {
                                            Log.i("XXX", currentSize.toString() + "totalSize:" + totalSize.toString());

                                        }

                                        @Override
                                        public void onSuccess(PutObjectRequest request, PutObjectResult result, Object directory, OSSClient oss) {
                                            Log.i("XXX", gson.toJson(result) + "directory:" + directory.toString());


                                            Log.i("XXX name", oss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName));

                                            PersonalDataActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(PersonalDataActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                                    // The public URL is built from the configured bucket
                                                    // and the same fileName used for the upload. It is
                                                    // then sent as head_pic with 0 reward points.
                                                    String head_pic = oss.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName);
                                                    if (!TextUtils.isEmpty(head_pic)) {
                                                        Map<String, String> memberInfo = new HashMap<>();
                                                        memberInfo.put("head_pic", head_pic);
                                                        updateMember(memberInfo, 0, head_pic);
                                                    }

                                                }
                                            });

                                        }

                                        @Override
                                        public void onFailure(PutObjectRequest action, Object ClientException, ServiceException serviceException) {

                                        }
                                    });


                                }
                            }).start();
                        } else {
                            // Non-OSS path: the cropped file is posted with type "local". The same
                            // 501 to 549 rule applies, except that a transport code of 501 alone
                            // does not trigger sign-out here.
                            tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                                @Override
                                public void onError(Object o, Throwable throwable) {
                                    Log.i(TAG, "xxx:onError ");
                                }

                                @Override
                                public void onCancel(Object o, Throwable throwable) {
                                    Log.i(TAG, "xxx:onCancel ");
                                }

                                @Override
                                public void onNext(Object o, int i, String s, TMResponse tmResponse) {
                                    Log.i(TAG, "xxx:fileUpload " + gson.toJson(tmResponse));
                                    if (tmResponse.getCode() != 200) {
                                        Toast.makeText(PersonalDataActivity.this, tmResponse.getMsg(), Toast.LENGTH_LONG).show();
                                        if ((tmResponse.getCode() >= 501 && tmResponse.getCode() < 550)) {
                                            TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                            finish();
                                        }
                                    } else {
                                        // Serialising the data and parsing it back turns whatever
                                        // object getData returns into a JsonObject. A response
                                        // like {"url":"x"} then yields "x" as the new head_pic,
                                        // and a missing or empty url changes nothing.
                                        JsonObject json = gson.fromJson(gson.toJson(tmResponse.getData()), JsonObject.class);
                                        if (json != null && json.has("url") && !TextUtils.isEmpty(json.get("url").getAsString())) {
                                            String head_pic = json.get("url").getAsString();
                                            if (!TextUtils.isEmpty(head_pic)) {
                                                Map<String, String> memberInfo = new HashMap<>();
                                                memberInfo.put("head_pic", head_pic);
                                                updateMember(memberInfo, 0, head_pic);
                                            }
                                        }
                                    }
                                }


                            });
                        }
                    }

                }


            }

            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });


    }


    /**
     * Requires both READ_EXTERNAL_STORAGE and CAMERA. With both granted it opens a single-image
     * selector that includes the camera option, reporting back with request code 17.
     */
    private void modifyHeadPic() {

        if (TMPermission.getInstance().hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE") &&
                TMPermission.getInstance().hasPermission(this, "android.permission.CAMERA")) {
            MultiImageSelector selector = MultiImageSelector.create();
            selector.single();
            selector.showCamera(true);
            selector.start(this, 17);

        } else {

            // Without them it only asks for permissions under request code 1207. This branch does
            // not open the selector.
            AndPermission.with(this)
                    .requestCode(1207)
                    .permission(
                            Permission.STORAGE,
                            Permission.CAMERA,
                            new String[]{"android.permission.WRITE_SECURE_SETTINGS", "android.permission.WRITE_SETTINGS"}
                    )
                    .start();

        }

    }

    /**
     * Saves an avatar through changeHeadPic by sending member_code, site_code and head_pic as
     * JSON. The non-200 handling is the same as elsewhere, except that a transport code of 501
     * alone does not sign out.
     */
    private void uploadHeadPic(String headPic) {
        JsonObject headPicObject = new JsonObject();
        headPicObject.addProperty("member_code", tmUser.getMember_code());
        headPicObject.addProperty("site_code", tmUser.getSite_code());
        headPicObject.addProperty("head_pic", headPic);

        tmModelManager.changeHeadPic(headPicObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                if (response.getCode() != 200) {
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    if ((response.getCode() >= 501 && response.getCode() < 550)) {
                        TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                } else {
                    // Success data is read as a list, and only its first element becomes the
                    // stored head_pic. A null list or an empty first value leaves the user
                    // unchanged.
                    ArrayList pathList = (ArrayList) response.getData();
                    if (pathList != null) {
                        String path = pathList.get(0).toString();
                        if (!TextUtils.isEmpty(path)) {
                            tmUser.setHead_pic(path);
                            TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                            Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        }
                    }
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    /**
     * sex arrives as the picker index plus one and is sent as a string. sexPoint goes along, so a
     * first-time entry opens the reward dialog.
     */
    private void modifySex(int sex) {
        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("sex", String.valueOf(sex));
        updateMember(memberInfo, sexPoint, null);
    }

    /**
     * birthday is already formatted as yyyy-MM-dd. birthdayPoint goes along for the first-time
     * reward.
     */
    private void modifyBirthday(String birthday) {
        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("birthday", birthday);
        updateMember(memberInfo, birthdayPoint, null);
    }

    /**
     * Builds the request from member_code and site_code, then copies in every entry of memberInfo.
     * For example {"sex":"1"} becomes {"member_code":…, "site_code":…, "sex":"1"}. point chooses
     * between the reward dialog and a toast on success. head_pic is non-null only on the avatar
     * paths.
     */
    private void updateMember(Map<String, String> memberInfo, int point, String head_pic) {
        JsonObject birthdayObject = new JsonObject();
        birthdayObject.addProperty("member_code", tmUser.getMember_code());
        birthdayObject.addProperty("site_code", tmUser.getSite_code());
        for (String key : memberInfo.keySet()) {
            birthdayObject.addProperty(key, memberInfo.get(key));
        }

        tmModelManager.updateMember(birthdayObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                // A non-200 reply shows the server message. Codes 501 to 549, or a transport code
                // of 501, clear the stored user, broadcast the change and close the screen.
                if (response.getCode() != 200) {
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    if ((response.getCode() >= 501 && response.getCode() < 550) || code == 501) {
                        TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                } else {
                    // For sex and birthday the pickers have already written the new value into
                    // tmUser, so the save below persists it. Only the avatar path sets head_pic
                    // here before saving.
                    if (head_pic != null) {
                        tmUser.setHead_pic(head_pic);
                        TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                    }

                    TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                    if (point > 0)
                        showRewardDialog(DIALOG_GIFT_PICTURE, point, "获得奖励", null);
                    else
                        Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();

                    // The posted event redraws the screen. Because the field is now non-empty,
                    // showMemberPointInfo hides the reward hint too, if it also receives a
                    // MemberPointChangeEvent.
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                }
            }

            // On a transport error the screen redraws from the stored user and MemberInfo, so the
            // labels show stored values again instead of the value the picker placed there.
            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
                showMemberInfo(null);
                showMemberPointInfo(null);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }


    /**
     * This overload opens ModifyNickNameActivity; modifyNickName(String) below sends the name
     * directly from the dialog.
     */
    private void modifyNickName() {
        startActivity(new Intent(this, ModifyNickNameActivity.class));
    }

    private void modifyPassword() {
        startActivity(new Intent(this, ModifyPasswordMobileActivity.class));
    }

    /**
     * 跳转至编辑第三方账号页面
     */
    public void goToPcBindingThirdAccoutActivity() {
        startActivity(new Intent(this, PcBindingThirdAccoutActivity.class));
    }

    private void modifyMobile() {
        startActivity(new Intent(this, BindMobileActivity.class));
    }


    /**
     * The picker is built once and reused. On selection it shows the label, hides the sex hint,
     * and stores and sends index plus one, so index 0 becomes "1", which showMemberInfo displays
     * as male. Text and button colors follow the day or night theme, using themeColor in day mode.
     */
    private void initSexPickerView() {
        if (sexPickerView == null) {
            sex = Arrays.asList(getResources().getStringArray(R.array.sex));
            sexPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    sexTv.setText(sex.get(options1));
                    findViewById(R.id.sex_hint_ll).setVisibility(View.GONE);
                    int sex = options1 + 1;
                    tmUser.setSex(String.valueOf(sex));
                    modifySex(sex);
                }
            })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("性别")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setContentTextSize(18)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_center_text_color_night))
                    .setTitleColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_btn_color_night))
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_btn_color_night))
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();

            sexPickerView.setPicker(sex);
        }
        sexPickerView.show();
    }

    private void initTimePickerView() {
        if (birthdayPickerView == null) {

            // The picker shows only year, month and day columns, with empty unit labels. The
            // picked date is formatted as yyyy-MM-dd, shown at once, written into tmUser and sent
            // through modifyBirthday.
            birthdayPickerView = new TimePickerBuilder(this, (date, v) -> {
                String birthday = TMCalendar.formatStringWithDate(date, "yyyy-MM-dd");
                birthdayTv.setText(birthday);
                findViewById(R.id.birthday_hint_ll).setVisibility(View.GONE);
                tmUser.setBirthday(birthday);
                modifyBirthday(birthday);
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("生日")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_center_text_color_night))
                    .setTitleColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_btn_color_night))
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : this.getResources().getColor(R.color.wheel_btn_color_night))
                    .isCenterLabel(false)
                    .setLabel("", "", "", "", "", "")
                    .setOutSideCancelable(false)
                    .setBgColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(this.getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();

        }
        birthdayPickerView.show();
    }

    /**
     * The caller has already trimmed the text, so input made only of spaces arrives empty and
     * stops here with a toast and no request. Unlike the picker edits, tmUser gets the new
     * nickname only after the server replies 200.
     */
    private void modifyNickName(String _nickNameEdit) {
        final String nickNameEdit = _nickNameEdit;
        if (TextUtils.isEmpty(nickNameEdit)) {
            Toast.makeText(PersonalDataActivity.this, getString(R.string.common_nick_name_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject nickNameObject = new JsonObject();
        nickNameObject.addProperty("member_code", tmUser.getMember_code());
        nickNameObject.addProperty("site_code", tmUser.getSite_code());
        nickNameObject.addProperty("member_nickname", nickNameEdit);

        tmModelManager.updateMember(nickNameObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                if (response.getCode() != 200) {
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    if ((response.getCode() >= 501 && response.getCode() < 550) || code == 501) {
                        TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                } else {
                    tmUser.setMember_nickname(nickNameEdit);
                    TMSharedPUtil.saveTMUser(PersonalDataActivity.this, tmUser);
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    /**
     * The same flow for the invite code. On success it updates the channel source in MemberInfo
     * and calls showMemberInfo directly instead of posting an event, so only this screen redraws.
     */
    private void modifyChannelSources(String _InviteCode) {
        final String sourcesEdit = _InviteCode;
        if (TextUtils.isEmpty(sourcesEdit)) {
            Toast.makeText(PersonalDataActivity.this, "请输入邀请码", Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject sourcesObject = new JsonObject();
        sourcesObject.addProperty("member_code", tmUser.getMember_code());
        sourcesObject.addProperty("site_code", tmUser.getSite_code());
        sourcesObject.addProperty("channel_sources", sourcesEdit);

        tmModelManager.updateMember(sourcesObject.toString(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String message, TMResponse response) {
                if (response.getCode() != 200) {
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    if ((response.getCode() >= 501 && response.getCode() < 550) || code == 501) {
                        TMSharedPUtil.clearTMUser(PersonalDataActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                } else {
                    MemberInfo.getInstance().setChannelSources(sourcesEdit);
                    Toast.makeText(PersonalDataActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                    showMemberInfo(null);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PersonalDataActivity.this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    /**
     * Builds a fresh dialog that cannot be cancelled from the layout activity_common_dialog_input,
     * so only its buttons close it. Views are looked up after show(), which works because
     * diglogView is already inflated, and the input is pre-filled with the current nickname.
     */
    private void popNicknameDialog() {
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        diglogView = inflater.inflate(R.layout.activity_common_dialog_input, null, false);
        builder.setView(diglogView);
        builder.setCancelable(false);
        alert = builder.create();
        alert.show();
        diglog_nick_name_et = (EditText) diglogView.findViewById(R.id.diglog_nick_name_et);
        diglog_nick_name_et.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? "" : tmUser.getMember_nickname());

        // The underline and the confirm text take themeColor, matching the pickers' day-mode
        // accent.
        diglogView.findViewById(R.id.uc_password_line_tv).setBackgroundColor(themeColor);
        TextView confirmText = (TextView) diglogView.findViewById(R.id.btn_dialog_confirm);
        confirmText.setTextColor(themeColor);

        diglogView.findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                alert.dismiss();
            }
        });
        diglogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The dialog closes right after sending, whatever the outcome. Empty input is
                // rejected inside modifyNickName with a toast.
                modifyNickName(diglog_nick_name_et.getText().toString().trim());
                alert.dismiss();
            }
        });

        // The clear button only empties the input; nothing is sent until confirm is tapped.
        diglogView.findViewById(R.id.diglog_nick_name_et_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                diglog_nick_name_et.setText("");
            }
        });
    }

    /**
     * 显示输入邀请码对话框
     */
    private void showChangeChannelDialog() {
        // Reuses the nickname dialog layout with a new title, hint and confirm action. This
        // overwrites the same shared dialog fields.
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        diglogView = inflater.inflate(R.layout.activity_common_dialog_input, null, false);
        builder.setView(diglogView);
        builder.setCancelable(false);
        alert = builder.create();
        alert.show();

        ((TextView) diglogView.findViewById(R.id.commom_dialog_input_title)).setText("输入邀请码");
        diglog_nick_name_et = (EditText) diglogView.findViewById(R.id.diglog_nick_name_et);
        String channelSource = MemberInfo.getInstance().getChannelSources();
        // The same placeholder rule as in showMemberInfo, so a Default or OpenInstall source opens
        // with an empty input instead of that text. Keep both checks in step if either changes.
        if (TextUtils.isEmpty(channelSource) || channelSource.equalsIgnoreCase("Default") || channelSource.equalsIgnoreCase("OpenInstall")) {
            channelSource = "";
        }

        diglog_nick_name_et.setText(channelSource);
        diglog_nick_name_et.setHint("邀请码");

        diglogView.findViewById(R.id.uc_password_line_tv).setBackgroundColor(themeColor);
        TextView confirmText = (TextView) diglogView.findViewById(R.id.btn_dialog_confirm);
        confirmText.setTextColor(themeColor);

        diglogView.findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                alert.dismiss();
            }
        });
        diglogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The trimmed text goes to modifyChannelSources, which rejects an empty code with
                // a toast. The dialog closes either way.
                modifyChannelSources(diglog_nick_name_et.getText().toString().trim());
                alert.dismiss();
            }
        });

        diglogView.findViewById(R.id.diglog_nick_name_et_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                diglog_nick_name_et.setText("");
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL = (RelativeLayout) findViewById(R.id.base_header_rl);

    }

    /**
     * Unregistering pairs with the register in onCreate. Without it EventBus would keep delivering
     * to this finished activity and keep it referenced.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
