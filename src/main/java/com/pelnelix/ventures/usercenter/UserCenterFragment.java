/*
 * Builds the member-center screen. It shows whether a user is stored and lets them log in by code
 * or through a third-party provider, log out, pick a font size, toggle push and night mode, clear
 * the cache and open the about page. onViewCreated binds the views, restores the saved settings,
 * draws the header once through showMemberInfo and wires throttled click streams. showMemberInfo
 * is also an EventBus subscriber, so every ModifyMemberSuccessEvent, including those posted by
 * logout and third-party login here, redraws the header from stored data. The cache size is read
 * on a worker thread and handed to mHandler, and third-party results pass through thirdhashMap and
 * thirdMHandler before the server call.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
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

public class UserCenterFragment extends TMFragment implements View.OnClickListener {
    private static final String TAG = "UserCenterFragment";
    private RelativeLayout backRl;
    private Button loginBtn;
    private int aaa=1;
    private RelativeLayout logoutRl, personalDataRl, toolsRl, fontSizeRl, clearCacheRl, aboutUsRl, activityRl;
    private TextView nickNameTv, fontSizeTv, cacheSizeTv, versionNameTv,aboutusrltext;
    private Button weiboThirhLogin, weichatThirhLogin, qqThirhLogin;
    private ImageView avatarIv;
    /**
     * Built on the first font-size tap and reused after that, so its colours reflect the theme
     * mode at the moment it was first built.
     */
    private OptionsPickerView fontSizePickerView;
    /**
     * Labels from R.array.font_size. Index 0, 1 and 2 stand for the stored sizes 16, 14 and 18,
     * and both onViewCreated and the picker callback depend on that order.
     */
    private List<String> fontSize;
    /**
     * Refreshed from preferences on every showMemberInfo call and never taken from the event
     * itself.
     */
    private TMUser tmUser;
    private Switch pushSw, nightSw;
    private View mContentView; //当前Fragment的根View
    /**
     * Parsed once in onViewCreated from stored colour strings. Each coloured element picks
     * themeColor in DAY mode and nightThemeColor otherwise.
     */
    private int themeColor, nightThemeColor;
    /**
     * Handoff slot between the LoginUtil completion callback, which fills it, and thirdMHandler,
     * which reads it. It must be assigned before the message is sent.
     */
    private HashMap<String, Object> thirdhashMap;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 0 is handled, and its obj must be the formatted size String that
            // showCacheSize sends; any other what is ignored.
            switch (msg.what) {
                case 0:
                    cacheSizeTv.setText((String) msg.obj);
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    // The uid is only logged here; the request body is built from the same map
                    // inside thirdTMLoginUtilCancel.
                    String uid = (String) thirdhashMap.get("uid");
                    Log.i(TAG, "onComplete: " + uid);
                    break;
            }
        }
    };

    /**
     * The bundle may carry TMUCConstant.BundleParam.SHOW_BACK_BUTTON, which onViewCreated reads to
     * decide whether the back area is shown.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; all binding and wiring waits for
        // onViewCreated.
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroy unregisters, but the view can be recreated while the instance lives on.
        // EventBus throws if the same subscriber registers twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Color.parseColor throws IllegalArgumentException if a stored string is not a valid
        // colour, which would abort the whole view setup.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));

        mContentView = view;
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        titleTv.setText("会员中心");
        backRl = (RelativeLayout) view.findViewById(R.id.back_rl);
        // Hidden by default. It becomes visible only when the arguments hold SHOW_BACK_BUTTON as
        // true, and a missing key reads as false.
        backRl.setVisibility(View.INVISIBLE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean showBackButton = arguments.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON);
            if (showBackButton) {
                backRl.setVisibility(View.VISIBLE);
            }
        }
        loginBtn = (Button) view.findViewById(R.id.login_btn);
        personalDataRl = (RelativeLayout) view.findViewById(R.id.personal_data_rl);
        logoutRl = (RelativeLayout) view.findViewById(R.id.logout_rl);
        nickNameTv = (TextView) view.findViewById(R.id.nick_name_tv);
        avatarIv = (ImageView) view.findViewById(R.id.avatar_iv);
        toolsRl = (RelativeLayout) view.findViewById(R.id.tools_rl);
        activityRl = (RelativeLayout) view.findViewById(R.id.activity_rl);
        fontSizeTv = (TextView) view.findViewById(R.id.font_size_tv);
        fontSizeRl = (RelativeLayout) view.findViewById(R.id.font_size_rl);
        clearCacheRl = (RelativeLayout) view.findViewById(R.id.clear_cache_rl);
        cacheSizeTv = (TextView) view.findViewById(R.id.cache_size_tv);
        versionNameTv = (TextView) view.findViewById(R.id.version_name_tv);
        aboutUsRl = (RelativeLayout) view.findViewById(R.id.about_us_rl);
        aboutusrltext = view.findViewById(R.id.about_us_rl_text);
        pushSw = (Switch) view.findViewById(R.id.push_sw);
        nightSw = (Switch) view.findViewById(R.id.night_sw);
        weichatThirhLogin = view.findViewById(R.id.weichatThirhLogin);
        qqThirhLogin = view.findViewById(R.id.qqThirhLogin);
        weiboThirhLogin = view.findViewById(R.id.weiboThirhLogin);

        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));

        loginBtn.setTextColor(themeColor);

        // The stored size is mapped back to a label: 16 gives index 0, 14 gives 1 and 18 gives 2.
        // Any other value, for example 20, matches no branch and leaves the layout's own text in
        // fontSizeTv.
        int tmFontSize = TMSharedPUtil.getTMFontSize(getActivity());
        if (tmFontSize == 16) {
            fontSizeTv.setText(fontSize.get(0));
        } else if (tmFontSize == 14) {
            fontSizeTv.setText(fontSize.get(1));
        } else if (tmFontSize == 18) {
            fontSizeTv.setText(fontSize.get(2));
        }

        // The checked states are restored before the listeners are attached, so restoring them
        // does not save the value again or flip the theme.
        pushSw.setChecked(TMSharedPUtil.getTMPush(getActivity()));
        nightSw.setChecked(TMSharedPUtil.getTMNight(getActivity()));

        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMPush(getActivity(), isChecked);
            }
        });
        nightSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMNight(getActivity(), isChecked);
                // The theme mode is flipped from its current value instead of being derived from
                // isChecked, so this relies on TMThemeManager already matching the switch. onStart
                // realigns both from the stored night flag.
                TMThemeManager.setThemeMode(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            }
        });
        // A null event draws the initial state. The method re-reads the user from preferences and
        // never reads its argument.
        showMemberInfo(null);

        // throttleFirst lets the first click through and drops any others within the next second,
        // so a double tap cannot open the login screen twice.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                login();
            }
        });
        RxView.clicks(fontSizeRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                initFontSizePickerView();
            }
        });
        RxView.clicks(clearCacheRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                clearCache();
            }
        });
        RxView.clicks(logoutRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                logout();
            }
        });
        RxView.clicks(backRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                getActivity().onBackPressed();
            }
        });
        RxView.clicks(aboutUsRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                aboutUs();
            }
        });
        // The three provider buttons pass type codes 2, 1 and 3 to LoginUtil. Code 2 is the one
        // thirdTMLoginUtilCancel extends with an openid.
        RxView.clicks(weichatThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                thirdLoginNew(2);
            }
        });
        RxView.clicks(qqThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                thirdLoginNew(1);
            }
        });
        RxView.clicks(weiboThirhLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                thirdLoginNew(3);
            }
        });

        // Returns at once; cacheSizeTv is filled later when mHandler receives the worker's
        // message.
        showCacheSize(); //显示缓存大小
        versionNameTv.setText(TMAndroid.getVersionName(getActivity()));
    }


    @Override
    public void onStart() {
        super.onStart();
        // The isAdded guard keeps getActivity from being used when the fragment is detached. The
        // theme mode is reset from the stored night flag on each start and then passed to
        // onThemeChanged.
        if (isAdded()) {
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Delivered on the main thread because it changes views directly. The event carries no data
     * and acts only as a signal to reload the stored user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        this.tmUser = TMSharedPUtil.getTMUser(getActivity());
        // The user counts as logged in only when a user is stored and its member code is
        // non-empty; a user object with an empty code is drawn as logged out.
        if (tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            logoutRl.setVisibility(View.VISIBLE);
            // Falls back to the mobile number when no member name is set.
            nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? tmUser.getMobile() : tmUser.getMember_name());
            loginBtn.setVisibility(View.GONE);
            // 个人资料
            RxView.clicks(personalDataRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object object) throws Exception {
                    personalData();
                }
            });
            if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
                // Absolute URLs are loaded as they are, and anything else is treated as a server
                // path. For example "/upload/a.jpg" becomes TMServerConfig.BASE_URL +
                // "/upload/a.jpg".
                if (tmUser.getHead_pic().startsWith("http")) {
                    Glide.with(getActivity()).load(tmUser.getHead_pic()).into(avatarIv);
                } else {
                    Glide.with(getActivity()).load(TMServerConfig.BASE_URL + tmUser.getHead_pic()).into(avatarIv);
                }
            }
        } else {
            logoutRl.setVisibility(View.GONE);
            nickNameTv.setText(getString(R.string.common_not_login));
            loginBtn.setVisibility(View.VISIBLE);
            RxView.clicks(personalDataRl).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object object) throws Exception {
                }
            });
            // Replaces any avatar Glide loaded for a previous user, so a logout does not leave the
            // old picture showing.
            avatarIv.setImageResource(R.drawable.uc_ic_setting_default_avatar);
        }
    }

    /**
     * Logout is local only: the stored user is cleared and the event posted. The subscribed
     * showMemberInfo then finds no user and switches the header to the logged-out state.
     */
    private void logout() {
        TMSharedPUtil.clearTMUser(getActivity());
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    private void login() {
        Intent intent = new Intent(getActivity(), LoginByValidateCodeActivity.class);
        startActivity(intent);
    }

    private void personalData() {
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        startActivity(intent);
    }

    private void aboutUs() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * The title, centre text, buttons and background colours are all chosen from the theme mode at
     * build time. setPicker runs only on that first build, and later calls just show the cached
     * picker.
     */
    private void initFontSizePickerView() {
        if (fontSizePickerView == null) {
            fontSizePickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    fontSizeTv.setText(fontSize.get(options1));
                    // Default for an unexpected index. For example options1 = 2 shows
                    // fontSize.get(2) and saves 18, while options1 = 0 saves 16.
                    int maxFontSize = 16;
                    if (options1 == 0) {
                        maxFontSize = 16;
                    } else if (options1 == 1) {
                        maxFontSize = 14;
                    } else if (options1 == 2) {
                        maxFontSize = 18;
                    }
                    TMSharedPUtil.saveTMFontSize(getActivity(), maxFontSize);
                }
            }).setSubmitText("确定").setCancelText("取消").setTitleText("设置字体").setSubCalSize(18).setTitleSize(20).setTextColorCenter(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor).setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night)).setSubmitColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor).setCancelColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor).isCenterLabel(false).setOutSideCancelable(false).setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night)).setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night)).build();
            fontSizePickerView.setPicker(fontSize);
        }
        fontSizePickerView.show();
    }

    /**
     * The cache is cleared on the calling thread, then showCacheSize measures it again in the
     * background so the label shows the new total.
     */
    private void clearCache() {
        TMCacheManager.clearAllCache(getActivity());
        showCacheSize();
    }

    private void showCacheSize() {
        // The size is computed off the main thread. Any exception is swallowed and no message is
        // sent, so cacheSizeTv keeps its previous text.
        new Thread() {
            @Override
            public void run() {
                try {
                    String cache = TMCacheManager.getTotalCacheSize(getActivity());
                    Message message = new Message();
                    message.what = 0;
                    message.obj = cache;
                    // Views may be touched only on their own thread, so the result goes through
                    // mHandler instead of calling cacheSizeTv.setText here.
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    //第三方登录新API
    private void thirdLoginNew(final int type) {

        // LoginUtil handles the provider flow for the given type. Completion hands the result to
        // thirdMHandler, an error shows a "login failed" toast and a cancel does nothing.
        LoginUtil.Login(type, getActivity(), new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int type, HashMap<String, Object> base) {
                // The map must be stored before the message is sent, because thirdMHandler reads
                // thirdhashMap and not the message.
                thirdhashMap = base;
                Message message = new Message();
                message.what = 0;
                thirdMHandler.sendMessage(message);

            }

            @Override
            public void onError(int type, String base) {
                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(int type) {

            }
        });
    }

    //第三方登录回调后操作
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {


        // Builds the request body from the provider map: uid, type, member_name, head_pic and sex,
        // plus openid for type 2. type and sex must be Integer values, and a missing type makes
        // the (int) unboxing throw NullPointerException.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject codeObject = new JsonObject();
        codeObject.addProperty("uid", (String) hashMap.get("uid"));
        codeObject.addProperty("type", (Integer) hashMap.get("type"));
        codeObject.addProperty("member_name", (String) hashMap.get("member_name"));
        // type 2 is WeChat, which also supplies an openid
        if ((int) hashMap.get("type") == 2) {
            codeObject.addProperty("openid", (String) hashMap.get("openid"));
        }
        codeObject.addProperty("head_pic", (String) hashMap.get("head_pic"));
        codeObject.addProperty("sex", (Integer) hashMap.get("sex"));

        // The model is obtained with the header produced by a fresh TMEncryptBean, and the JSON
        // body is sent as a string.
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());

        tmUserAjaxModel.thirdLogin(codeObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // Like the login screens, the user is stored with its token and the success event
                // posted only when the server answers 200 with member_info and token; any other
                // code shows the server's "msg" (510: no mobile bound yet).
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                // A response that does not parse to an object, or has no "code", is reported as a
                // network error.
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        // A 200 response without data, member_info or token changes nothing and
                        // shows no toast.
                        JsonObject dataObj = thirdLoginAll.has("data") ? thirdLoginAll.getAsJsonObject("data") : null;
                        if (dataObj != null && dataObj.has("member_info") && dataObj.has("token")) {
                            TMUser user = gson.fromJson(dataObj.getAsJsonObject("member_info").toString(), TMUser.class);
                            // appname is optional, while token is required, because the outer
                            // check has already ensured it is present.
                            if (dataObj.has("appname")) {
                                user.setAppName(dataObj.get("appname").getAsString());
                            }
                            user.setToken(dataObj.get("token").getAsString());
                            TMSharedPUtil.saveTMUser(getActivity(), user);
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Transport failures get the same network-error toast as a response without a
                // code.
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(getActivity(), "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout baseLl = (LinearLayout) mContentView.findViewById(R.id.basics_ll);
        RelativeLayout titleRl = (RelativeLayout) mContentView.findViewById(R.id.base_header_rl);
        LinearLayout toolsLl = (LinearLayout) mContentView.findViewById(R.id.item_one_ll);
        LinearLayout cuttingLL = (LinearLayout) mContentView.findViewById(R.id.item_two_ll);
        LinearLayout nightLL = (LinearLayout) mContentView.findViewById(R.id.item_three_ll);
        TextView tvl1 = (TextView) mContentView.findViewById(R.id.line1_tv);
        TextView tvl2 = (TextView) mContentView.findViewById(R.id.line2_tv);
        TextView tvl3 = (TextView) mContentView.findViewById(R.id.line3_tv);
        TextView tvl4 = (TextView) mContentView.findViewById(R.id.line4_tv);
        TextView tvl5 = (TextView) mContentView.findViewById(R.id.line5_tv);
        TextView tvl6 = (TextView) mContentView.findViewById(R.id.line6_tv);
        TextView tvl7 = (TextView) mContentView.findViewById(R.id.line7_tv);
        TextView tvl8 = (TextView) mContentView.findViewById(R.id.line8_tv);

        baseLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.basics_bg_color)));
        toolsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.item_bg_color)));
        cuttingLL.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.item_bg_color)));
        nightLL.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.item_bg_color)));
        logoutRl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.item_bg_color)));
        personalDataRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : nightThemeColor);
        tvl1.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl2.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl3.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl4.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl5.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl6.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl7.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
        tvl8.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(getActivity(), R.color.line_color)));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded registration in onViewCreated. It happens in onDestroy, so the
        // subscriber stays registered while only the view is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are reported to AutoTrackerAgent before super handles them. The switch has no
        // cases, and the views in this class are wired through RxView rather than this listener.
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;
        }
    }
}
