/*
 * Builds the user-center page: it inflates the layout, binds the push, Wi-Fi-only image and list
 * video autoplay switches to preferences kept through TMSharedPUtil, and wires rows that open
 * history, favourites, about, sharing, invitation and sign-in screens. Member data comes from the
 * stored TMUser. showMemberInfo reads it when the view is created, when the page becomes visible
 * and on each ModifyMemberSuccessEvent, then starts requests for counts, sign-in state and the
 * full member record. Each onResume resets the config flags to their defaults and getConfigs
 * refetches the server switches, whose callback hands them to showItem to show or hide rows and
 * the banner. The member record and config answers both feed checkNeedBindPhone, which can log the
 * user out.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.HmsMessaging;
import com.jakewharton.rxbinding2.view.RxView;
import com.meizu.cloud.pushsdk.PushManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.event.RefreshPushStateEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;
import com.pelnelix.ventures.usercenter.utils.AndroidUtils;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;
import com.pelnelix.ventures.usercenter.utils.LoginStateUtil;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.LoginDialog;
import com.pelnelix.ventures.usercenter.widget.dialog.RequestNoticeDialog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youth.bannertm.Banner;
import com.youth.bannertm.listener.OnBannerListener;
import com.youth.bannertm.loader.ImageLoaderInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most rows get their own anonymous listeners or RxView click streams. The onClick override here
 * only reports the click to AutoTrackerAgent and passes it on to TMFragment.
 */
public class UserCenterNew2DefaultFragment extends TMFragment implements View.OnClickListener {
    private final static String TAG = "UserCenterFragment";
    /**
     * Each bound switch mirrors a stored preference, and its listener writes the new checked state
     * straight back through TMSharedPUtil. The push switch also turns vendor push on or off.
     */
    private SwitchCompat pushSw, onlyWiFiLoadImg, listVideoAutoPlay,nightSw;
    private TextView signInTv, signTv, cacheSizeTv, versionNameTv, fontSizeTv,tvInviteTitle,tvShareTitle,logined_collect,logined_history,aboutusrltext;
    private ImageView avatarIv,background;
    private RelativeLayout toolsRl, activityRl,rl_invite_award,rl_share_dl,
            fontSizeRl, clearCacheRl, aboutUsRl,about_us_rl_new,about_us_rl_new_baoliao,weidu_new,rllistVideoAutoPlay,rlonlyWiFiLoadImg,rl_push;
    private TextView line_invite_award,line_weidu_new_tv,line_share_dl,line_listVideoAutoPlay_tv,line_onlyWiFiLoadImg_tv,line_push_tv,line_clearCache_tv;
    private TextView loginBtn,scaleTv;
    /**
     * Both are set by getConfigs from server config and passed to PersonalDataActivity by
     * personalData. onResume sets both back to false before each refetch, so a value turned on by
     * one answer does not outlive a later answer that lacks the key.
     */
    boolean cantEditInformation = false;
    boolean showChannel = false;
    private View setting,logined_ll;
    /**
     * Parsed from the stored theme color strings each time the view is created. They tint the
     * sign-in button and switches in initTheme and setSwitchColor. Color.parseColor throws
     * IllegalArgumentException if a stored string is not a valid color.
     */
    private int themeColor, nightThemeColor;
    private OptionsPickerView fontSizePickerView;

    /**
     * Filled together by requestAdvList, one entry each per banner item, so urls at index i is the
     * image of imageItems at index i. bannerClick relies on that alignment to map a banner
     * position back to its full item.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    private Banner banner;

    /**
     * Becomes true in onActivityCreated. setUserVisibleHint may be called before the view exists,
     * so this guard keeps showMemberInfo from touching views that are not yet bound.
     */
    private boolean isActivityCreated = false;
    /**
     * Field named like its type. Inside this class the field shadows the type name, so TMUser here
     * always means this cached user, replaced from storage on every showMemberInfo call and read
     * by the click handlers and goToShareApp.
     */
    private TMUser TMUser;

