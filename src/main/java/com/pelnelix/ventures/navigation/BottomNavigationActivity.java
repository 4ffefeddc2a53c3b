/*
 * Builds the home screen's tab bar from the app configuration cached in the CONFIG_CACHE
 * preferences under the current version name. Fragment tabs switch inside a single container,
 * while Activity tabs launch a new screen. initTabs turns each configured item into a Tab through
 * createTab, inflates its view with addTabView and selects the first Fragment tab; a preferences
 * listener retries the build when the config arrives late. onCreate also starts an update check,
 * loads the popup list, and registers for grey-mode events and the step counter; onDestroy drops
 * the listener, EventBus and sensor registrations.
 */
package com.pelnelix.ventures.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.activity.popup.ActivityPopupLoader;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.navigation.event.AppPlaster;
import com.pelnelix.ventures.navigation.stepcount.utils.StepCountCheckUtil;
import com.pelnelix.ventures.navigation.widget.UpdateDialog;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.download.UpdateService;
import com.pelnelix.ventures.yskzhqsyiekh.server.impl.TMAppAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 首页（底部导航）：导航项取自 GetConfigService 缓存的 app 配置（content.tabs），
 * 原生项打开 src 指定的 Fragment 或 Activity，网页项以 TMWebFragment 打开 wwwFolder+src。
 * 同时负责版本更新检查、首页弹窗、灰色模式切换和计步
 */
public class BottomNavigationActivity extends TMActivity implements SensorEventListener {

    private static final String TAG = "BottomNavigationActivity";
    /**
     * Preferences file that holds the app config JSON, keyed by version name.
     */
    private static final String CONFIG_CACHE = "CONFIG_CACHE";
    /**
     * Preferences file that keeps today's date and the step-counter baseline.
     */
    private static final String SP_STEP = "step_count";

    /**
     * Static so other screens can read the step state through isSupportStepCount and
     * getTodayCount; it is set by initStepCount.
     */
    private static boolean sSupportStepCount;
    /**
     * Steps since the first sensor reading of the current day; stays 0 until the first sensor
     * event arrives.
     */
    private static int sTodayCount;

    private final Gson gson = new Gson();
    /**
     * Tabs in display order; a tab's position is also its fragment tag suffix and the index
     * selectTab takes.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    /**
     * -1 means no Fragment tab is showing yet, so selectTab has nothing to hide.
     */
    private int currentIndex = -1;
    private SharedPreferences configCache;
    private SensorManager sensorManager;

    /**
     * 首次启动时配置可能尚未取回，取回后再建立导航
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener configListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                    // Fires for any key written to CONFIG_CACHE; the isEmpty check keeps later
                    // writes from appending a second set of tabs. The listener is kept in a field
                    // because SharedPreferences does not hold a strong reference to its listeners.
                    if (tabs.isEmpty()) {
                        initTabs();
                    }
                }
            };

    /**
     * 导航项：{native, src, paramStr, wwwFolder}，另有标题与图标
     */
    public static class Tab {
        public String title;
        public String icon;
        public String iconSelected;
        /**
         * createTab sets exactly one of fragment and activityClass: fragment for web items and
         * non-Activity native classes, activityClass for Activity classes.
         */
        public Fragment fragment;
        public Class<?> activityClass;
        public String paramStr;
        /**
         * Set by addTabView; showTabState looks up the title and icon views inside it.
         */
        View view;
    }

    public static boolean isSupportStepCount() {
        return sSupportStepCount;
    }

    public static int getTodayCount() {
        return sTodayCount;
    }

