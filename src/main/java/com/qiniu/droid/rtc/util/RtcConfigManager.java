/*
 * Holds per-device media settings that are cached in shared preferences and refreshed from a
 * config server. The singleton is set up once by init2, which loads cached values and, until a
 * fetched reply has been parsed and saved, starts a background fetch. fetchConfigIfNeeded starts a
 * ConfigFetchTask thread, which calls fetchRtcConfig to build the request, parse the JSON reply
 * into the fields and persist them with saveConfig. The query methods combine these fields with
 * fixed model lists matched against the device model.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

import com.qiniu.droid.rtc.core.ServerEnv;

/****************************
 * Configs from RTN server. *
 ****************************
 */

public class RtcConfigManager {

    /**
     * Models are compared with List.contains, so a match needs the exact model text, including
     * case and spacing.
     */
    public static final List<String> fastAudioModels = Arrays.asList(
            "MI 8"
            , "MI 5s"
            , "MI 5s Plus"
            , "Nexus 6P"
            , "OE106"
            , "OPPO R9s"
            , "vivo X7"
            , "BAH-W09"
            , "oi118 V18 Pro"
            , "vivo X9s Plus"
            , "MI 5X"
            , "LLD-AL00"
            , "PCRM00"
            , "S3"
            , "MI CC 9 Meitu Edition"
            , "OPPO R9s Plus"
            , "HWI-AL00"
            , "vivo X21i A"
            , "vivo x9puls"
            , "SM-G9750"
            , "SHT-W09"
            , "MI NOTE PRO"
            , "vivo X20A"
            , "BND-AL10"
            , "V1913A"
            , "MI PAD 4 PLUS"
            , "MI PAD 4"
            , "vivo X7Plus"
            , "ANE-AL00"
            , "vivoY7s"
            , "LYA-AL00"
            , "V1818CA"
            , "Mi Note 3"
            , "LLD-AL10"
            , "V1901A"
            , "vivo X6S A"
    );

    public static final List<String> softAecModels = Arrays.asList(
            "V1913A"
            , "ANE-AL00"
    );
    /**
     * Built with double-brace initialization, which creates an anonymous HashMap subclass, mapping
     * model names to alignment values.
     */
    public static final Map<String, Integer> alignmentByModel;
    static {
        alignmentByModel = new HashMap<String, Integer>() {{
            put("SCH-I959", 16);
            put("DUK-AL20", 32);
            put("STF-AL00", 32);
        }};
    }

    private static String tag = "RTCConfigHelper";
    private static String prefsName = "com.qiniu.droid.rtc.config";
    private static String keyAudioSampleRate = "audioSampleRate";
    private static String keyResolutionAlignment = "resolutionAlignmentForMediaCodec";
    private static String keySoftAec = "webrtcSoftAec";
    private static String keyPreKeyFetchDone = "preKeyFetchConfigDoneWhenInit";
    private static RtcConfigManager instance = null;

    private Context appContext;
    private SharedPreferences sharedPrefs;
    private int audioSampleRate;
    private int resolutionAlignment;
    private boolean softAecEnabled;
    private String overrideModel;
    private boolean fetching = false;
    private long lastFetchTime;
    private boolean initialized = false;

    /**
     * Lazily creates the single instance; synchronization keeps two first callers from each
     * creating one.
     */
    public static synchronized RtcConfigManager getInstance() {
        if (instance == null) {
            instance = new RtcConfigManager();
        }
        return instance;
    }

    /**
     * Only the first call has any effect; later calls return at once, even with a different
     * context. Once saveConfig has marked the pre-key fetch done, later process starts rely on the
     * cached values and skip the fetch here.
     */
    public void init2(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logging.d(tag, "init()");
        appContext = context.getApplicationContext();
        sharedPrefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        loadCachedConfig();
        if (!isPreKeyFetchDone()) {
            fetchConfigIfNeeded();
        }
    }

    private void loadCachedConfig() {
        // -1 and false are used when nothing has been saved yet, the same defaults used when the
        // server omits a key.
        audioSampleRate = sharedPrefs.getInt(keyAudioSampleRate, -1);
        resolutionAlignment = sharedPrefs.getInt(keyResolutionAlignment, -1);
        softAecEnabled = sharedPrefs.getBoolean(keySoftAec, false);
    }

