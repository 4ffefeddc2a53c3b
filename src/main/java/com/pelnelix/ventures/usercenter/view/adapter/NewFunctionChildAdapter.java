/*
 * Renders one group of user-center menu entries in a single layout style fixed at construction,
 * binding each DataBean as a list row, grid cell or banner and wiring its taps to a login check, a
 * native screen, a web page or an in-place action. The inner page id chooses the row's behaviour:
 * "10" is the cache row, "11" to "13" are preference switches, and "1" to "9" open screens or
 * features. Switch rows read and write flags through TMSharedP and TMSharedPUtil, and the push
 * switch also calls the vendor push SDK that AndroidUtil matches. The adapter registers with
 * EventBus on construction and unregisters on fragment destroy or on recycle, so a ClearCacheEvent
 * can refresh the cache row. The about ("8") and invite ("3") entries fetch remote configs before
 * opening their screens.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.HmsMessaging;
import com.jakewharton.rxbinding2.view.RxView;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.meizu.cloud.pushsdk.PushManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.GsonUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.InviteAwardActivity;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.MemberSignInActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.UserCenterStyleBaseFragment;
import com.pelnelix.ventures.usercenter.event.ClearCacheEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;
import com.pelnelix.ventures.usercenter.utils.AndroidUtils;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.SystemSettingsActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.LoginDialog;
import com.pelnelix.ventures.usercenter.widget.dialog.RequestNoticeDialog;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFunctionChildAdapter extends RecyclerView.Adapter<NewFunctionChildAdapter.FunctionChildViewHolder> {
    private final Context context;
    private final List<NewFunctionBean.DataBean> data;
    /**
     * One layout style for every row of this adapter; getItemViewType returns it unchanged and
     * both onCreateViewHolder and onBindViewHolder branch on it.
     */
    private final int viewType;
    public static final int VIEW_TYPE_LIST_STYLE_1 = 11;
    public static final int VIEW_TYPE_LIST_STYLE_2 = 12;
    public static final int VIEW_TYPE_LIST_STYLE_3 = 13;
    public static final int VIEW_TYPE_GRID_STYLE_1 = 21;
    public static final int VIEW_TYPE_GRID_STYLE_2 = 22;
    public static final int VIEW_TYPE_GRID_STYLE_3 = 23;
    public static final int VIEW_TYPE_LONG_BANNER = 31;
    public static final int VIEW_TYPE_SHORT_BANNER = 41;
    /**
     * Empty means the title has not been fetched yet; after the first non-empty value arrives,
     * later invite taps open the screen without another request.
     */
    private String inviteTitle = "";
    private UserCenterStyleBaseFragment userCenterStyleBaseFragment;

    /**
     * The fragment supplies the lifecycle used for unregistering and is also the component that
     * starts the notification-settings screen, so its result comes back to that fragment.
     */
    public NewFunctionChildAdapter(Context context, UserCenterStyleBaseFragment userCenterStyleBaseFragment, List<NewFunctionBean.DataBean> data, int viewType) {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // registration from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = context;
        this.data = data;
        this.viewType = viewType;
        this.userCenterStyleBaseFragment = userCenterStyleBaseFragment;
        // Let go with the fragment, as a short menu may never recycle a row
        userCenterStyleBaseFragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void release() {
                if (EventBus.getDefault().isRegistered(NewFunctionChildAdapter.this)) {
                    EventBus.getDefault().unregister(NewFunctionChildAdapter.this);
                }
            }
        });
    }

    /**
     * Unregistering here stops cache events for the whole adapter as soon as any one holder is
     * recycled, not just for that row; the destroy observer in the constructor covers menus that
     * never recycle.
     */
    @Override
    public void onViewRecycled(@NonNull FunctionChildViewHolder holder) {
        super.onViewRecycled(holder);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because notifyItemChanged touches the RecyclerView; it rebinds only
     * the first row whose id is "10", which recomputes that row's cache size text, and returns
     * since at most one such row is expected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearCache(ClearCacheEvent event) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                NewFunctionBean.DataBean dataBean = data.get(i);
                if (dataBean.getInner_page_id().equals("10")) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Styles 2 have their own layouts but are bound by the style 1 binders, so those layouts must
     * carry the same view ids (function_icon_iv, function_name_tv and the switch and arrow views).
     */
    @NonNull
    @Override
    public FunctionChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_LIST_STYLE_1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_list_style_1, parent, false);
        } else if (viewType == VIEW_TYPE_GRID_STYLE_1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_grid_style_1, parent, false);
        } else if (viewType == VIEW_TYPE_LIST_STYLE_2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_list_style_2, parent, false);
        } else if (viewType == VIEW_TYPE_GRID_STYLE_2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_grid_style_2, parent, false);
        } else if (viewType == VIEW_TYPE_LONG_BANNER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_long_banner, parent, false);
        } else if (viewType == VIEW_TYPE_SHORT_BANNER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu_short_banner, parent, false);
        }
        return new FunctionChildViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Every position uses the same binder, chosen by the adapter-wide style rather than by the
     * row's data.
     */
    @Override
    public void onBindViewHolder(@NonNull FunctionChildViewHolder holder, int position) {
        if (viewType == VIEW_TYPE_LIST_STYLE_1) {
            bindFunctionChildListStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_GRID_STYLE_1) {
            bindFunctionChildGridStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_LIST_STYLE_2) {
            bindFunctionChildListStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_GRID_STYLE_2) {
            bindFunctionChildGridStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_SHORT_BANNER) {
            bindFunctionChildShortBannerHolder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_LONG_BANNER) {
            bindFunctionChildLongBannerHolder(holder, data.get(position));
        }
    }

    /**
     * A null list is treated as empty, so the adapter can be built before the menu data exists.
     */
    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The right side of a list row shows exactly one of three things: the cache size for id "10",
     * a switch when is_switch is set, or the more arrow otherwise.
     */
    private void bindFunctionChildListStyle1Holder(FunctionChildViewHolder holder, NewFunctionBean.DataBean item) {
        ImageView functionIconIv = holder.itemView.findViewById(R.id.function_icon_iv);
        TextView functionNameTv = holder.itemView.findViewById(R.id.function_name_tv);
        SwitchCompat functionSw = holder.itemView.findViewById(R.id.function_sw);
        TextView functionContentTv = holder.itemView.findViewById(R.id.function_content_tv);
        String innerPageId = item.getInner_page_id();
        // These views are hidden first because holders are reused, and only the matching branch
        // shows one again.
        functionSw.setVisibility(View.GONE);
        functionContentTv.setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.iv_go_more).setVisibility(View.GONE);
        if (innerPageId.equals("10")) {
            functionContentTv.setVisibility(View.VISIBLE);
            try {
                // If computing the size throws, the exception is swallowed and the text keeps
                // whatever an earlier bind of this holder left in it.
                functionContentTv.setText(TMCacheManager.getTotalCacheSize(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.isIs_switch()) {
            functionSw.setVisibility(View.VISIBLE);
            setSwitchColor(context, functionSw);
            // A new listener is built on each bind and captures this row's id and switch, so a
            // reused holder never acts for the row it showed before.
            CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                if (innerPageId.equals("11")) {
                    if (isChecked) {
                        // The dialog does not block: show() returns at once, so the true value is
                        // stored and vendor push is turned on before the user answers. Cancelling
                        // unchecks the switch, which runs this listener again with false, storing
                        // false and turning vendor push off.
                        if (!AndroidUtils.isNotificationEnabled(context)) {
                            new RequestNoticeDialog(context, new RequestNoticeDialog.RequestCallBack() {
                                @Override
                                public void onSure() {
                                    // On API 26 and above this opens the app's own notification
                                    // settings page; API 19 and API 21 to 25 open the app details
                                    // page, and any other version adds NEW_TASK as well.
                                    Intent intent = new Intent();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getApplicationContext().getPackageName());
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                                    } else {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                                    }
                                    // Started through the fragment so the result for request code
                                    // 291 is delivered to the fragment's onActivityResult rather
                                    // than to the activity.
                                    userCenterStyleBaseFragment.startActivityForResult(intent, 291);
                                }

                                @Override
                                public void onCancel() {
                                    functionSw.setChecked(false);
                                }
                            }).show();
                        }
                        // The flag is stored whatever the device; only the first vendor
                        // AndroidUtil matches gets a push call, and on other devices just the
                        // stored flag changes.
                        TMSharedPUtil.saveTMPush(context, isChecked);
                        if (AndroidUtil.isVivo()) {
                            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                }
                            });
                        } else if (AndroidUtil.isOppo()) {
                            HeytapPushManager.resumePush();
                        } else if (AndroidUtil.isHuawei()) {
                            HmsMessaging.getInstance(context).turnOnPush();
                        } else if (AndroidUtil.isXiaomi()) {
                            MiPushClient.enablePush(context);
                        } else if (AndroidUtil.isMeizu()) {
                            PushManager.register(context);
                        }
                    } else {
                        // Turning the switch off needs no permission check: the false value is
                        // stored and the matching vendor push is paused, turned off or
                        // unregistered.
                        TMSharedPUtil.saveTMPush(context, isChecked);
                        if (AndroidUtil.isVivo()) {
                            PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                }
                            });
                        } else if (AndroidUtil.isOppo()) {
                            HeytapPushManager.pausePush();
                        } else if (AndroidUtil.isHuawei()) {
                            HmsMessaging.getInstance(context).turnOffPush();
                        } else if (AndroidUtil.isXiaomi()) {
                            MiPushClient.disablePush(context);
                        } else if (AndroidUtil.isMeizu()) {
                            PushManager.unRegister(context);
                        }
                    }
                } else if (innerPageId.equals("12")) {
                    TMSharedPUtil.saveTMOnlyWiFiLoad(context, isChecked);
                } else if (innerPageId.equals("13")) {
                    TMSharedPUtil.saveTMListVideoAutoPlay(context, isChecked);
                }
            };

            // The listener is detached while the stored state is applied, so binding a recycled
            // switch does not rewrite the stored preference or repeat the vendor push call.
            functionSw.setOnCheckedChangeListener(null);
            switch (innerPageId) {
                case "11":
                    // The push switch shows on only when the stored flag (true if never stored)
                    // and the system notification permission are both on, so with notifications
                    // blocked it reads off even though true is stored.
                    boolean isPush = TMSharedP.getBoolean(context, "tm_sp", "tm_push", true);
                    isPush = isPush && AndroidUtils.isNotificationEnabled(context);
                    functionSw.setChecked(isPush);
                    break;
                case "12":
                    // Defaults to true when the key has never been written, so a new install shows
                    // this switch on.
                    boolean isWifiLoadingImage = TMSharedP.getBoolean(context, "tm_sp", "tm_only_wifi_load", true);
                    functionSw.setChecked(isWifiLoadingImage);
                    break;
                case "13":
                    // The list-video switch also defaults to on until the user changes it.
                    boolean isListVideoAutoPlay = TMSharedP.getBoolean(context, "tm_sp", "list_video_auto_play", true);
                    functionSw.setChecked(isListVideoAutoPlay);
                    break;
            }
            functionSw.setOnCheckedChangeListener(listener);
        } else {
            holder.itemView.findViewById(R.id.iv_go_more).setVisibility(View.VISIBLE);
        }

        // An empty image source hides the icon, so list rows without artwork lay out with just the
        // name.
        if (TextUtils.isEmpty(item.getImg_src())) {
            functionIconIv.setVisibility(View.GONE);
        } else {
            functionIconIv.setVisibility(View.VISIBLE);
            Glide.with(functionIconIv).load(UrlUtil.formatUrl(item.getImg_src())).into(functionIconIv);
        }

        functionNameTv.setText(item.getText());
        // Attached after the visual bind so the tap handling sees the same item that was just
        // drawn.
        setListener(context, holder.itemView, item);
    }

    /**
     * Grid cells have no switch or cache text; the icon is always loaded, even when the image
     * source is empty.
     */
    private void bindFunctionChildGridStyle1Holder(FunctionChildViewHolder holder, NewFunctionBean.DataBean item) {
        ImageView functionIconIv = holder.itemView.findViewById(R.id.function_icon_iv);
        TextView functionNameTv = holder.itemView.findViewById(R.id.function_name_tv);
        Glide.with(functionIconIv).load(UrlUtil.formatUrl(item.getImg_src())).into(functionIconIv);
        functionNameTv.setText(item.getText());
        setListener(context, holder.itemView, item);
    }

    /**
     * Banners show only an image; the whole item view is the tap target, set up by setListener.
     */
    private void bindFunctionChildShortBannerHolder(FunctionChildViewHolder holder, NewFunctionBean.DataBean item) {
        ImageView shortBannerIv = holder.itemView.findViewById(R.id.short_banner_iv);
        Glide.with(shortBannerIv).load(UrlUtil.formatUrl(item.getImg_src())).into(shortBannerIv);
        setListener(context, holder.itemView, item);
    }

    private void bindFunctionChildLongBannerHolder(FunctionChildViewHolder holder, NewFunctionBean.DataBean item) {
        ImageView longBannerIv = holder.itemView.findViewById(R.id.long_banner_iv);
        Glide.with(longBannerIv).load(UrlUtil.formatUrl(item.getImg_src())).into(longBannerIv);
        setListener(context, holder.itemView, item);
    }

    /**
     * The thumb uses the theme colour when checked and a light grey otherwise; the track uses a
     * translucent form of the theme colour, found below.
     */
    private void setSwitchColor(Context context, SwitchCompat switchCompat) {
        // Color.parseColor throws IllegalArgumentException when the stored theme string is not a
        // valid colour.
        int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                themeColor,
                0xFFF1F1F1,
        }));

        // Compared as a signed int, every colour with alpha 0x80 or higher is negative, so it
        // takes the add branch. Example: 0xFF2196F3 plus 0x4D000000 overflows to 0x4C2196F3, the
        // same RGB at alpha 0x4C. A colour such as 0x7F112233 is positive and larger, so
        // subtracting gives 0x32112233.
        if (themeColor > 0x4D000000) {
            themeColor = themeColor - 0x4D000000;
        } else {
            themeColor = themeColor + 0x4D000000;
        }
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                themeColor,
                0x4D2F2F2F,
        }));
    }

    /**
     * Ids "1", "2", "4", "5" and "7" need a logged-in user before their action runs; a jump type
     * of "0" means the item is not tappable.
     */
    @SuppressLint("CheckResult")
    private void setListener(Context context, View view, NewFunctionBean.DataBean item) {
        String innerPageId = item.getInner_page_id();
        String jumpType = item.getJump_type();
        boolean isNeedLogin = false;
        if (innerPageId.equals("1") || innerPageId.equals("2") || innerPageId.equals("4") || innerPageId.equals("5")
                || innerPageId.equals("7")) {
            isNeedLogin = true;
        }

        if (!jumpType.equals("0")) {
            boolean finalIsNeedLogin = isNeedLogin;
            // throttleFirst passes the first tap and drops any others within the next second,
            // which keeps a double tap from opening a screen twice.
            RxView.clicks(view)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        if (finalIsNeedLogin && !isLogin(context)) {
                            login(context);
                        } else {
                            // Jump type "2" opens a native component, "3" opens a web page, and
                            // any other type dispatches on the inner page id; an id with no case
                            // does nothing on tap.
                            if (item.getJump_type().equals("2")) {
                                goToNativeComponent(context, item);
                            } else if (item.getJump_type().equals("3")) {
                                goToExternalLink(context, item.getJump_url());
                            } else {
                                switch (innerPageId) {
                                    case "1":
                                        goToUserCollectionActivity(context);
                                        break;
                                    case "2":
                                        goToPcUserHistoryActivity(context);
                                        break;
                                    // The invite entry checks the stored token rather than
                                    // isLogin's member code, and shows LoginDialog instead of
                                    // opening the login screen.
                                    case "3":
                                        // 邀请有礼
                                        if (TextUtils.isEmpty(TMSharedPUtil.getTMToken(context))) {
                                            new LoginDialog(context).show();
                                        } else {
                                            // The first tap fetches the title and opens the screen
                                            // from the callback; later taps use the cached title.
                                            if (TextUtils.isEmpty(inviteTitle)) {
                                                getInviteTitle(context);
                                            } else {
                                                goToInviteActivity(context);
                                            }
                                        }
                                        break;
                                    case "4":
                                        goToShareApp(context);
                                        break;
                                    case "5":
                                        goToMemberSignIn(context);
                                        break;
                                    case "6":
                                        goToSystemSettings(context);
                                        break;
                                    case "7":
                                        goToPcWeiduNewActivity(context);
                                        break;
                                    case "8":
                                        getShowAndroid(context);
                                        break;
                                    case "9":
                                        goToPcFeedInfoActivity(context);
                                        break;
                                    case "10":
                                        // Passes the row view so the row's own text can be
                                        // refreshed at once, before the broadcast event is
                                        // handled.
                                        clearCache(context, view);
                                        break;
                                }
                            }
                        }
                    });
        } else {
            // Clears any click listener left on a reused holder by an item that was tappable.
            view.setOnClickListener(null);
        }
    }

    /**
     * A stored user with a non-empty member code counts as logged in; a missing user or empty code
     * does not.
     */
    protected boolean isLogin(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        return tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code());
    }

    private void goToPcWeiduNewActivity(Context context) {
        Intent intent = new Intent(context, PcWeiduNewActivity.class);
        context.startActivity(intent);
    }

    protected void login(Context context) {
        context.startActivity(new Intent(context, LoginByValidateCodeActivity.class));
    }

    /**
     * Clears the cache, reports it, updates this row's size text, then posts ClearCacheEvent so
     * any registered adapter rebinds its id "10" row.
     */
    private void clearCache(Context context, View view) {
        TMCacheManager.clearAllCache(context);
        ToastUtils.showShortToast(context, "清除成功");
        // If this row's layout has no function_content_tv, the null result throws here and is
        // caught, leaving the event to do the refresh.
        try {
            ((TextView) view.findViewById(R.id.function_content_tv)).setText(TMCacheManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new ClearCacheEvent());
    }

    /**
     * The flag travels as the "showAndroid" extra; getShowAndroid computes it from the remote
     * config.
     */
    private void goToPcAboutActivity(Context context, boolean showAndroid) {
        Intent intent = new Intent(context, PcAboutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showAndroid", showAndroid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void goToPcFeedInfoActivity(Context context) {
        Intent intent = new Intent(context, PcFeedInfoActivity.class);
        context.startActivity(intent);
    }

    public void goToSystemSettings(Context context) {
        Intent intent = new Intent(context, SystemSettingsActivity.class);
        context.startActivity(intent);
    }

    public void goToMemberSignIn(Context context) {
        Intent intent = new Intent(context, MemberSignInActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reached by id "4" only behind the login check, so a stored user is expected; a null user
     * here would throw on the name lookup.
     */
    private void goToShareApp(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        TMLinkShare tmShareLink = new TMLinkShare();
        // Uses the nickname when it is set and falls back to the member name when it is empty.
        tmShareLink.setTitle("您的好友" + (TextUtils.isEmpty(tmUser.getMember_nickname()) ? tmUser.getMember_name()
                : tmUser.getMember_nickname()) + "邀您下载客户端");
        tmShareLink.setDescription("下载体验");
        // The thumbnail is set only when a local logo path has been saved; otherwise the share
        // keeps its default.
        String thumb = context.getSharedPreferences("local_logo", Context.MODE_PRIVATE).getString("local_logo", "");
        if (!TextUtils.isEmpty(thumb)) {
            tmShareLink.setThumb(thumb);
        }
        tmShareLink.setUrl(TMServerConfig.BASE_URL + "/public/html/share/index.html");
        TMShareUtil.getInstance(context).shareLink(tmShareLink);
    }

    private void goToInviteActivity(Context context) {
        Intent intent = new Intent(context, InviteAwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("inviteTitle", inviteTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void goToPcUserHistoryActivity(Context context) {
        Intent intent = new Intent(context, PcUserHistoryActivity.class);
        context.startActivity(intent);
    }

    private void goToUserCollectionActivity(Context context) {
        Intent intent = new Intent(context, UserCollectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * The intent for UserCenterAdvActivity is built first but only used when neither spelling of
     * the new-JS query flag equals "1"; that check is case-sensitive, so both spellings are looked
     * up.
     */
    private void goToExternalLink(Context context, String jumpUrl) {
        Intent intent = new Intent(context, UserCenterAdvActivity.class);
        intent.putExtra("launchAdvertisingLinksAndroid", jumpUrl);
        // A single space is passed as the title.
        intent.putExtra("launchAdvertisingTitleAndroid", " ");
        String isNewJS = getValueByName(jumpUrl, "isNewJS");
        String isnewjs = getValueByName(jumpUrl, "isnewjs");
        if ("1".equals(isNewJS) || "1".equals(isnewjs)) {
            gotoNewJS(context, jumpUrl);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Builds a JSON object from params whose key and value are both non-empty; with no such params
     * it sends "{}", and when a key repeats the later value replaces the earlier one.
     */
    private void goToNativeComponent(Context context, NewFunctionBean.DataBean item) {
        Intent pushIntent;
        pushIntent = new Intent(context, FindThreeFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("model_name", item.getText());
        bundle.putString("url", item.getAndroid_url());
        List<NewFunctionBean.DataBean.ParamsBean> paramsBeans = item.getParams();
        JsonObject param = new JsonObject();
        if (paramsBeans != null && paramsBeans.size() > 0) {
            for (NewFunctionBean.DataBean.ParamsBean paramsBean : paramsBeans) {
                if (!TextUtils.isEmpty(paramsBean.getKey()) && !TextUtils.isEmpty(paramsBean.getValue())) {
                    param.addProperty(paramsBean.getKey(), paramsBean.getValue());
                }
            }
        }
        bundle.putString("param", GsonUtil.gson.toJson(param));
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        context.startActivity(pushIntent);
    }

    /**
     * Caches no views, so each bind method looks its views up again with findViewById.
     */
    static class FunctionChildViewHolder extends RecyclerView.ViewHolder {
        public FunctionChildViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Expects a body of the form {code:200, data:{data:[{key,value}, ...]}}; the first entry keyed
     * "inviteTitle" with a non-empty value is cached and the screen opens. Any other outcome (a
     * null body, no code, a code other than 200, no such key or an empty value) goes through
     * onError, which opens the screen with the current title, so only a cancel opens nothing.
     */
    private void getInviteTitle(Context context) {
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(context);
        tMUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String message) {
                // TAG is not declared in this class, so it must resolve through an inherited or
                // imported name.
                Log.d(TAG, "getConfigs: " + message);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(message, JsonObject.class);
                if (configMessage == null || !configMessage.has("code")) {
                    // Calling onError directly gives malformed answers the same fallback as a
                    // failed request.
                    onError(null, null);
                    return;
                }
                int code = configMessage.get("code").getAsInt();
                if (200 == code) {
                    if (configMessage.has("data")) {
                        JsonObject data = configMessage.getAsJsonObject("data");
                        if (data.has("data")) {
                            JsonArray dataList = data.getAsJsonArray("data");
                            if (dataList != null && dataList.size() > 0) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("inviteTitle")) {
                                        if (!TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString())) {
                                            inviteTitle = dataList.get(i).getAsJsonObject().get("value").getAsString();
                                            goToInviteActivity(context);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                onError(null, null);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // The invite screen opens even without a title; inviteTitle stays empty, so the
                // next tap fetches again.
                goToInviteActivity(context);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * The first "show_android" entry decides: the value "0" hides the Android section, and any
     * other value, including an empty one, shows it. A missing entry or a failed request also
     * shows it.
     */
    private void getShowAndroid(Context context) {
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(context);
        tMUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String message) {
                Log.d(TAG, "getConfigs: " + message);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(message, JsonObject.class);
                if (configMessage == null || !configMessage.has("code")) {
                    onError(null, null);
                    return;
                }
                int code = configMessage.get("code").getAsInt();
                if (200 == code) {
                    if (configMessage.has("data")) {
                        JsonObject data = configMessage.getAsJsonObject("data");
                        if (data.has("data")) {
                            JsonArray dataList = data.getAsJsonArray("data");
                            if (dataList != null && dataList.size() > 0) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("show_android")) {
                                        if (!TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString())
                                                && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")) {
                                            goToPcAboutActivity(context, false);
                                            return;
                                        }
                                        goToPcAboutActivity(context, true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                onError(null, null);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                goToPcAboutActivity(context, true);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * 获取url的参数
     *
     * @param url          一个url
     * @param parameterStr 一个参数的key值
     * @return 该参数值
     */
    public static String getValueByName(String url, String parameterStr) {
        // Takes the text after the first "?" (the whole string when there is none, since -1 + 1 is
        // 0), splits it on "&", and returns the first pair that contains the name anywhere, with
        // "name=" removed. Example: "p?a=1&isNewJS=1" for "isNewJS" gives the pairs "a=1" and
        // "isNewJS=1" and returns "1"; with no match it returns "".
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        if (keyValue.length > 0) {
            for (String kv : keyValue) {
                if (kv.contains(parameterStr)) {
                    return kv.replace(parameterStr + "=", "");
                }
            }
        }
        return result;
    }

    /**
     * Uses an implicit intent whose action is the package name plus ".find.normal", so some
     * activity in the app must declare that action. It passes a fragment class name as "url" and
     * the page address inside the JSON "param".
     */
    private void gotoNewJS(Context context, String urlStr) {

        String action = context.getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(action);

        Bundle bundle = new Bundle();
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");

        Gson gson = new Gson();
        JsonObject param = new JsonObject();
        param.addProperty("urlStr", urlStr);
        // URLs containing this marker also get tmHideNavgation set to 1 in the parameters.
        if (urlStr.contains("tenma02xsdwmjs_woryx")) {
            param.addProperty("tmHideNavgation", 1);
        }
        bundle.putString("param", gson.toJson(param));
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        context.startActivity(pushIntent);
    }
}