    /**
     * TopNavigationActivity overrides this with a layout that puts the bar on top, so both layouts
     * need navigation_tab_bar and navigation_content.
     */
    protected int getLayoutId() {
        return R.layout.activity_bottom_navigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        tabBar = (LinearLayout) findViewById(R.id.navigation_tab_bar);
        // The listener is registered before initTabs, so a config written after this first attempt
        // still triggers a build.
        configCache = getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        configCache.registerOnSharedPreferenceChangeListener(configListener);
        initTabs();
        EventBus.getDefault().register(this);
        // The update check, popup load and step counter run whether or not the tabs could be built
        // yet.
        checkUpdate();
        loadActivityPopup();
        initStepCount();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    private void initTabs() {
        // Keyed by the current version name, so a config cached under another version name is not
        // read.
        String cache = configCache.getString(TMAndroid.getVersionName(this), "");
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        JsonObject appConfig = gson.fromJson(cache, JsonObject.class);
        JsonObject config = appConfig.getAsJsonObject("config");
        // Saved before any tab view is made, because showTabState reads the theme color every time
        // it draws a tab.
        if (config != null && config.has("theme_color")) {
            TMSharedPUtil.saveTMThemeColor(this, config.get("theme_color").getAsString());
        }
        JsonObject content = appConfig.getAsJsonObject("content");
        // With no content or no tabs array there is no tab bar, and the listener may try again on
        // a later write.
        JsonArray items = content == null ? null : content.getAsJsonArray("tabs");
        if (items == null) {
            return;
        }
        for (JsonElement element : items) {
            Tab tab = createTab(element.getAsJsonObject());
            if (tab != null) {
                // 由保存状态重建时，沿用恢复的页面（先隐藏，选中时再显示），不再另加新页面
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + tabs.size());
                // tabs.size() is the index this tab is about to get, which matches the "tab"+index
                // tag that selectTab uses. Only Fragment tabs take the restored page, since
                // Activity tabs have none.
                if (restored != null && tab.fragment != null) {
                    tab.fragment = restored;
                    getSupportFragmentManager().beginTransaction().hide(restored).commitAllowingStateLoss();
                }
                tabs.add(tab);
                addTabView(tab);
            }
        }
        // Selects the first Fragment tab, because selectTab ignores Activity tabs; if there is no
        // Fragment tab, nothing is selected.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).fragment != null) {
                selectTab(i);
                break;
            }
        }
    }

    /**
     * 原生项的类不在应用中时，该项不显示
     */
    private Tab createTab(JsonObject item) {
        Tab tab = new Tab();
        tab.title = getString(item, "title");
        tab.icon = getString(item, "icon");
        tab.iconSelected = getString(item, "icon_selected");
        tab.paramStr = getString(item, "paramStr");
        // Missing keys come back as "", so an absent src makes Class.forName throw and drops a
        // native item.
        String src = getString(item, "src");
        boolean isNative = item.has("native") && item.get("native").getAsBoolean();
        if (isNative) {
            try {
                Class<?> clazz = Class.forName(src);
                // Activity subclasses are launched on tap; any other class is instantiated as a
                // support Fragment and gets paramStr under "json_parameter". A class that is not a
                // Fragment makes this throw, which also drops the item.
                if (Activity.class.isAssignableFrom(clazz)) {
                    tab.activityClass = clazz;
                } else {
                    Fragment fragment = Fragment.instantiate(this, src);
                    Bundle args = new Bundle();
                    args.putString("json_parameter", tab.paramStr);
                    fragment.setArguments(args);
                    tab.fragment = fragment;
                }
            } catch (Exception e) {
                TMLog.e(TAG, "navigation item not available: " + src);
                return null;
            }
        } else {
            String loadUrl = getString(item, "wwwFolder") + src;
            if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
                loadUrl = "file:///android_asset/" + loadUrl;
            }
            Bundle bundle = new Bundle();
            bundle.putString("load_url", loadUrl);
            bundle.putString("multi_window_arguments", tab.paramStr);
            tab.fragment = TMWebFragment.newInstance(bundle);
        }
        return tab;
    }

    private void addTabView(final Tab tab) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_navigation_tab, tabBar, false);
        ((TextView) view.findViewById(R.id.navigation_tab_title)).setText(tab.title);
        // Zero width with weight 1 gives every tab an equal share of the bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tabBar.addView(view, lp);
        tab.view = view;
        // initTabs adds the tab to the list before calling this method, so indexOf returns the
        // tab's own position.
        final int index = tabs.indexOf(tab);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to this activity's onClick(View) first. It then either launches
                // the Activity tab with paramStr as "multi_window_arguments", leaving the current
                // selection as it is, or switches to the Fragment tab.
                BottomNavigationActivity.this.onClick(v);
                if (tab.activityClass != null) {
                    Intent intent = new Intent(BottomNavigationActivity.this, tab.activityClass);
                    intent.putExtra("multi_window_arguments", tab.paramStr);
                    startActivity(intent);
                } else {
                    selectTab(index);
                }
            }
        });
        // Every tab starts unselected, and selectTab later highlights one.
        showTabState(tab, false);
    }

    public void selectTab(int index) {
        // Ignores a tap on the current tab, indexes out of range and Activity tabs.
        if (index == currentIndex || index < 0 || index >= tabs.size() || tabs.get(index).fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // currentIndex is only ever set to a Fragment tab, so the fragment to hide exists.
        if (currentIndex >= 0) {
            transaction.hide(tabs.get(currentIndex).fragment);
            showTabState(tabs.get(currentIndex), false);
        }
        Fragment fragment = tabs.get(index).fragment;
        // The first visit adds the fragment with tag "tab"+index, which initTabs uses to find it
        // after the activity is recreated; later visits only show it, so its state is kept. For
        // example, going from tab 0 to tab 2 hides tab0 and adds tab2.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.navigation_content, fragment, "tab" + index);
        }
        // commitAllowingStateLoss does not throw when the activity state was already saved, for
        // instance when the config listener fires late.
        transaction.commitAllowingStateLoss();
        currentIndex = index;
        showTabState(tabs.get(index), true);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void showTabState(Tab tab, boolean selected) {
        TextView titleTv = (TextView) tab.view.findViewById(R.id.navigation_tab_title);
        String themeColor = TMSharedPUtil.getTMThemeColor(this);
        // The selected color is the saved theme color, parsed with Color.parseColor, or
        // navigation_tab_selected when none is saved; unselected tabs always use
        // navigation_tab_normal.
        int selectedColor = TextUtils.isEmpty(themeColor)
                ? getResources().getColor(R.color.navigation_tab_selected) : Color.parseColor(themeColor);
        titleTv.setTextColor(selected ? selectedColor : getResources().getColor(R.color.navigation_tab_normal));
        String icon = selected ? tab.iconSelected : tab.icon;
        if (!TextUtils.isEmpty(icon)) {
            // Relative icon paths are resolved against TMServerConfig.BASE_URL; an empty icon
            // leaves the ImageView as it was.
            if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
                icon = TMServerConfig.BASE_URL + icon;
            }
            Glide.with(this).load(icon).into((ImageView) tab.view.findViewById(R.id.navigation_tab_icon));
        }
    }

    private static String getString(JsonObject object, String key) {
        // Returns "" for missing keys and JSON null, so callers can concatenate and compare
        // without null checks.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /**
     * 检查更新：有新版本时弹出更新对话框
     */
    private void checkUpdate() {
        TMAppAjaxModelImpl.getInstance(this).checkUpdateClient(TMAndroid.getVersionName(this), "Android", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject json = gson.fromJson(response, JsonObject.class);
                // Gson returns null for an empty response, hence the null check; the code goes on
                // only for code 200 with a data object.
                if (json == null || !json.has("code") || json.get("code").getAsInt() != 200
                        || !json.has("data") || !json.get("data").isJsonObject()) {
                    return;
                }
                JsonObject data = json.getAsJsonObject("data");
                // A "version" key in data is what triggers the dialog. The title comes from the
                // top-level msg and the body from data.remarks, and isFinishing keeps the dialog
                // off an activity that is closing.
                if (data.has("version") && !isFinishing()) {
                    showUpdateDialog(getString(json, "msg"), getString(data, "remarks"), getString(data, "update_url"));
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                TMLog.i(TAG, "checkUpdateClient: " + e.getMessage());
            }
        });
    }

    private void showUpdateDialog(String title, String content, final String downUrl) {
        final UpdateDialog updateDialog = new UpdateDialog(this, title, content, false);
        updateDialog.setSelectedListener(new UpdateDialog.OnSelectedListener() {
            @Override
            public void onGoto() {
                // With no update_url the button only closes the dialog; otherwise the APK is saved
                // as the current time in milliseconds plus ".apk".
                if (!TextUtils.isEmpty(downUrl)) {
                    new UpdateService(BottomNavigationActivity.this).download(downUrl, System.currentTimeMillis() + ".apk");
                    Toast.makeText(BottomNavigationActivity.this, "后台下载中...", Toast.LENGTH_SHORT).show();
                }
                updateDialog.dismiss();
            }

            @Override
            public void onCancel() {
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    /**
     * 首页弹窗：取回弹窗列表后保存，由 ActivityPopupLoader 按规则展示
     */
    private void loadActivityPopup() {
        // Sends an empty JSON object as the request body; the list is saved before show is called
        // on the same loader.
        TMUserAjaxModelImpl.getInstance(this).getPopupList("{}", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                if (TextUtils.isEmpty(response) || isFinishing()) {
                    return;
                }
                ActivityPopupLoader.getInstance().savePopupList(BottomNavigationActivity.this, response);
                ActivityPopupLoader.getInstance().show(BottomNavigationActivity.this);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                TMLog.i(TAG, "getPopupList: " + e.getMessage());
            }
        });
    }

    /**
     * 灰色开关更新：按新的配置为当前页加上或去掉灰色
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppPlaster(AppPlaster appPlaster) {
        boolean plaster = false;
        try {
            // data is JSON whose "value" field is a string holding a second JSON object. Grey mode
            // turns on only if that inner "value" is 1 and the current time lies strictly between
            // start_time and end_time, in Unix seconds: with start 1000 and end 2000, now 1500
            // gives grey but now 2000 does not. A missing field or a parse error leaves plaster
            // false.
            JsonObject config = gson.fromJson(appPlaster.getData(), JsonObject.class);
            JsonObject value = gson.fromJson(config.get("value").getAsString(), JsonObject.class);
            long now = System.currentTimeMillis() / 1000;
            plaster = value.get("value").getAsInt() == 1 && value.has("start_time") && value.has("end_time")
                    && value.get("start_time").getAsLong() < now && now < value.get("end_time").getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (plaster == currentStatePlaster) {
            return;
        }
        // Saturation 0 on a hardware-layer paint draws the whole window in greyscale;
        // LAYER_TYPE_NONE removes the filter again.
        if (plaster) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_NONE, null);
        }
        currentStatePlaster = plaster;
    }

    /**
     * 计步：今日步数 = 计步传感器累计值 - 今日首次读数
     */
    private void initStepCount() {
        // Without step-counter support, sensorManager stays null and getTodayCount stays 0.
        sSupportStepCount = new StepCountCheckUtil(this).isSupportStepCountSensor();
        if (!sSupportStepCount) {
            return;
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // TYPE_STEP_COUNTER reports the steps since the last reboot, so today's count is the
        // difference from a stored baseline.
        int total = (int) event.values[0];
        SharedPreferences sp = getSharedPreferences(SP_STEP, Context.MODE_PRIVATE);
        // The day boundary follows the device time zone; Locale.CHINA only fixes the format of the
        // digits.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        int base = sp.getInt("base", -1);
        // Resets the baseline to the current reading on a new day, when no baseline is stored, or
        // when the reading has fallen below it, as after a reboot. Example: base 5000 and total
        // 5230 give 230; after a reboot, a total of 120 becomes the new base and the count
        // restarts at 0.
        if (!today.equals(sp.getString("date", "")) || base < 0 || base > total) {
            base = total;
            sp.edit().putString("date", today).putInt("base", base).apply();
        }
        sTodayCount = total - base;
    }

    /**
     * Required by SensorEventListener; accuracy is not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate; sensorManager is null when step counting is
        // unsupported.
        configCache.unregisterOnSharedPreferenceChangeListener(configListener);
        EventBus.getDefault().unregister(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }
}