    private boolean isPreKeyFetchDone() {
        return sharedPrefs.getBoolean(keyPreKeyFetchDone, false);
    }

    private void saveConfig() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(keyAudioSampleRate, audioSampleRate);
        editor.putInt(keyResolutionAlignment, resolutionAlignment);
        editor.putBoolean(keySoftAec, softAecEnabled);
        // Marking the fetch done here makes init2 skip fetching on later starts once any reply has
        // parsed successfully.
        editor.putBoolean(keyPreKeyFetchDone, true);
        editor.apply();
    }

    public synchronized void fetchConfigIfNeeded() {
        // Starts a fetch only if none is running and either no fetch has succeeded in this process
        // or the last success was more than 5000 ms ago; lastFetchTime changes only on a parsed
        // reply, so failures do not delay the next attempt.
        if (!fetching && (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime > 5000)) {
            fetching = true;
            new Thread(new ConfigFetchTask()).start();
        }
    }

    public boolean isFastAudioDevice() {
        return fastAudioModels.contains(getModel()) || isSampleRate16k();
    }

    public boolean isSampleRate16k() {
        return audioSampleRate == 16000;
    }

    public boolean isSoftAecDevice() {
        return softAecModels.contains(getModel()) || softAecEnabled;
    }

    /**
     * The result depends only on the manufacturer check: 32 when it matches, otherwise 16.
     */
    public int getResolutionAlignment() {
        int retAlign;
        if (CommonUtils2.isHuawei()) {
            retAlign = 32;
            Logging.i(tag, "Resolution Alignment : " + retAlign);
        } else {
            retAlign = 16;
        }
        return retAlign;
    }

    /**
     * Synchronized so writes to fetching use the same lock that fetchConfigIfNeeded holds while
     * reading it.
     */
    private synchronized void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    private String getModel() {
        return TextUtils.isEmpty(overrideModel) ? Build.MODEL : overrideModel;
    }

    private void fetchRtcConfig() {
        Logging.d(tag, "fetchRtcConfigToken()");
        if (appContext == null) {
            return;
        }

        // build url
        Uri uri = Uri.parse(ServerEnv.getServerUrl(appContext) + "/v3/config/android");
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("osVersion", Build.VERSION.RELEASE);
        uriBuilder.appendQueryParameter("brand", Build.BRAND);
        uriBuilder.appendQueryParameter("model", getModel());
        uriBuilder.appendQueryParameter("sdkVersion", "3.0.0");
        uriBuilder.appendQueryParameter("packageName", CommonUtils2.getPackageName(appContext));
        uri = uriBuilder.build();
        String urlString = uri.toString();

        if (!TextUtils.isEmpty(overrideModel)) {
            Logging.d(tag, "fetchRtcConfigToken, " + urlString);
        }

        // send request
        HttpConnection httpConnection = new HttpConnection("GET", urlString, null);
        // A null response is treated as failure, and the fields and saved config are left as they
        // were.
        String response = httpConnection.sendRequest(false);

        // handling result
        if (response == null) {
            Logging.w(tag, "fetchRtcConfigToken error, " + httpConnection.getErrorMessage());
        } else {
            Logging.d(tag, "fetchRtcConfigToken success, " + response);

            // parsing response
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Missing keys fall back to -1 or false; the alignment is read under the same key
                // string used for storage, while the other two values use their own names.
                audioSampleRate = jsonObject.optInt("audioSampleRate", -1);
                resolutionAlignment = jsonObject.optInt(keyResolutionAlignment, -1);
                softAecEnabled = jsonObject.optBoolean("enableSoftAec", false);
                lastFetchTime = System.currentTimeMillis();

                // save config
                saveConfig();
            } catch (JSONException e) {
                Logging.w(tag, "fetchRtcConfigToken error, " + e.getMessage());
            }
        }
    }

    private static class ConfigFetchTask implements Runnable {

        @Override
        public void run() {
            // Runs on its own thread; clearing fetching afterwards, whether or not the reply
            // parsed, lets fetchConfigIfNeeded start another fetch.
            RtcConfigManager.getInstance().setFetching(true);
            RtcConfigManager.getInstance().fetchRtcConfig();
            RtcConfigManager.getInstance().setFetching(false);
        }

    }

}
