/*
 * Shows a start-up advert when one has been downloaded, then moves on to the user protocol screen.
 * showAdvert reads the advert config cached for the current version name, takes the first listed
 * file that exists on disk, and shows it as a video or an image. A one-second countdown on the
 * handler updates the skip label until time runs out. The skip label, the end of the countdown,
 * and an advert tap with a link all leave the screen, but the gone flag lets only the first of
 * these navigate. When there is no advert, a single delayed call leaves after NO_ADVERT_DELAY ms.
 */
package com.pelnelix.ventures.yskzhqsyiekh;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.navigation.UserProtocolActivity;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.usercenter.utils.download.FileUtils;

import java.io.File;

/**
 * 启动页：有已下载的开屏广告时展示 show_time 秒（点击打开广告链接），然后进入用户协议页
 */
public class SplashActivity extends TMActivity {

    /**
     * Both preference files are keyed by the app's version name, so a cache written under another
     * version name is not read.
     */
    private static final String START_CONFIG_CACHE = "START_CONFIG_CACHE";
    private static final String CONFIG_CACHE = "CONFIG_CACHE";
    /**
     * Seconds used when show_time is missing or not positive.
     */
    private static final int DEFAULT_SHOW_TIME = 3;
    private static final long NO_ADVERT_DELAY = 1000;

    /**
     * Runs the countdown and delayed exits on the thread that created the activity; every exit
     * path clears all of its callbacks.
     */
    private final Handler handler = new Handler();
    private TextView skipTv;
    private int leftTime;
    /**
     * Set by whichever exit happens first; goToProtocol and openAdvert both return early once it
     * is true.
     */
    private boolean gone;

    /**
     * With leftTime 3, the label shows 3, then 2 after one second, then 1 after two, and after
     * three seconds leftTime reaches 0 and the screen moves on.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            leftTime--;
            if (leftTime <= 0) {
                goToProtocol();
            } else {
                skipTv.setText("跳过 " + leftTime);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        skipTv = (TextView) findViewById(R.id.splash_skip_tv);
        skipTv.setOnClickListener(this);
        // Without a usable advert, the skip label stays hidden and the screen leaves after the
        // fixed delay.
        if (!showAdvert()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToProtocol();
                }
            }, NO_ADVERT_DELAY);
        }
    }

    /**
     * 展示 GetConfigService 缓存并下载好的开屏广告
     *
     * @return 是否有广告可展示
     */
    private boolean showAdvert() {
        // An empty default makes a missing cache entry behave like no advert.
        String startConfig = getSharedPreferences(START_CONFIG_CACHE, Context.MODE_PRIVATE)
                .getString(TMAndroid.getVersionName(this), "");
        if (TextUtils.isEmpty(startConfig)) {
            return false;
        }
        final JsonObject advert = new Gson().fromJson(startConfig, JsonObject.class);
        // The advert is used only when the file list, the type and the id are all present.
        if (advert == null || !advert.has("file_arr") || !advert.has("adv_type") || !advert.has("id")) {
            return false;
        }
        int advType = advert.get("adv_type").getAsInt();
        int id = advert.get("id").getAsInt();
        String path = null;
        // Each name in file_arr is turned into a local path from the package name, file name, id
        // and type, and the first existing file is used.
        for (JsonElement file : advert.getAsJsonArray("file_arr")) {
            String candidate = FileUtils.getFilePath(this, getPackageName(), file.getAsString(), id, advType);
            if (new File(candidate).exists()) {
                path = candidate;
                break;
            }
        }
        if (path == null) {
            return false;
        }
        View advertView;
        // Type 4 is played as a video; every other type is decoded as a bitmap.
        if (advType == 4) {
            VideoView videoView = (VideoView) findViewById(R.id.splash_advert_video);
            videoView.setVideoPath(path);
            videoView.start();
            advertView = videoView;
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.splash_advert_iv);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            advertView = imageView;
        }
        advertView.setVisibility(View.VISIBLE);
        // A tap first goes through the activity's own onClick and then tries to open the advert
        // link.
        advertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.onClick(v);
                openAdvert(advert);
            }
        });
        // For example, show_time 5 gives 5 seconds, while 0 or a missing value gives
        // DEFAULT_SHOW_TIME.
        leftTime = advert.has("show_time") && advert.get("show_time").getAsInt() > 0
                ? advert.get("show_time").getAsInt() : DEFAULT_SHOW_TIME;
        skipTv.setText("跳过 " + leftTime);
        skipTv.setVisibility(View.VISIBLE);
        // The first tick comes one second after the advert appears.
        handler.postDelayed(countDown, 1000);
        return true;
    }

    /**
     * 点击广告：没有链接时不处理
     */
    private void openAdvert(JsonObject advert) {
        String link = getString(advert, "launchAdvertisingLinksAndroid");
        // Without a link the tap does nothing and the countdown keeps running.
        if (TextUtils.isEmpty(link) || gone) {
            return;
        }
        gone = true;
        // Cancelling the pending countdown stops it from navigating a second time after this
        // activity finishes.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, SplashWebActivity.class);
        intent.putExtra("launchAdvertisingLinksAndroid", link);
        intent.putExtra("launchAdvertisingTitleAndroid", getString(advert, "launchAdvertisingTitleAndroid"));
        intent.putExtra("launchAdvertisingName", getString(advert, "launchAdvertisingName"));
        startActivity(intent);
        finish();
    }

    private static String getString(JsonObject object, String key) {
        // Returns "" for keys that are absent or JSON null, so callers can test the result with
        // TextUtils.isEmpty.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.splash_skip_tv) {
            goToProtocol();
        }
    }

    /**
     * 进入用户协议页；首页结构（上下或底部导航）取自缓存的 app 配置
     */
    private void goToProtocol() {
        if (gone) {
            return;
        }
        gone = true;
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, UserProtocolActivity.class);
        // Tells the protocol screen which home layout to use.
        intent.putExtra("isTop", isTopNavigation());
        startActivity(intent);
        finish();
    }

    private boolean isTopNavigation() {
        String appConfig = getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE)
                .getString(TMAndroid.getVersionName(this), "");
        if (TextUtils.isEmpty(appConfig)) {
            return false;
        }
        // Top navigation is chosen only when the cached "config" object has navigation_type "top";
        // a missing cache or a missing object gives false.
        JsonObject config = new Gson().fromJson(appConfig, JsonObject.class).getAsJsonObject("config");
        return config != null && "top".equals(getString(config, "navigation_type"));
    }

    @Override
    protected void onDestroy() {
        // Clears pending ticks so none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
