/*
 * Shows the user-center screen: it switches between logged-out and logged-in panels, saves three
 * setting switches, shows and clears the cache size, and starts phone or third-party login.
 * `showMemberInfo` is the hub: it reads the saved user, redraws the panels, and, when called
 * without a member-change event, fetches member data from the server. `parsingMessageData` stores
 * a successful reply in `MemberInfo` and posts `MemberPointChangeEvent`, which reaches
 * `showMemberPointInfo` and `refreshPoint`. Logout and an expired-session reply clear the user and
 * post `ModifyMemberSuccessEvent`, which comes back into `showMemberInfo` through EventBus. Two
 * main-thread Handlers bring results from other threads back to the views: the cache size and the
 * third-party login map. The fields `themeColor` and `nightThemeColor` are parsed in
 * `onViewCreated` and later read by `initTheme`, the switch tinting and the font-size picker.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserCenterNewFragment extends TMFragment implements View.OnClickListener {

    /**
     * Log tag for the member-info and third-party login traces; its text differs from the class
     * name, so filter logs on this value.
     */
    private static final String TAG = "UserCenterFragment";

    TextView fontSizeTv, cacheSizeTv, versionNameTv,aboutusrltext;
    LinearLayout loginBtn,one_login,one_logined;
    ImageView mobile_login;
    LinearLayout no_login_collect,no_login_history,logined_collect;
    ImageView avatarIv;
    TextView nickNameTv;
    SwitchCompat pushSw, onlyWiFiLoadImg, nightSw,listVideoAutoPlay;
    RelativeLayout activityRl, fontSizeRl, clearCacheRl, aboutUsRl,about_us_rl_new,about_us_rl_new_baoliao;
    RelativeLayout logoutRl, personalDataRl, backRl, toolsRl,weidu_new;

    private RelativeLayout logined_history;
    ImageView weichatThirhLogin,qqThirhLogin,weiboThirhLogin;
    //字体大小
    private List<String> fontSize;
    /**
     * Built on the first call to initFontSizePickerView and reused after that, so its colours stay
     * those of the theme mode in force at that first build.
     */
    private OptionsPickerView fontSizePickerView;
    /**
     * Reloaded from shared preferences on every showMemberInfo call; a null value or an empty
     * member code counts as logged out.
     */
    private TMUser tmUser;
    /**
     * Set in onActivityCreated so that setUserVisibleHint does not redraw the member panels before
     * the views have been looked up in onViewCreated.
     */
    private boolean isActivityCreated = false;
    /**
     * Root view kept from onViewCreated; initTheme and refreshPoint look up their views through
     * it, so they must not run before onViewCreated.
     */
    View mContentView;

    /**
     * Parsed ARGB colour ints from the saved theme strings; the day colour is used when
     * TMThemeManager is in DAY mode, otherwise the night colour.
     */
    private int themeColor, nightThemeColor;


    /**
     * Puts the given bundle, which may be null, as the arguments of a new UserCenterFragment and
     * returns it.
     */
    public static Fragment newInstance(Bundle bundle){
        Fragment  fragment = new UserCenterFragment() ;
        fragment.setArguments(bundle);
        return fragment ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it.
        View view = inflater.inflate(R.layout.fragment_user_center_new, container, false);
        initView(view);
        return view;
    }

    /**
     * Runs inside onCreateView, before onViewCreated, and only sets up the title bar text and
     * colour.
     */
    private void initView(View view) {
        Bundle arguments = getArguments();
        // A missing bundle or title leaves the layout's own title text in place.
        String title = arguments != null ? arguments.getString("title") : null;
        if(!TextUtils.isEmpty(title)){
            ((TextView)view.findViewById(R.id.p_title_tv)).setText(title);
        }
        // The saved title colour is applied even when no title was passed; Color.parseColor throws
        // IllegalArgumentException if the saved string is not a colour.
        TextView tvTitle = (TextView) view.findViewById(R.id.p_title_tv);
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }

    }

    /**
     * Looks up every view, restores switch states, wires click handlers, then fills the member
     * panels and the cache size; all click wiring depends on the views found here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The isRegistered check avoids a second registration when the view is recreated while the
        // fragment instance, and its registration until onDestroy, still exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Both colours are parsed here and not in onCreateView, so the theme hooks and the picker
        // can only use them after this point.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));


        mContentView = view;
        backRl = view.findViewById(R.id.back_rl);
        // The back row is hidden by default and shown only when the arguments set the
        // show-back-button flag to true; with no bundle it stays hidden.
        backRl.setVisibility(View.GONE);
        Bundle bundle = getArguments() ;
        if(null != bundle){
            boolean showBackButton = bundle.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON) ;
            if(showBackButton){
                backRl.setVisibility(View.VISIBLE);
            }

        }


        no_login_collect = view.findViewById(R.id.no_login_collect);
        no_login_history = view.findViewById(R.id.no_login_history);

        logined_collect = view.findViewById(R.id.logined_collect);
        logined_history = view.findViewById(R.id.logined_history);
        about_us_rl_new=view.findViewById(R.id.about_us_rl_new);
        //一键登录渲染页
        one_login = view.findViewById(R.id.one_login);
        one_logined = view.findViewById(R.id.one_logined);
        loginBtn = view.findViewById(R.id.login_btn);
        mobile_login = view.findViewById(R.id.mobile_login);

        personalDataRl = view.findViewById(R.id.personal_data_rl);
        logoutRl = view.findViewById(R.id.logout_rl);


        nickNameTv = view.findViewById(R.id.nick_name_tv);
        avatarIv = view.findViewById(R.id.avatar_iv);


        toolsRl = view.findViewById(R.id.tools_rl);
        activityRl = view.findViewById(R.id.activity_rl);
        fontSizeTv = view.findViewById(R.id.font_size_tv);
        fontSizeRl = view.findViewById(R.id.font_size_rl);
        clearCacheRl = view.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = view.findViewById(R.id.cache_size_tv);
        versionNameTv = view.findViewById(R.id.version_name_tv);
        aboutUsRl = view.findViewById(R.id.about_us_rl);
        aboutusrltext=view.findViewById(R.id.about_us_rl_text);

        pushSw = view.findViewById(R.id.push_sw);
        onlyWiFiLoadImg = view.findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay = view.findViewById(R.id.listVideoAutoPlay);

         weichatThirhLogin = view.findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = view.findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = view.findViewById(R.id.weiboThirhLogin);
        weidu_new=view.findViewById(R.id.weidu_new);
        about_us_rl_new_baoliao=view.findViewById(R.id.about_us_rl_new_baoliao);


        // Picker labels come from a string array; initFontSizePickerView maps its first three
        // positions to point sizes, so this array's order matters.
        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));


        // The switches are set from preferences before their listeners are attached, so restoring
        // the state does not write the same values back.
        pushSw.setChecked(TMSharedPUtil.getTMPush(getActivity()));
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(getActivity()));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(getActivity()));

        // Each toggle is saved at once; nothing else in this class reads these settings back.
        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMPush(getActivity(), isChecked);
            }
        });


        onlyWiFiLoadImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMOnlyWiFiLoad(getActivity(), isChecked);
            }
        });

        listVideoAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMListVideoAutoPlay(getActivity(), isChecked);
            }
        });

        // A null event makes showMemberInfo take the server-fetch path when a user is logged in.
        showMemberInfo(null);

        // Starts a background size calculation; the label updates later through mHandler.
        showCacheSize();

        // throttleFirst lets only the first click in each one-second window through, so a burst of
        // taps clears the cache once; the same one-second throttle guards every RxView click
        // below.
        RxView.clicks(clearCacheRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                clearCache();
            }
        });

        // The text button and the phone icon both open the same validation-code login screen.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                login();
            }
        });

        RxView.clicks(mobile_login).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                login();
            }
        });


        // LoginUtil.Login gets type 2 from the WeChat icon, 1 from QQ and 3 from Weibo;
        // thirdTMLoginUtilCancel adds an openid only for type 2.
        RxView.clicks(weichatThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdLoginNew(2);
            }
        });
        RxView.clicks(qqThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdLoginNew(1);
            }
        });
        RxView.clicks(weiboThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                thirdLoginNew(3);
            }
        });


        RxView.clicks(logoutRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                logout();
            }
        });

        RxView.clicks(about_us_rl_new).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goToPcAboutActivity();
            }
        });

        // In the logged-out panel, history and collection only show a "please log in first" toast;
        // the logged-in panel has separate views that open the real screens.
        RxView.clicks(no_login_history).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
            }
        });

        RxView.clicks(no_login_collect).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
            }
        });

        RxView.clicks(logined_history).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goToPcUserHistoryActivity();
            }
        });
        RxView.clicks(logined_collect).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goToUserCollectionActivity();
            }
        });
        RxView.clicks(weidu_new).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goToPcWeiduNewActivity();
            }
        });

        RxView.clicks(about_us_rl_new_baoliao).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                goToPcUserThreeFragmentActivity();
            }
        });
    }

    /**
     * The day or night mode is set from preferences on every start, before onThemeChanged, so a
     * change made on another screen applies when this fragment returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(isAdded()){
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ?
                    TMThemeManager.ThemeMode.NIGHT :
                    TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }
    }



    /**
     * The login result arrives in a listener; onComplete hands the returned map to the view code
     * through the thirdhashMap field and a what = 0 message to thirdMHandler.
     */
    private void thirdLoginNew(int type){

        LoginUtil.Login(type, getActivity(), new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, HashMap<String, Object> hashMap) {
                // The map is stored before the message is sent, so handleMessage reads this
                // login's data; a later login overwrites it.
                thirdhashMap = hashMap ;
                Message message = new Message();
                message.what = 0;
                thirdMHandler.sendMessage(message);

            }

            @Override
            public void onError(int type, String throwable) {
                // Errors only show a short failure toast, and cancellation does nothing, so
                // neither changes the saved user.
                Toast.makeText(getActivity(),"登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int type) {

            }
        });
    }



    /**
     * Written by the login listener and read by thirdMHandler; it holds only the latest
     * third-party result.
     */
    private HashMap<String,Object> thirdhashMap ;
    /**
     * A Handler made with no Looper argument binds to the thread that constructs the fragment, so
     * thirdTMLoginUtilCancel runs there and not on the thread that called onComplete.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
            }
        }
    };

    /**
     * Besides showing and hiding the fragment in a pager, this refreshes the member panels each
     * time it becomes visible, once the activity exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isActivityCreated) {
            showMemberInfo(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    /**
     * Called directly with null from onViewCreated, setUserVisibleHint and a successful
     * third-party login, and by EventBus on the main thread for each ModifyMemberSuccessEvent,
     * including those posted by logout and by a 501 reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        // 判断用户登录信息
        tmUser = TMSharedPUtil.getTMUser(getActivity());
        // Logged out: the login panel and default avatar are shown and the logout row is hidden;
        // no request is made.
        if (tmUser == null || TextUtils.isEmpty(tmUser.getMember_code())) {
            one_logined.setVisibility(View.GONE);
            one_login.setVisibility(View.VISIBLE);
            avatarIv.setImageResource(R.drawable.uc_ic_setting_default_avatar);
            logoutRl.setVisibility(View.GONE);

        } else {
            one_logined.setVisibility(View.VISIBLE);
            // The nickname is preferred, and the member name is used only when the nickname is
            // empty.
            nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_nickname()) ? tmUser.getMember_name() : tmUser.getMember_nickname());
            one_login.setVisibility(View.GONE);
            logoutRl.setVisibility(View.VISIBLE);
            // The personal-data click is wired only on the logged-in path, and again on every
            // refresh that reaches this branch.
            RxView.clicks(personalDataRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    personalData();
                }
            });
            Log.d(TAG, "showMemberInfo: "+tmUser.getHead_pic());
            if(!TextUtils.isEmpty(tmUser.getHead_pic())){
                Log.d(TAG, "showMemberInfo11: "+tmUser.getHead_pic());
                // Any head_pic containing "http" anywhere is loaded as is; otherwise it is treated
                // as a server path, so "/upload/a.jpg" becomes BASE_URL + "/upload/a.jpg". An
                // empty value leaves the avatar as it was.
                if(tmUser.getHead_pic().indexOf("http") != -1){
                    Log.d(TAG, "showMemberInfo12: "+tmUser.getHead_pic());
                    Glide.with(getActivity()).load(tmUser.getHead_pic()).into(avatarIv);
                }else{
                    Log.d(TAG, "showMemberInfo13: "+tmUser.getHead_pic());
                    Glide.with(getActivity()).load(TMServerConfig.BASE_URL + tmUser.getHead_pic()).into(avatarIv);
                }
            }

            //收到会员变更消息
            if ((null != event) && event.isGetMemberNewMessage()) {
                // A change event that reports a new member message redraws the points from the
                // cached MemberInfo and skips the network request.
                refreshPoint();
            } else {
                // Every other call, including every null event, asks the server for the member
                // code's info with a fresh encrypted header.
                TMEncryptBean tmEncryptBean = new TMEncryptBean();
                TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
                tMUserAjaxModel.getMemberInfoNew(tmUser.getMember_code(), new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "onNext: "+response);
                        Gson gson = new Gson() ;
                        JsonObject loginMessage = gson.fromJson(response,JsonObject.class) ;
                        // A reply that does not parse to an object or has no "code" field gets the
                        // same network-error toast as a failed request.
                        if(null != loginMessage && loginMessage.has("code")){
                            parsingMessageData(loginMessage);
                        }else {
                            Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
                        }

                    }
                    @Override
                    public void onError(Object tag, Throwable e) {
                        Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }
                });


            }
        }
    }

    /**
     * Fired by parsingMessageData after MemberInfo is updated, and by any other poster of
     * MemberPointChangeEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberPointInfo(MemberPointChangeEvent event) {
        refreshPoint();
    }

    // 退出登录
    private void logout() {
        // Clearing the saved user first means the event posted next makes showMemberInfo find no
        // user and show the logged-out panel.
        TMSharedPUtil.clearTMUser(getActivity());
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    // 去登录
    private void login() {
        // Both login buttons open this activity; the logged-in panel is redrawn later through
        // setUserVisibleHint or a posted member event, not by a return value.
        Intent intent = new Intent(getActivity(), LoginByValidateCodeActivity.class);
        startActivity(intent);
    }

    // 关于我们
    private void aboutUs() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    private void goToPcAboutActivity() {
        Intent intent = new Intent(getActivity(), PcAboutActivity.class);
        startActivity(intent);
    }

    private void goToPcWeiduNewActivity() {
        Intent intent = new Intent(getActivity(), PcWeiduNewActivity.class);
        startActivity(intent);
    }

    private void goToPcUserHistoryActivity() {
        Intent intent = new Intent(getActivity(), PcUserHistoryActivity.class);
        startActivity(intent);
    }

    private void goToUserCollectionActivity() {
        Intent intent = new Intent(getActivity(), UserCollectionActivity.class);
        startActivity(intent);
    }

    // 个人资料
    private void personalData() {
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        startActivity(intent);
    }

    private void goToPcUserThreeFragmentActivity() {
        Intent intent = new Intent(getActivity(), PcUserThreeFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the font-size picker; the listener saves a point size, not the picked text.
     */
    private void initFontSizePickerView() {
        // The picker is built once, so later theme-mode changes do not recolour it.
        if (fontSizePickerView == null) {
            //条件选择器初始化
            fontSizePickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // The label shows the chosen array text, while preferences get a point size:
                    // position 0 saves 16, 1 saves 14, 2 saves 18, and any other position keeps
                    // the default 16.
                    fontSizeTv.setText(fontSize.get(options1));
                    int fontSize = 16 ;
                    if(options1 == 0){
                        fontSize = 16 ;
                    }else if(options1 == 1){
                        fontSize = 14 ;
                    }else if(options1 == 2){
                        fontSize = 18 ;
                    }
                    TMSharedPUtil.saveTMFontSize(getActivity(),fontSize);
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
            // The list is set only at build time, so the picker keeps the labels loaded in
            // onViewCreated.
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    /**
     * Clears the cache on the click thread, then starts a new background count so the label shows
     * the new size.
     */
    private void clearCache() {
        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    /**
     * Bound to the constructing thread's looper like thirdMHandler; message what = 0 carries the
     * size string for the cache label.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cacheSizeTv.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread; if getTotalCacheSize throws, the exception is swallowed and
     * the label keeps its old text.
     */
    private void showCacheSize() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The size is already formatted as a string by TMCacheManager and is passed
                    // through unchanged in message.obj.
                    String cacheSize = TMCacheManager.getTotalCacheSize(getActivity());
                    Message message = new Message();
                    message.what = 0;
                    message.obj = cacheSize;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        }.start();
    }


    /**
     * 第三方登录
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {
        // Builds the third-party login request from the map LoginUtil returned and sends it to the
        // user server.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject codeJson = new JsonObject();
        // The map must hold a String under uid, member_name and head_pic, and Integers under type
        // and sex; a value of the wrong class fails the cast, and a missing type fails when it is
        // unboxed for the type 2 check.
        codeJson.addProperty("uid", (String)hashMap.get("uid"));
        codeJson.addProperty("type", (Integer)hashMap.get("type"));
        codeJson.addProperty("member_nickname", (String)hashMap.get("member_name"));
        // openid is sent only for type 2, the type passed by the WeChat icon.
        if((Integer)hashMap.get("type") == 2){
            codeJson.addProperty("openid", (String)hashMap.get("openid"));
        }
        codeJson.addProperty("head_pic", (String)hashMap.get("head_pic"));
        codeJson.addProperty("sex", (Integer)hashMap.get("sex"));
        // The site code and channel source are added from local config, not from the login map.
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(getActivity()).getSiteCode());
        codeJson.addProperty("channel_sources", TMUCConstant.CANNEL_SROUCE);
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());

        // The request body is the JSON text; the same text is passed on to BindMobileNewActivity
        // if the server asks for a phone binding.
        tMUserAjaxModel.thirdLogin(codeJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: "+response);
                Gson gson = new Gson() ;
                JsonObject thirdLoginAll = gson.fromJson(response,JsonObject.class) ;
                // Code 200 logs in, 510 asks for a phone binding, and any other code shows the
                // server's msg; a reply with no code counts as a network error.
                if(null != thirdLoginAll && thirdLoginAll.has("code")){
                    int code = thirdLoginAll.get("code").getAsInt() ;
                    if(200 == code){
                        if(thirdLoginAll.has("data")) {
                            JsonObject dataObj = thirdLoginAll.getAsJsonObject("data");
                            if(null != dataObj && dataObj.has("member_info")){
                                JsonObject memberInfoObj = dataObj.getAsJsonObject("member_info") ;
                                TMUser tMUser = gson.fromJson(memberInfoObj.toString(),TMUser.class) ;
                                // The user is saved only when data has both member_info and token;
                                // appname is optional, and a 200 reply without these fields
                                // changes nothing and shows nothing.
                                if(dataObj.has("token") && null != tMUser){
                                    if(dataObj.has("appname")){
                                        String app_name = dataObj.get("appname").getAsString();
                                        tMUser.setAppName(app_name);
                                    }
                                    String token = dataObj.get("token").getAsString();
                                    tMUser.setToken(token);
                                    TMSharedPUtil.saveTMUser(getActivity(),tMUser);
                                    showMemberInfo(null);
                                }
                            }
                        }

                    }else if(code == 510){
                        // For 510 no user is saved here; the binding screen gets the original
                        // request JSON under the key "data".
                        Intent intent = new Intent(getActivity(), BindMobileNewActivity.class);
                        intent.putExtra("data",codeJson.toString());
                        startActivity(intent);
                    }else {
                        // This assumes the reply carries a "msg" string; the toast shows it as is.
                        Toast.makeText(getActivity(),thirdLoginAll.get("msg").getAsString(),Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(getActivity(),"请求取消",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Colours the title bar, sizes the status-bar spacer, rounds the login button and tints the
     * switches; it reads mContentView and themeColor, so it needs onViewCreated to have run.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        // The title bar follows the current theme mode, while the login button background and the
        // switch tints below always use the day themeColor.
        View personal_data_title = mContentView.findViewById(R.id.personal_data_title);
        personal_data_title.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor);

        // The spacer is set to the system status-bar height so the content starts below it.
        View statusView = mContentView.findViewById(R.id.base_status_ll_view);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusView.setLayoutParams(layoutParams);

        GradientDrawable drawable = new GradientDrawable();//创建drawable
        // The 18 dp radius is turned into pixels with the screen density, so a density of 3.0
        // gives 54 px.
        drawable.setCornerRadius(18 * getResources().getDisplayMetrics().density);
        drawable.setColor(themeColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        loginBtn.setBackground(drawable);

        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy and not onDestroyView keeps events coming while only the view
        // is torn down; each handler then uses the view fields of the last created view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        view.getId();
    }



    /**
     * 设置switch颜色
     */
    private void setSwitchColor(SwitchCompat switchCompat) {
        // ColorStateList takes the first matching state set, so the checked entry comes before the
        // empty set, which matches every state: checked thumbs get themeColor, all others an
        // opaque light grey.
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{}
                                },
                        new int[]
                                {
                                        themeColor, 0xFFF1F1F1
                                }
                )
        );

        // The track colour is themeColor with its alpha byte shifted by 0x4D, using signed int
        // arithmetic.
        int transparentThemeColor = themeColor;
        // Colours with alpha 0x80 or more are negative ints and take the else branch, so
        // 0xFF3F51B5 plus 0x4D000000 wraps to 0x4C3F51B5; a positive colour such as 0x7F3F51B5
        // takes this branch and becomes 0x323F51B5.
        if (transparentThemeColor > 0x4D000000) {
            transparentThemeColor -= 0x4D000000;
        } else {
            transparentThemeColor += 0x4D000000;
        }

        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{}
                                },
                        new int[]
                                {
                                        transparentThemeColor, 0x4D2F2F2F
                                }
                )
        );
    }

    /**
     * Returns the status-bar height in pixels, falling back to 20 dp when the platform dimension
     * cannot be read.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            // The platform "status_bar_height" dimen is looked up by name; an id of 0 means it was
            // not found.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback also covers a lookup that threw; with a density of 2.75 it gives ceil(55.0)
        // = 55 px.
        if (result == 0) {
            result = (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        }
        return result;
    }
    /**
     * Handles the member-info reply; the caller has already checked that a "code" field exists.
     */
    private void parsingMessageData(JsonObject message){
        int code = message.get("code").getAsInt() ;
        if(200 == code){
            if(message.has("data")) {
                JsonObject dataObj = message.getAsJsonObject("data");
                // The data object is stored in the MemberInfo singleton before the event is
                // posted, so refreshPoint reads the new points and sign-in config.
                MemberInfo.getInstance().parsingMessage(dataObj);

                EventBus.getDefault().post(new MemberPointChangeEvent());
            }
        }else if(501 == code){
            // Code 501 is treated as an expired session: the user is cleared and the posted event
            // returns showMemberInfo to the logged-out panel.
            Toast.makeText(getActivity(),"用户信息过期，请重新登录",Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(getActivity());
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        }else{
            // Any other code shows the server's msg text, which must be present as a string.
            Toast.makeText(getActivity(),message.get("msg").getAsString(),Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Redraws the points and the sign-in entry from the MemberInfo singleton, without a network
     * request.
     */
    private void refreshPoint(){

        // Points are shown as the decimal text of MemberInfo's getPoint value.
        TextView textView =  mContentView.findViewById(R.id.uc_point);
        textView.setText(String.valueOf(MemberInfo.getInstance().getPoint()));


        // The sign-in row appears and opens MemberSignInActivity only while the point config's
        // sign switch is on.
        if(MemberInfo.getInstance().getPointConfig().isSignSwitch()){
            mContentView.findViewById(R.id.sign_in_ll).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.sign_in_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    startActivity(new Intent(getActivity(), MemberSignInActivity.class));
                }
            });
        }else {
            // INVISIBLE keeps the row's space in the layout, and removing the listener stops a
            // hidden row from starting sign-in.
            mContentView.findViewById(R.id.sign_in_ll).setVisibility(View.INVISIBLE);
            mContentView.findViewById(R.id.sign_in_ll).setOnClickListener(null);
        }
    }
}