    /**
     * The args are attached unchanged. Their SHOW_BACK_BUTTON flag decides in onViewCreated
     * whether the back text is shown.
     */
    public static Fragment newInstance(Bundle args) {
        UserCenterNew2DefaultFragment fragment = new UserCenterNew2DefaultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.pelnelix.ventures.usercenter.R.layout.fragment_user_center_new_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before any view work so that events reach showMemberInfo,
        // showMemberPointInfo and refreshPushStateEvent. Unregistering only happens in onDestroy,
        // so a recreated view would register twice without this check, and EventBus throws when
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));
        // Kept so that refreshPoint can look up point_new_ll later, outside onViewCreated.
        mContentView = view;
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean showBackButton = bundle.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON);
            // When the flag is absent or false, the back text keeps its layout visibility. When
            // shown, a tap finishes the hosting activity.
            if (showBackButton) {
                TextView backTv = view.findViewById(R.id.back_tv);
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        getActivity().finish();
                    }
                });
            }
        }
        // Each line_ view is shown or hidden together with its matching row by getConfigs and
        // showItem, so the two must stay paired when rows are added or removed.
        line_push_tv=view.findViewById(R.id.line12_tv);
        line_onlyWiFiLoadImg_tv=view.findViewById(R.id.line13_tv);
        line_listVideoAutoPlay_tv=view.findViewById(R.id.line14_tv);
        line_clearCache_tv=view.findViewById(R.id.line15_tv);
        line_weidu_new_tv=view.findViewById(R.id.line16_tv);
        logined_ll=view.findViewById(R.id.logined_content);
        logined_collect=view.findViewById(R.id.logined_collect);
        logined_history=view.findViewById(R.id.logined_history);

        about_us_rl_new=view.findViewById(R.id.about_us_rl_new);
        loginBtn = view.findViewById(R.id.login_btn);

        setting = view.findViewById(R.id.setting);
        avatarIv = view.findViewById(R.id.avatar_iv);
        toolsRl = view.findViewById(R.id.tools_rl);
        activityRl = view.findViewById(R.id.activity_rl);
        fontSizeTv = view.findViewById(R.id.font_size_tv);
        fontSizeRl = view.findViewById(R.id.font_size_rl);
        clearCacheRl = view.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = view.findViewById(R.id.cache_size_tv);
        versionNameTv = view.findViewById(R.id.version_name_tv);
        aboutUsRl = view.findViewById(R.id.about_us_rl);
        aboutusrltext = view.findViewById(R.id.about_us_rl_text);
        rl_push = view.findViewById(R.id.rl_push);
        rlonlyWiFiLoadImg = view.findViewById(R.id.rlonlyWiFiLoadImg);
        rllistVideoAutoPlay =view.findViewById(R.id.rllistVideoAutoPlay);
        pushSw = view.findViewById(R.id.push_sw);
        onlyWiFiLoadImg = view.findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay = view.findViewById(R.id.listVideoAutoPlay);
        signInTv = view.findViewById(R.id.sign_in_ll);
        signTv = view.findViewById(R.id.sign_tv);
        background=view.findViewById(R.id.uc_background_iv);
        scaleTv=view.findViewById(R.id.tvScale);
        banner = view.findViewById(R.id.new_user_center_banner);
        weidu_new =view.findViewById(R.id.weidu_new);
        about_us_rl_new_baoliao=view.findViewById(R.id.about_us_rl_new_baoliao);

        fontSize = Arrays.asList(getResources().getStringArray(com.pelnelix.ventures.usercenter.R.array.font_size));
        // The push switch is on only when the system allows notifications for the app and the
        // stored push preference is true; either one false leaves it off. The initial state is set
        // before the listeners are attached, so these setChecked calls do not fire them or resend
        // vendor push commands.
        pushSw.setChecked(AndroidUtils.isNotificationEnabled(getActivity()) && TMSharedPUtil.getTMPush(getActivity()));
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(getActivity()));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(getActivity()));

        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on: if system notifications are off, a dialog offers the settings
                // screen. The preference is still saved and vendor push is switched on right away,
                // whatever the dialog answer. Cancelling calls setChecked(false), which re-enters
                // this listener with false and runs the turn-off branch.
                if(isChecked){
                    if (!AndroidUtils.isNotificationEnabled(getActivity())) {
                        RequestNoticeDialog dialog = new RequestNoticeDialog(getActivity(), new RequestNoticeDialog.RequestCallBack() {
                            @Override
                            public void onSure() {
                                Intent intent = new Intent();
                                // The settings screen is chosen by SDK level. O and above open the
                                // app's notification settings with the package extra. Lollipop up
                                // to O open the app details page through a package URI. KitKat
                                // adds the default category to the same page, and older versions
                                // add FLAG_ACTIVITY_NEW_TASK.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getApplicationContext().getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                } else {
                                    //低于4.4的版本
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null));
                                }
                                // Started from the host activity with request code 291, the same
                                // code that onActivityResult checks to resync the switch.
                                getActivity().startActivityForResult(intent, 291);
                            }

                            @Override
                            public void onCancel() {
                                pushSw.setChecked(false);
                            }
                        });
                        dialog.show();
                    }
                    TMSharedPUtil.saveTMPush(getActivity(), isChecked);
                    // The Vivo call is a separate if, while the chain below picks at most one of
                    // Oppo, Huawei, Xiaomi or Meizu. On a device matching none of the vendor
                    // checks, only the stored preference changes.
                    if (AndroidUtil.isVivo()) {
                        PushClient.getInstance(getActivity()).turnOnPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                            }

                        });
                    }
                    if(AndroidUtil.isOppo()){
                        HeytapPushManager.resumePush();
                    }else if(AndroidUtil.isHuawei()){
                        HmsMessaging.getInstance(getActivity()).turnOnPush();
                    }else if(AndroidUtil.isXiaomi()){
                        MiPushClient.enablePush(getActivity());
                    }else if(AndroidUtil.isMeizu()){
                        PushManager.register(getActivity());
                    }
                }else {
                    // Turning off saves false first. Then at most one vendor branch pauses, turns
                    // off or unregisters push; here Vivo is part of the same if-else chain.
                    TMSharedPUtil.saveTMPush(getActivity(), isChecked);
                    if (AndroidUtil.isVivo()) {
                        PushClient.getInstance(getActivity()).turnOffPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                            }
                        });
                    }else if(AndroidUtil.isOppo()){
                        HeytapPushManager.pausePush();
                    }else if(AndroidUtil.isHuawei()){
                        HmsMessaging.getInstance(getActivity()).turnOffPush();
                    }else if(AndroidUtil.isXiaomi()){
                        MiPushClient.disablePush(getActivity());
                    }else if(AndroidUtil.isMeizu()){
                        PushManager.unRegister(getActivity());
                    }
                }
            }
        });

        onlyWiFiLoadImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, with no server call. The setting only takes effect where
                // other code reads it back.
                TMSharedPUtil.saveTMOnlyWiFiLoad(getActivity(), isChecked);
            }
        });

        listVideoAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMListVideoAutoPlay(getActivity(), isChecked);
            }
        });
        /**
         * 签到
         */
        signInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in needs a cached member with a non-empty member code. This differs from
                // the share and invite rows, which check the stored token instead.
                AutoTrackerAgent.onViewClick(v);
                if (TMUser != null && !TextUtils.isEmpty(TMUser.getMember_code())) {
                    Intent intent = new Intent(getActivity(), MemberSignInActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //分享下载
        rl_share_dl = view.findViewById(R.id.share_dl_rl);
        line_share_dl= view.findViewById(R.id.line17_tv);
        tvInviteTitle= view.findViewById(R.id.tvInviteTitle);
        // throttleFirst lets the first click through and drops further clicks for one second, so a
        // double tap opens only one dialog or screen. An empty stored token counts as logged out
        // and shows the login dialog.
        RxView.clicks(rl_share_dl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (TextUtils.isEmpty(TMSharedPUtil.getTMToken(getActivity()))) {
                            LoginDialog loginDialog = new LoginDialog(getActivity());
                            loginDialog.show();
                        } else {
                            // A non-empty token counts as logged in. goToShareApp then builds the
                            // share title from the cached TMUser's nickname or name.
                            goToShareApp();
                        }
                    }
                });
        //邀请有礼
        rl_invite_award = view.findViewById(R.id.invite_rl);
        line_invite_award = view.findViewById(R.id.line19_tv);
        tvShareTitle= view.findViewById(R.id.tvShareTitle);
        RxView.clicks(rl_invite_award)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Same token check and one-second throttle as the share row. When logged
                        // in, the invite screen opens with the current inviteTitle.
                        if (TextUtils.isEmpty(TMSharedPUtil.getTMToken(getActivity()))) {
                            LoginDialog loginDialog = new LoginDialog(getActivity());
                            loginDialog.show();
                        } else {
                            goToInviteActivity();
                        }
                    }
                });
        // The background, banner list and member requests are started here, then the cache size is
        // computed on a worker thread. Each updates its own views when its answer arrives, so the
        // order in which they appear on screen is not fixed.
        requestBackground();
        requestAdvList();
        // Called with a null event so it always refetches the full member record rather than only
        // refreshing the points area.
        showMemberInfo(null);
        showCacheSize();
        RxView.clicks(clearCacheRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Throttled like the other rows, so a burst of taps clears the cache and
                        // restarts the size computation only once per second.
                        clearCache();
                    }
                });

        // The rows below each open one screen with no login check. The same one-second throttle
        // drops repeat taps.
        RxView.clicks(about_us_rl_new)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcAboutActivity();
                    }
                });
        RxView.clicks(logined_history)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcUserHistoryActivity();
                    }
                });
        RxView.clicks(logined_collect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToUserCollectionActivity();
                    }
                });
        RxView.clicks(weidu_new)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcWeiduNewActivity();
                    }
                });
        RxView.clicks(about_us_rl_new_baoliao)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcUserThreeFragmentActivity();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // isAdded guards the getActivity calls. The theme mode is read from storage again on each
        // start, so a change made on another screen applies when the user comes back.
        if (isAdded()) {
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the member section each time the page becomes visible after the activity exists.
        // An earlier call is skipped, and the first load comes from onViewCreated instead.
        if (isVisibleToUser && isActivityCreated) {
            showMemberInfo(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once and never cleared, so later visibility changes always reload the member info.
        isActivityCreated = true;
    }

    private void showCacheSize() {
        // The cache size is computed off the main thread and posted to mHandler with what 0, which
        // sets cacheSizeTv on the handler's looper. Any exception is dropped and the label keeps
        // its previous text.
        new Thread() {
            @Override
            public void run() {
                try {
                    String totalCacheSize = TMCacheManager.getTotalCacheSize(getActivity());
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = totalCacheSize;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        }.start();
    }

    private List<String> fontSize;

    /**
     * 初始化字体大小选择器
     */
    private void initFontSizePickerView() {
        if (fontSizePickerView == null) {
            fontSizePickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    fontSizeTv.setText(fontSize.get(options1));
                    int fontSize = 16;
                    if (options1 == 0) {
                        fontSize = 16;
                    } else if (options1 == 1) {
                        fontSize = 14;
                    } else if (options1 == 2) {
                        fontSize = 18;
                    }
                    TMSharedPUtil.saveTMFontSize(getActivity(), fontSize);
                }
            })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("设置字体")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor)
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    private void logout() {
        // Clears the stored user, then posts ModifyMemberSuccessEvent so that showMemberInfo here,
        // and any other subscriber, reload from the cleared storage.
        TMSharedPUtil.clearTMUser(getActivity());

        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    /**
     * 登录
     */
    private void login() {
        Intent intent = new Intent(getActivity(), LoginByValidateCodeActivity.class);
        startActivity(intent);
    }

    /**
     * 关于我们
     */
    private void aboutUs() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }
    private void goToPcAboutActivity() {
        Intent startIntent = new Intent(getActivity(), PcAboutActivity.class);
        Bundle bundle=new Bundle();
        // show_android is true unless the server config sends show_android with value 0. It
        // reaches PcAboutActivity as the showAndroid extra.
        bundle.putBoolean("showAndroid", show_android);
        startIntent.putExtras(bundle);
        startActivity(startIntent);
    }
    /**
     * 微度进入
     */
    private void goToPcWeiduNewActivity() {
        Intent startIntent = new Intent(getActivity(), PcWeiduNewActivity.class);
       startActivity(startIntent);
    }
    private void goToPcUserHistoryActivity() {
        Intent startIntent = new Intent(getActivity(), PcUserHistoryActivity.class);
        startActivity(startIntent);
    }
    private void goToUserCollectionActivity() {
        Intent startIntent = new Intent(getActivity(), UserCollectionActivity.class);
        startActivity(startIntent);
     }

    private void personalData() {
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        //传递参数
        Bundle bundle=new Bundle();
        // editInformation carries cantEditInformation, which is true only after the server sends
        // editInformation with value 0. showChannel is true only after useoldinvite with value 1.
        bundle.putBoolean("editInformation", cantEditInformation);
        bundle.putBoolean("showChannel", showChannel);

        // showNewInvite is true only when use_newinvite_acinfo came back as 1 and useInvite was
        // not turned off by value 0. Either default alone gives false.
        if(use_newinvite_acinfo&&useInvite){
            bundle.putBoolean("showNewInvite", true);
        }else {
            bundle.putBoolean("showNewInvite", false);
        }

        // inviteTitle is the last non-empty server title, or the empty string if the server never
        // sent one.
        bundle.putString("inviteTitle",inviteTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void goToPcUserThreeFragmentActivity() {
        Intent intent = new Intent(getActivity(), PcUserThreeFragmentActivity.class);
        startActivity(intent);
    }
    private void goToInviteActivity() {
        Intent intent = new Intent(getActivity(), InviteAwardActivity.class);
        //传递参数
        Bundle bundle=new Bundle();
        bundle.putString("inviteTitle",inviteTitle);
        intent.putExtras(bundle);

        startActivity(intent);
    }
    private void goToShareApp() {
        TMLinkShare tmLinkShare = new TMLinkShare();
        // The title uses the nickname and falls back to the member name when the nickname is
        // empty. This reads the cached TMUser, which the share row's click handler reaches only
        // after its token check.
        tmLinkShare.setTitle("您的好友" + (TextUtils.isEmpty(TMUser.getMember_nickname()) ? TMUser.getMember_name() : TMUser.getMember_nickname()) + "邀您下载客户端");
        tmLinkShare.setDescription("下载体验");
        // The thumbnail comes from the local_logo preferences file. When nothing is stored there,
        // the default is an empty string, so no thumb is set and the share uses whatever
        // TMLinkShare holds by default.
        SharedPreferences sp2 = getActivity().getSharedPreferences("local_logo", Context.MODE_PRIVATE);
        //取出保存的数据
        String logoUrl = sp2.getString("local_logo", "");
        if (!TextUtils.isEmpty(logoUrl)) {
            tmLinkShare.setThumb(logoUrl);
        }
        // The link is the server base URL plus a fixed share page path, handed to TMShareUtil
        // together with the title and description.
        tmLinkShare.setUrl(TMServerConfig.BASE_URL + "/public/html/share/index.html ");
        TMShareUtil.getInstance(getActivity()).shareLink(tmLinkShare);

    }
    /**
     * 清除缓存
     */
    private void clearCache() {
        // Clears the cache, then starts a new size computation on a worker thread, so the label is
        // refreshed once that thread posts its result.
        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    @Override
    protected void initTheme() {
        // Draws the sign-in button as a rounded rectangle outline: 13dp corners (39px at density
        // 3), a 1px stroke and text in the day theme color. The three switches get the same color
        // through setSwitchColor.
        super.initTheme();
        signInTv.setTextColor(themeColor);
        GradientDrawable gd = new GradientDrawable();
        float density = getResources().getDisplayMetrics().density;
        gd.setCornerRadius(13 * density);
        gd.setStroke(1, themeColor);
        gd.setShape(GradientDrawable.RECTANGLE);
        signInTv.setBackground(gd);
        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);
    }

    /**
     * Runs on the main thread for ModifyMemberSuccessEvent and is also called directly with null.
     * With a member code, it shows the name and avatar, starts the counts and sign-in requests,
     * and then either only refreshes the points area or refetches the member record. Without one,
     * it resets the section to the login prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        TMUser = TMSharedPUtil.getTMUser(getActivity());
        if (TMUser != null && !TextUtils.isEmpty(TMUser.getMember_code())) {
            // The nickname is shown when present; otherwise the member name.
            loginBtn.setText(TextUtils.isEmpty(TMUser.getMember_nickname()) ? TMUser.getMember_name() : TMUser.getMember_nickname());
            logined_ll.setVisibility(View.VISIBLE);
            Log.d(TAG, "showMemberInfo: " + TMUser.getHead_pic());
            if (!TextUtils.isEmpty(TMUser.getHead_pic())) {
                Log.d(TAG, "showMemberInfo11: " + TMUser.getHead_pic());
                // An avatar path containing "http" anywhere is loaded as given; any other path is
                // treated as relative and prefixed with BASE_URL. An empty path leaves the avatar
                // view showing its previous image.
                if (TMUser.getHead_pic().indexOf("http") != -1) {
                    Log.d(TAG, "showMemberInfo12: " + TMUser.getHead_pic());
                    Glide.with(getActivity()).load(TMUser.getHead_pic()).into(avatarIv);
                } else {
                    Log.d(TAG, "showMemberInfo13: " + TMUser.getHead_pic());
                    Glide.with(getActivity()).load(TMServerConfig.BASE_URL + TMUser.getHead_pic()).into(avatarIv);
                }
            }
            requestStarAndFootprint();
            requestMemberPointSign();
            // An event that asks for new member data only toggles the points area from the
            // MemberInfo already stored. A null event, or one that does not ask, fetches the
            // member record again.
            if (event != null && event.isGetMemberNewMessage()) {
                refreshPoint();
            } else {
                TMEncryptBean tmEncryptBean = new TMEncryptBean();
                TMLoginedUserAjaxModel ajaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
                // The answer must be JSON with a code field; parsingMessageData then handles codes
                // 200, 501 and the rest. A body without code, or a network error, shows the
                // network error toast instead.
                ajaxModel.getMemberInfoNew(TMUser.getMember_code(), new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "onNext: " + response);
                        Gson gson = new Gson();
                        JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                        if (loginMessage != null && loginMessage.has("code")) {
                            parsingMessageData(loginMessage);
                        } else {
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {

                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }
                });
            }
            // The listeners are replaced on every call. Logged in, the name and avatar open
            // personal data; logged out, they open the login screen, so the click target always
            // follows the latest state.
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    personalData();
                }
            });

            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    personalData();
                }
            });
        } else {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    login();
                }
            });
            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    login();
                }
            });
            // The logged-out state resets the name text, hides the favourites and history block,
            // and puts back the default avatar image.
            loginBtn.setText("注册/登录");
            logined_ll.setVisibility(View.GONE);
            avatarIv.setImageResource(R.drawable.head_default);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent event) {
        // Posted by parsingMessageData after a successful member record, so the points area
        // follows the freshly stored MemberInfo.
        refreshPoint();
    }

    private void requestStarAndFootprint() {
        // Shows the favourites and history counts. The text changes only when data holds both
        // starNum and footprintNum, whatever the code value. Errors and cancels leave the previous
        // counts on screen.
        if (TMUser != null){
            TMEncryptBean tmEncryptBean = new TMEncryptBean();
            TMLoginedUserAjaxModel ajaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
            ajaxModel.getStarAndFoot(TMUser.getMember_code(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject message = gson.fromJson(response, JsonObject.class);
                    if(message != null && message.has("code") && message.has("data")){
                        JsonObject dataObj = message.get("data").getAsJsonObject();
                        if(dataObj.has("starNum") && dataObj.has("footprintNum")) {
                            logined_collect.setText(dataObj.get("starNum").getAsInt() + " 收藏");
                            logined_history.setText(dataObj.get("footprintNum").getAsInt() + " 历史");
                        }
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

    private void requestMemberPointSign() {
        if (TMUser != null){
            TMEncryptBean tmEncryptBean = new TMEncryptBean();
            TMLoginedUserAjaxModel ajaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
            // Only code 200 with data updates anything. The data is stored in the MemberPointSign
            // singleton and refreshSignIn reads it back from there. The member code is read from
            // storage again rather than from the TMUser field checked above.
            ajaxModel.getMemberPointSign(TMSharedPUtil.getTMUser(getActivity()).getMember_code(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                    if (loginMessage != null && loginMessage.has("code")) {
                        int code = loginMessage.get("code").getAsInt();
                        if (200 == code){
                            if(loginMessage.has("data")){
                                JsonObject dataObj = loginMessage.getAsJsonObject("data");
                                MemberPointSign.getMemberPointSign().setMessage(dataObj);
                                refreshSignIn();
                            }
                        }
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
    /**
     * Defaults for the server switches. onResume restores these exact values before each
     * getConfigs call, so a key missing from a later response falls back to its default instead of
     * keeping an older server value.
     */
    boolean appVerify = false;
    boolean jpush = true;
    boolean autovideo = true;
    boolean wifi = true;
    boolean showBanner = true;
    private boolean shareDownload = true;
    private boolean appInvite = true;
    private boolean useInvite = true;
    private boolean use_newinvite_acinfo = false;
    boolean appBindMobile = false;
    boolean show_android = true;
    boolean is_bind_phine=true;
    /**
     * Unlike the flags above, the two titles are not reset in onResume. Each keeps the last
     * non-empty value the server sent.
     */
    private   String inviteTitle="";
    private   String shareTitle;
    private   void  getConfigs(){
        // The push, Wi-Fi, autoplay and invite rows are hidden before the request so they stay
        // hidden while the answer is pending. showItem brings each one back according to its flag.
        rl_push.setVisibility(View.GONE);
        line_push_tv.setVisibility(View.GONE);
        rlonlyWiFiLoadImg.setVisibility(View.GONE);
        line_onlyWiFiLoadImg_tv.setVisibility(View.GONE);
        rllistVideoAutoPlay .setVisibility(View.GONE);
        line_listVideoAutoPlay_tv.setVisibility(View.GONE);

        rl_invite_award.setVisibility(View.GONE);
        line_invite_award.setVisibility(View.GONE);
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity());
        tmUserAjaxModel.getConfigs( new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (configMessage.has("data")) {
                            JsonObject object = configMessage.getAsJsonObject("data");
                            if (object.has("data")) {
                                JsonArray dataArray = object.getAsJsonArray("data");
                                if (dataArray != null) {
                                    if (dataArray.size() > 0) {
                                        for (int i = 0; i < dataArray.size(); i++) {
                                            // Each entry is an object with string key and value
                                            // fields. A flag changes only when its key matches and
                                            // its value moves it away from the default. For
                                            // example, jpush with any value other than 1 sets
                                            // jpush false, while useInvite and show_android turn
                                            // off only on exactly 0.
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation") && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("0")) {
                                                cantEditInformation = true;
                                            }
                                            // useoldinvite with value 1 is stored in showChannel,
                                            // which personalData passes on under that name.
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("useoldinvite") && (!TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()) &&  dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1"))) {
                                                showChannel = true;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("appVerify") && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                appVerify = true;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("jpush") && (!dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")|| TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()))) {
                                                jpush = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("autovideo") &&( !dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")|| TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()))) {
                                                autovideo = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("wifi") && (!dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")|| TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()))) {
                                                wifi = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("banner") && !dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                showBanner = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("shareDownload") && !dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                shareDownload = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("appInvite") && !dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                appInvite = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("useInvite") && (!TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()) && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("0"))) {
                                                useInvite = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("use_newinvite_acinfo") && (!TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()) && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1"))) {
                                                use_newinvite_acinfo = true;
                                            }
                                            // appBindMobile needs exactly 1 to turn on, and
                                            // is_bind_phine needs exactly 0 to turn off.
                                            // checkNeedBindPhone requires appBindMobile true and
                                            // is_bind_phine still true.
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile") && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                                appBindMobile = true;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("is_bind_phine") && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("0")) {
                                                is_bind_phine = false;
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("show_android") && (!TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString()) && dataArray.get(i).getAsJsonObject().get("value").getAsString().equals("0"))) {
                                                show_android = false;
                                            }
                                            // Titles are taken only when non-empty, so an empty
                                            // value sent by the server keeps the previous title.
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("inviteTitle")&& !TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString())) {
                                                inviteTitle = dataArray.get(i).getAsJsonObject().get("value").getAsString();
                                            }
                                            if (dataArray.get(i).getAsJsonObject().get("key").getAsString().equals("shareTitle")&& !TextUtils.isEmpty(dataArray.get(i).getAsJsonObject().get("value").getAsString())) {
                                                shareTitle = dataArray.get(i).getAsJsonObject().get("value").getAsString();
                                            }
                                        }
                                        // This runs once after all entries are read, so the order of
                                        // the entries does not matter.
                                        checkNeedBindPhone();
                                    }
                                }
                            }
                        }
                        // showItem runs after any code-200 answer, even one without data. Any
                        // other code, or a body without code, goes through onError, which also
                        // calls showItem with the flags as reset in onResume.
                        showItem();
                    } else {
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {

                // A network failure still shows the rows, using the defaults that onResume set, so
                // rows hidden before the request do not stay hidden.
                showItem();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    private void showItem() {
        // The banner is shown unless the server sent banner with a value other than 1.
        if (showBanner) {
            banner.setVisibility(View.VISIBLE);
            // Posted so it runs after layout. The height is a third of the screen width minus
            // 36dp; for example, 1080px wide at density 3 gives (1080 - 108) / 3 = 324px. The cast
            // expects the banner's parent to be a LinearLayout.
            banner.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int width = display.getWidth() - TMDensity.dipToPx(getActivity(), 36);
                    layoutParams.height = width / 3;
                    banner.setLayoutParams(layoutParams);
                }
            });
        } else {
            banner.setVisibility(View.GONE);
        }

        // Each row and its line view are switched together. The invite row below needs both
        // appInvite and useInvite, so value 0 for useInvite hides it even when appInvite is 1.
        if (jpush) {
            rl_push.setVisibility(View.VISIBLE);
            line_push_tv.setVisibility(View.VISIBLE);
        } else {
            rl_push.setVisibility(View.GONE);
            line_push_tv.setVisibility(View.GONE);
        }
        if (autovideo) {
            rllistVideoAutoPlay.setVisibility(View.VISIBLE);
            line_listVideoAutoPlay_tv.setVisibility(View.VISIBLE);
        } else {
            rllistVideoAutoPlay.setVisibility(View.GONE);
            line_listVideoAutoPlay_tv.setVisibility(View.GONE);
        }
        if (wifi) {
            rlonlyWiFiLoadImg.setVisibility(View.VISIBLE);
            line_onlyWiFiLoadImg_tv.setVisibility(View.VISIBLE);
        } else {
            rlonlyWiFiLoadImg.setVisibility(View.GONE);
            line_onlyWiFiLoadImg_tv.setVisibility(View.GONE);
        }
        if (shareDownload) {
            rl_share_dl.setVisibility(View.VISIBLE);
            line_share_dl.setVisibility(View.VISIBLE);
        } else {
            rl_share_dl.setVisibility(View.GONE);
            line_share_dl.setVisibility(View.GONE);
        }
        if (appInvite&&useInvite) {
            rl_invite_award.setVisibility(View.VISIBLE);
            line_invite_award.setVisibility(View.VISIBLE);
        } else {
            rl_invite_award.setVisibility(View.GONE);
            line_invite_award.setVisibility(View.GONE);
        }
        // Titles replace the layout text only when non-empty, so the layout's own strings stay
        // otherwise.
        if (!TextUtils.isEmpty(inviteTitle)) {
            tvInviteTitle.setText(inviteTitle);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            tvShareTitle.setText(shareTitle);
        }
    }


    private void refreshSignIn() {
        MemberPointSign pointSign = MemberPointSign.getMemberPointSign();
        // When isTodayIsSign() returns true, the label shows the prompt text. Otherwise it shows
        // the streak from getSignNum(); for example, 5 gives the text for a five-day streak.
        if (pointSign.isTodayIsSign()) {
            signTv.setText("今天还没签到哦");
        } else {
            signTv.setText("已连续签到" + pointSign.getSignNum() + "天");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that onViewCreated registered, checked first so a fragment
        // that never registered does not trigger an EventBus error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void setSwitchColor(SwitchCompat switchCompat) {
        // The thumb takes the theme color when checked and the fixed color 0xfff1f1f1 otherwise.
        // The empty state set matches every state the checked entry does not.
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                        new int[]{themeColor, 0xfff1f1f1}));
        int transparentThemeColor = themeColor;
        // Java ints are signed, so an opaque color such as 0xFF2196F3 is negative and takes the
        // else branch. Adding 0x4D000000 wraps the alpha byte to 0x4C and keeps the RGB bits,
        // giving 0x4C2196F3. Only a positive value, alpha 0x4E to 0x7F, is reduced instead; for
        // example, 0x7F112233 becomes 0x32112233.
        if (transparentThemeColor > 0x4d000000) {
            transparentThemeColor -= 0x4d000000;
        } else {
            transparentThemeColor += 0x4d000000;
        }
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                        new int[]{transparentThemeColor, 0x4d2f2f2f}));
    }

    /**
     * Gson fills these fields by name from each banner entry in requestAdvList. bannerClick reads
     * form, url and android_info, and the banner gets image.
     */
    private class ImageItem {
        String iosInfo;
        int form;
        String android_info;
        int id;
        int unitName;
        int unitId;
        int status;
        int sort;
        String image;
        String url;
        boolean isLoginSkip;

        String print() {
            String r = "";
            r += "id " + id + "  ";
            r += "image " + image + "  ";
            r += "url" + url + " ";
            return r;
        }

    }


    private int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            result = (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        }
        return result;
    }

    /**
     * Set by parsingMessageData from the member record's mobile field. getConfigs also calls
     * checkNeedBindPhone, so whichever of the two answers arrives last sees both inputs; before
     * the record arrives this keeps its previous value, false at first.
     */
    private boolean noPhone;
    private void parsingMessageData(JsonObject jsonObject) {
        int code = jsonObject.get("code").getAsInt();
        // Code 200 with data stores the record in MemberInfo, checks the phone and posts
        // MemberPointChangeEvent, which this fragment turns into refreshPoint. Code 501 clears the
        // stored user and reloads the page as logged out. Any other code shows the server's msg
        // text.
        if (200 == code) {
            if (jsonObject.has("data")) {
                JsonObject dataObj = jsonObject.getAsJsonObject("data");
                MemberInfo.getInstance().parsingMessage(dataObj);
                if (dataObj != null) {
                    // A JSON null or empty mobile counts as no phone and starts the bind check at
                    // once. A present number clears noPhone, so the config answer's own check does
                    // nothing.
                    if (dataObj.get("mobile").isJsonNull() || TextUtils.isEmpty(dataObj.get("mobile").getAsString())) {
                        noPhone = true;
                        checkNeedBindPhone();
                    } else {
                        noPhone = false;
                    }
                }

                EventBus.getDefault().post(new MemberPointChangeEvent());
            }
        } else if (501 == code) {
            Toast.makeText(getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(getActivity());
            // The posted event makes showMemberInfo reload from the cleared storage, which
            // switches the page to the login prompt.
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        } else {
            Toast.makeText(getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    private void checkNeedBindPhone() {
        // All four must hold: no phone on record, is_bind_phine not turned off by 0, appBindMobile
        // turned on by 1, and LoginStateUtil reporting NO. Only then is the stored user cleared
        // through logout.
        if (noPhone && is_bind_phine && appBindMobile && LoginStateUtil.getInstance().getCurrentState() == LoginStateUtil.IS_LOGIN_STATE.NO) {
           logout();
        }
    }

    private void refreshPoint() {
        // Reads the point config that parsingMessageData stored in MemberInfo. The points area is
        // shown only when signing is switched on there.
        if (MemberInfo.getInstance().getPointConfig().isSignSwitch()) {
            mContentView.findViewById(R.id.point_new_ll).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.point_new_ll).setVisibility(View.GONE);
        }
    }

    private void requestBackground() {
            TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity());
            tmUserAjaxModel.getBackground(new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject message = gson.fromJson(response, JsonObject.class);
                    // A BackGroupPic starting with "http" is loaded as given; any other value is
                    // prefixed with BASE_URL. A missing key, an error or a cancel leaves the
                    // background image as it was.
                    if (message != null && message.has("data")) {
                        JsonObject dataObj = message.get("data").getAsJsonObject();
                        if (dataObj.has("BackGroupPic")) {
                            String urlStr= dataObj.get("BackGroupPic").getAsString();
                            String url=null;
                            if(urlStr!=null) {
                                if (urlStr.startsWith("http")) {
                                    url = urlStr;
                                } else {
                                    url = TMServerConfig.BASE_URL + urlStr;
                                }
                                Glide.with(getActivity())
                                        .load(url)
                                        .into(background);
                            }
                        }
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
    private void requestAdvList() {
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity());
        tmUserAjaxModel.getAdvList( new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject message = gson.fromJson(response, JsonObject.class);
                // Each answer with data replaces both lists, then installs the loader and click
                // listener again and restarts the banner with the new urls. An answer without data
                // leaves the old banner running.
                if (message != null && message.has("data")) {
                    JsonArray data = message.get("data").getAsJsonArray();
                    imageItems.clear();
                    urls.clear();
                    for (int i = 0; i < data.size(); i++) {
                        JsonObject jsonObject = data.get(i).getAsJsonObject();
                        Gson gson1 = new Gson();
                        ImageItem imageItem = gson1.fromJson(jsonObject, ImageItem.class);
                        imageItems.add(imageItem);
                        urls.add(imageItem.image);
                    }

                    banner.setImageLoader(new ImageLoaderInterface() {
                        @Override
                        public void displayImage(Context context, Object path, View imageView) {
                            RequestOptions imageOptions = new RequestOptions()
                                    .placeholder(R.drawable.banner)
                                    .error(R.drawable.banner)
                                    .transform(new GlideRoundTransform(context, 10));
                            // Paths may be a drawable resource id or a URL string. Both get the
                            // banner drawable as placeholder and error image and a
                            // GlideRoundTransform with argument 10.
                            if (path instanceof Integer) {
                                Glide.with(context).load(((Integer) path).intValue()).apply(imageOptions).into((ImageView) imageView);
                            } else {
                                Glide.with(context).load((String) path).apply(imageOptions).into((ImageView) imageView);
                            }
                        }

                        @Override
                        public View createImageView(Context context, Object path) {
                            return null;
                        }
                    });
                    banner.setImages(urls);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            bannerClick(position);
                        }
                    });
                    banner.start();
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

    private void bannerClick(int position) {
        // The position is checked against imageItems before use. form 0 needs a url starting with
        // "http"; form 1 opens the package-scoped find.normal action with android_info as its url.
        // Any other form does nothing.
        if (position < imageItems.size()) {
            ImageItem imageItem = imageItems.get(position);
            if (imageItem.form == 0 && imageItem.url != null && imageItem.url.startsWith("http")) {
                Intent intent = new Intent(getActivity(), UserCenterAdvActivity.class);
                intent.putExtra("launchAdvertisingLinksAndroid", imageItem.url);
                intent.putExtra("launchAdvertisingTitleAndroid", " ");
                String isNewJS = getValueByName(imageItem.url, "isNewJS");
                String isnewjs = getValueByName(imageItem.url, "isnewjs");
                // A url whose query has isNewJS=1 or isnewjs=1 goes to gotoNewJS. Otherwise
                // UserCenterAdvActivity opens with the url and a one-space title.
                if ("1".equals(isNewJS) || "1".equals(isnewjs)) {
                    gotoNewJS(imageItem.url);
                } else {
                    startActivity(intent);
                }
            } else if (imageItem.form == 1) {
                String action = getActivity().getPackageName() + ".find.normal";
                Intent pushIntent = new Intent(action);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("model_name", "");
                bundle.putString("url", imageItem.android_info);
                pushIntent.putExtras(bundle);
                startActivity(pushIntent);
            }
        }
    }
    /**
     * Matching is by substring and case sensitive. For "a?x=2&isNewJS=1", the query splits into
     * x=2 and isNewJS=1; the second contains isNewJS, and removing "isNewJS=" leaves "1". Without
     * a "?", indexOf gives -1 and the whole string is split. No match returns the empty string.
     */
    public static String getValueByName(String url, String name ) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }
    private void gotoNewJS(String urlStr) {
        // Starts the same package-scoped action as form-1 banners, but passes a fragment class
        // name as url and a JSON param holding the page url. tmHideNavgation 1 is added only when
        // the url contains the fixed marker string.
        String action = getActivity().getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", urlStr);
        if (urlStr.contains("tenma02xsdwmjs_woryx")) {
            jsonObject.addProperty("tmHideNavgation", 1);
        }
        bundle.putString("param", gson.toJson(jsonObject));
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        getActivity().startActivity(pushIntent);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every config flag goes back to its field default before getConfigs, so each resume
        // reflects only the latest server answer. This runs after onViewCreated has bound the
        // views that getConfigs hides.
        cantEditInformation = false;
        showChannel = false;
        appVerify = false;
        jpush = true;
        autovideo = true;
        wifi = true;
        showBanner = true;
        shareDownload = true;
        appBindMobile = false;
        is_bind_phine = true;
        appInvite = true;
        useInvite = true;
        use_newinvite_acinfo = false;
        show_android = true;
        getConfigs();
    }

    private View mContentView;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cacheSizeTv.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPushStateEvent(RefreshPushStateEvent refreshPushStateEvent) {
        TMLog.i(TAG, "refreshPushStateEvent: ");
        // Same check as the initial state, but this listener is already attached. So a change
        // fires it, saves the preference and calls the vendor push API; a true result implies
        // notifications are enabled, so no dialog appears.
        pushSw.setChecked(AndroidUtils.isNotificationEnabled(getActivity()) && TMSharedPUtil.getTMPush(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks the system notification state when the settings screen started with request
        // code 291 returns. Through the switch listener, this saves the preference and resends the
        // vendor push command if the state changed.
        if (requestCode == 291) {
            pushSw.setChecked(AndroidUtils.isNotificationEnabled(getActivity()) && TMSharedPUtil.getTMPush(getActivity()));
        }
    }
}
