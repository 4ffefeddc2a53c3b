/*
 * Shows the member-centre settings screen: login state with nickname and avatar, a font-size
 * picker, push and night-mode switches, the cache size and a logout row. The switches and the
 * picker write their values straight into TMSharedPUtil. Clicks on the rows go through one-second
 * throttled RxBinding streams into private actions that open other activities, clear the cache or
 * clear the stored user. The activity is registered on the default EventBus from onCreate until
 * onDestroy. While registered, any ModifyMemberSuccessEvent, including the one logout posts,
 * reruns showMemberInfo on the main thread to redraw the login-dependent views from the stored
 * user.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivityBK extends TMActivity {
    /**
     * Reloaded from preferences on every showMemberInfo call; a member id above zero is what marks
     * the user as logged in.
     */
    private TMUser tmUser;

    private RelativeLayout personalDataRl, clearCacheRl, fontSizeRl, logoutRl;
    private TextView nickNameTv, cacheSizeTv, fontSizeTv;
    private ImageView avatarIv;
    private Button loginBtn;
    private Switch pushSw, nightSw;

    /**
     * Built on the first font-size click and reused for every later click.
     */
    private OptionsPickerView fontSizePickerView;
    /**
     * Display labels from R.array.font_size; indexes 0, 1 and 2 stand for stored sizes 16, 14 and
     * 18, both in onCreate and in the picker callback.
     */
    private List<String> fontSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_bk);
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // that; onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("会员中心");

        loginBtn = findViewById(R.id.login_btn);
        personalDataRl = findViewById(R.id.personal_data_rl);
        logoutRl = findViewById(R.id.logout_rl);
        nickNameTv = findViewById(R.id.nick_name_tv);
        avatarIv = findViewById(R.id.avatar_iv);
        fontSizeTv = findViewById(R.id.font_size_tv);
        fontSizeRl = findViewById(R.id.font_size_rl);
        clearCacheRl = findViewById(R.id.clear_cache_rl);
        cacheSizeTv = findViewById(R.id.cache_size_tv);
        pushSw = findViewById(R.id.push_sw);
        nightSw = findViewById(R.id.night_sw);

        fontSize = Arrays.asList(getResources().getStringArray(R.array.font_size));

        // The stored value is a size, mapped back to a label index, e.g. 14 shows fontSize.get(1);
        // any other value leaves the label as the layout set it.
        int saveFontSize = TMSharedPUtil.getTMFontSize(this);
        if (saveFontSize == 16) {
            fontSizeTv.setText(fontSize.get(0));
        } else if (saveFontSize == 14) {
            fontSizeTv.setText(fontSize.get(1));
        } else if (saveFontSize == 18) {
            fontSizeTv.setText(fontSize.get(2));
        }
        // The switches are set before their listeners are attached, so restoring the saved state
        // does not write it back.
        pushSw.setChecked(TMSharedPUtil.getTMPush(this));
        nightSw.setChecked(TMSharedPUtil.getTMNight(this));

        // Aligns the theme manager with the saved night flag before the night listener exists,
        // because that listener flips the current mode rather than reading isChecked.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);

        pushSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMPush(UserCenterActivityBK.this, isChecked);
            }
        });

        nightSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TMSharedPUtil.saveTMNight(UserCenterActivityBK.this, isChecked);
                // Toggles whatever mode the manager holds: DAY becomes NIGHT and NIGHT becomes
                // DAY.
                TMThemeManager.setThemeMode(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            }
        });

        // Called directly with a null event to draw the initial login state; the method never
        // reads its argument.
        showMemberInfo(null);

        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a fast double tap opens the login screen once; the other rows use the same pattern.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        login();
                    }
                });

        RxView.clicks(fontSizeRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        initFontSizePickerView();
                    }
                });

        RxView.clicks(clearCacheRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        clearCache();
                    }
                });

        RxView.clicks(logoutRl)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logout();
                    }
                });

        // Fills the cache label once on creation; clearCache refreshes it afterwards.
        showCacheSize();
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // Only the back row is handled here; the other rows are wired through RxView in onCreate.
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberInfo(ModifyMemberSuccessEvent event) {
        tmUser = TMSharedPUtil.getTMUser(this);
        // A null user or a member id of zero or below both take the logged-out branch.
        if (tmUser != null && tmUser.getMember_id() > 0) {
            logoutRl.setVisibility(View.VISIBLE);
            // Falls back to the mobile number when the member name is null or empty.
            nickNameTv.setText(TextUtils.isEmpty(tmUser.getMember_name()) ? tmUser.getMobile() : tmUser.getMember_name());
            loginBtn.setVisibility(View.GONE);

            // Only this branch makes the personal-data row open PersonalDataActivity; the
            // logged-out branch subscribes a consumer that does nothing.
            RxView.clicks(personalDataRl)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            personalData();
                        }
                    });
            // The avatar is loaded only for a non-empty URL; otherwise the image view keeps what
            // it already shows.
            if (!TextUtils.isEmpty(tmUser.getHead_pic())) {
                Glide.with(this).load(tmUser.getHead_pic()).into(avatarIv);
            }
        } else {
            logoutRl.setVisibility(View.GONE);
            nickNameTv.setText(getString(R.string.common_not_login));
            loginBtn.setVisibility(View.VISIBLE);

            RxView.clicks(personalDataRl)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                        }
                    });
            // Resets the avatar, so a previous user's picture is not left after logout.
            avatarIv.setImageResource(R.drawable.uc_ic_setting_default_avatar);
        }
    }

    /**
     * 退出
     */
    private void logout() {
        // Clears the stored user first, so that the showMemberInfo run triggered by the event
        // below reads no user and switches to the logged-out views.
        TMSharedPUtil.clearTMUser(this);
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    /**
     * 登录
     */
    private void login() {
        // Login is done on another screen; the view here updates only when a
        // ModifyMemberSuccessEvent arrives.
        startActivity(new Intent(this, LoginByValidateCodeActivity.class));
    }

    /**
     * 个人资料
     */
    private void personalData() {
        startActivity(new Intent(this, PersonalDataActivity.class));
    }

    /**
     * 初始化字号 OptionPickView
     */
    private void initFontSizePickerView() {
        if (fontSizePickerView == null) {
            // options1 is the index in fontSize picked on the single wheel; the other two indexes
            // are unused. The label is updated at once and the size stored as 16, 14 or 18, with
            // 16 kept for any other index. Tapping outside does not dismiss the picker.
            fontSizePickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    fontSizeTv.setText(fontSize.get(options1));
                    int saveFontSize = 16;
                    if (options1 == 0) {
                        saveFontSize = 16;
                    } else if (options1 == 1) {
                        saveFontSize = 14;
                    } else if (options1 == 2) {
                        saveFontSize = 18;
                    }
                    TMSharedPUtil.saveTMFontSize(UserCenterActivityBK.this, saveFontSize);
                }
            }).setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("设置字体")
                    .setSubCalSize(18)
                    .setTitleSize(20)
                    .setTextColorCenter(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_center_text_color : R.color.wheel_center_text_color_night))
                    .setTitleColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_title_color : R.color.wheel_title_color_night))
                    .setSubmitColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_btn_color : R.color.wheel_btn_color_night))
                    .setCancelColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_btn_color : R.color.wheel_btn_color_night))
                    .isCenterLabel(false)
                    .setOutSideCancelable(false)
                    .setBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .setTitleBgColor(getResources().getColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? R.color.wheel_bg_color : R.color.wheel_bg_color_night))
                    .build();
            // A single list gives a one-wheel picker with the font-size labels.
            fontSizePickerView.setPicker(fontSize);
        }
        // Shown on every click, whether the picker was just built or reused.
        fontSizePickerView.show();
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        TMCacheManager.clearAllCache(this);
        // Re-reads the size so the label reflects the emptied cache.
        showCacheSize();
    }

    /**
     * 获取缓存大小
     */
    private void showCacheSize() {
        // If getTotalCacheSize throws, the label keeps its previous text.
        try {
            String cacheSize = TMCacheManager.getTotalCacheSize(this);
            cacheSizeTv.setText(cacheSize);
        } catch (Exception e) {

        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout basicsLl = this.findViewById(R.id.basics_ll);
        RelativeLayout baseHeaderLl = this.findViewById(R.id.base_header_rl);
        LinearLayout itemOneLL = this.findViewById(R.id.item_one_ll);
        LinearLayout itemTwoLL = this.findViewById(R.id.item_two_ll);
        TextView line1TV = this.findViewById(R.id.line1_tv);
        TextView line2TV = this.findViewById(R.id.line2_tv);
        TextView line3TV = this.findViewById(R.id.line3_tv);
        TextView line4TV = this.findViewById(R.id.line4_tv);
        TextView line5TV = this.findViewById(R.id.line5_tv);
        TextView line6TV = this.findViewById(R.id.line6_tv);

        // getCurrentThemeRes resolves the base colour resource to the one for the active theme
        // before it is turned into a colour.
        basicsLl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.basics_bg_color)));
        itemOneLL.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.item_bg_color)));
        itemTwoLL.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.item_bg_color)));
        // Reads the logoutRl and personalDataRl fields, so it depends on onCreate having looked
        // them up first.
        logoutRl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.item_bg_color)));
        personalDataRl.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.user_head_bg_color)));
        line1TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
        line2TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
        line3TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
        line4TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
        line5TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
        line6TV.setBackgroundColor(getResources().getColor(TMThemeManager.getCurrentThemeRes(this, R.color.line_color)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the bus so events posted after destruction do not reach its
        // views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
