/*
 * Application start-up. onCreate builds the base configuration, registers LifeHandler for activity
 * lifecycle callbacks, starts the two configuration services, and finally calls onAfterCreate for
 * subclasses. The configuration comes from a JSON asset, optionally overridden by a domain stored
 * in the "domain" preferences. It is saved through TMSharedPUtil together with default theme
 * colours before TMServerConfig.BASE_URL is set from it.
 */
package com.pelnelix.ventures.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.navigation.LifeHandler;
import com.pelnelix.ventures.navigation.service.GetUserCenterConfigService;
import com.pelnelix.ventures.yskzhqsyiekh.app.GetConfigService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用基类：读取 assets 中的基础配置并保存，设置服务器地址，注册生命周期回调，启动配置服务
 */
public class TMApplication extends Application {

    private static final String TAG = "TMApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the services start and before subclass initialisation, so the saved
        // configuration and base URL are in place for both.
        initBaseConfig();
        registerActivityLifecycleCallbacks(new LifeHandler());
        startService(new Intent(this, GetConfigService.class));
        startService(new Intent(this, GetUserCenterConfigService.class));
        onAfterCreate();
    }

    /**
     * 基础配置初始化完成之后调用，子类在此初始化各自的组件
     */
    protected void onAfterCreate() {
    }

    /**
     * 读取 assets/config.json；输入过的域名（"domain"）替换其中的 domain
     */
    private void initBaseConfig() {
        String configStr = readAsset(TMConstant.Config.CONFIG_FILE_NAME);
        // A missing or unreadable asset leaves BASE_URL, the saved config and the theme colours
        // untouched.
        if (TextUtils.isEmpty(configStr)) {
            return;
        }
        Gson gson = new Gson();
        JsonObject config = gson.fromJson(configStr, JsonObject.class);
        SharedPreferences sp = getSharedPreferences("domain", Context.MODE_PRIVATE);
        // The stored value is itself JSON, holding a "url" and a "hasUsed" flag.
        String domainStr = sp.getString("domain", "");
        if (!TextUtils.isEmpty(domainStr)) {
            JsonObject domain = gson.fromJson(domainStr, JsonObject.class);
            // Only a url starting with "http" replaces the asset's domain; any other stored value
            // is ignored.
            if (domain.has("url") && domain.get("url").getAsString().startsWith("http")) {
                config.addProperty("domain", domain.get("url").getAsString());
                // The first time a stored domain is applied, hasUsed becomes true and is written
                // back asynchronously through apply().
                if (!domain.get("hasUsed").getAsBoolean()) {
                    domain.addProperty("hasUsed", true);
                    sp.edit().putString("domain", gson.toJson(domain)).apply();
                }
            }
        }
        // Saves the merged config, including any overriding domain, which is what later readers of
        // TMSharedPUtil get.
        TMSharedPUtil.saveTMBaseConfig(this, gson.toJson(config));
        initThemeColors(config);
        // Without a "domain" key, BASE_URL keeps whatever value it already had.
        if (config.has("domain")) {
            TMServerConfig.BASE_URL = config.get("domain").getAsString();
        }
        TMConstant.logo = R.drawable.tm_logo;
        TMLog.i(TAG, "BASE_URL: " + TMServerConfig.BASE_URL);
    }

    /**
     * 页面直接解析的主题色、夜间主题色、标题文字颜色：未保存过时取基础配置中的值
     */
    private void initThemeColors(JsonObject config) {
        // Each colour is seeded only when nothing is saved yet, so a colour saved earlier wins
        // over the asset on later launches.
        if (TextUtils.isEmpty(TMSharedPUtil.getTMThemeColor(this)) && config.has("theme_color")) {
            TMSharedPUtil.saveTMThemeColor(this, config.get("theme_color").getAsString());
        }
        if (TextUtils.isEmpty(TMSharedPUtil.getTMNightThemeColor(this)) && config.has("night_theme_color")) {
            TMSharedPUtil.saveTMNightThemeColor(this, config.get("night_theme_color").getAsString());
        }
        if (TextUtils.isEmpty(TMSharedPUtil.getTMTitleTextColor(this)) && config.has("title_text_color")) {
            TMSharedPUtil.saveTMTitleTextColor(this, config.get("title_text_color").getAsString());
        }
    }

    private String readAsset(String name) {
        // try-with-resources closes the asset stream. A 4 KB buffer copies the stream into memory,
        // and the bytes are then decoded as UTF-8.
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            TMLog.e(TAG, "config: " + e.getMessage());
            // The empty string makes initBaseConfig skip all configuration.
            return "";
        }
    }
}
