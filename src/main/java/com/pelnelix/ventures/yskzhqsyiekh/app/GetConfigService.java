/*
 * A started service that, on each start command, reads a saved base config and fetches two server
 * payloads. The config document is cached as raw JSON in the CONFIG_CACHE preferences under the
 * app's version name. The splash ("开屏广告") start config is cached in START_CONFIG_CACHE only after
 * every file it lists has downloaded. Each fetch re-calls itself on a bad response or an error,
 * gated by a per-instance attempt counter, so at most three requests go out. A failed third config
 * attempt is reported to a monitor endpoint, and a finished download batch posts a DownloadEvent
 * on EventBus.
 */
package com.pelnelix.ventures.yskzhqsyiekh.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.event.DownloadEvent;
import com.pelnelix.ventures.usercenter.utils.download.DownloadApi;
import com.pelnelix.ventures.usercenter.utils.download.DownloadCallBack;
import com.pelnelix.ventures.usercenter.utils.download.FileUtils;
import com.pelnelix.ventures.yskzhqsyiekh.R;
import com.pelnelix.ventures.yskzhqsyiekh.server.TMAppAjaxModel;
import com.pelnelix.ventures.yskzhqsyiekh.server.TMAppAjaxModelMonitor;
import com.pelnelix.ventures.yskzhqsyiekh.server.impl.TMAppAjaxModelImpl;
import com.pelnelix.ventures.yskzhqsyiekh.server.impl.TMAppAjaxModelImplMonitor;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import org.greenrobot.eventbus.EventBus;

public class GetConfigService extends Service {
    /**
     * Counts config attempts over the service instance's whole life and is never reset, so once it
     * passes 3 a later start command sends no config request.
     */
    private int getConfigTimes;
    /**
     * Key for the entries in both caches; it keeps its initial value if the package lookup in
     * onCreate fails.
     */
    private String mVersionName = "";
    SharedPreferences spConfigCache, spStartConfigCache;
    private final String CONFIG_CACHE = "CONFIG_CACHE";
    private final String START_CONFIG_CACHE = "START_CONFIG_CACHE";
    /**
     * Shared by getStartConfigFromNet and getStartConfigFromNetNew, so attempts by either method
     * count against one limit of three.
     */
    private int getStartConfigTimes;
    private Gson gson = new Gson();
    /**
     * Key in the "tm_sp" preferences holding the id of the splash config whose files were last
     * fully downloaded.
     */
    private static final String SPF_START_ID = "start_id";
    @Override
    public void onCreate() {
        TMLog.i("Morgan", "onCreate - Thread ID = " + Thread.currentThread().getId());
        // Both preference files are opened here, before any request callback can write to them.
        spConfigCache = getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        spStartConfigCache = getSharedPreferences(START_CONFIG_CACHE, Context.MODE_PRIVATE);
        try {
            PackageInfo packageInfo = getApplicationContext().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TMLog.e("version", e.getMessage());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TMLog.i("Morgan", "onStartCommand - startId = " + startId + ", Thread ID = " + Thread.currentThread().getId());
        TMBaseConfig baseConfig = TMSharedPUtil.getTMBaseConfig(getApplicationContext());
        if (baseConfig != null ){
            // The base URL is replaced with the saved domain only while it still equals this exact
            // address; any other value set elsewhere is kept.
            if (TMServerConfig.BASE_URL.equals("http://203.0.113.1")){
                TMServerConfig.BASE_URL = baseConfig.getDomain();
            }
            // Both requests are started without waiting for each other; their callbacks run
            // independently and touch separate caches and counters.
            getConfigFromNet(baseConfig.getConfigFile());
            getStartConfigFromNetNew();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        TMLog.i("Morgan", "onBind - Thread ID = " + Thread.currentThread().getId());
        // Returning null means clients cannot bind; the service only works through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        TMLog.i("Morgan", "onDestroy - Thread ID = " + Thread.currentThread().getId());
        super.onDestroy();
    }

    /**
     * 获取config接口
     */
    private void getConfigFromNet(String file_name) {
        // The counter is raised before the check, so the three allowed requests are numbered 1, 2
        // and 3.
        getConfigTimes++;
        if (getConfigTimes < 4) {
            TMLog.i("loginter", "getConfigFromNet: 静默" + getConfigTimes);
            final JsonObject configJson = new JsonObject();
            configJson.addProperty("file_name", file_name);
            TMAppAjaxModel tmAppAjaxModel = TMAppAjaxModelImpl.getInstance(this);
            tmAppAjaxModel.getConfig(configJson.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // A JSON empty array, with or without a space, counts as no config and
                        // goes to the retry-or-report branch instead of being cached.
                        if (!response.equals("[]") && !response.equals("[ ]") && !TextUtils.isEmpty(response)) {
                            try {
                                JsonObject config = gson.fromJson(response, JsonObject.class);
                                // A response is cached only when it has both the "config" and
                                // "content" keys; anything else is routed to onError, which
                                // retries or reports it.
                                boolean hasConfig = config.has("config");
                                boolean hasContent = config.has("content");
                                if (hasConfig && hasContent) {//本地保持config
                                    SharedPreferences.Editor edit = spConfigCache.edit();
                                    // Keyed by version name, so after an app update the cache has
                                    // no entry until a fetch succeeds; commit writes
                                    // synchronously.
                                    edit.putString(mVersionName, response);
                                    edit.commit();
                                    Log.i("loginter", "onNext: 保存了config静默");
                                } else {
                                    Throwable throwable = new Throwable(response);
                                    onError(null, throwable);
                                }
                            } catch (Exception e) {
                                onError(null, e);
                            }
                        } else {
                            // On attempts 1 and 2 an empty array triggers another request; on
                            // attempt 3 it is reported with the request JSON and the raw response
                            // instead.
                            if (getConfigTimes == 3) {
                                uploadError(gson.toJson(configJson), response);
                            } else {
                                getConfigFromNet(file_name);
                            }
                        }
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Example: failures on attempts 1 and 2 each call getConfigFromNet, raising
                    // the counter to 2 and then 3; the third failure uploads a report and makes no
                    // further request.
                    if (getConfigTimes == 3) {
                        uploadError(gson.toJson(configJson), e.getMessage());
                    } else {
                        getConfigFromNet(file_name);
                    }
                    TMLog.i("loginter", "getConfigFromNet onError静默: " + e.getMessage() + "\n");
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    /**
     * 获取config失败log
     */
    private void uploadError(String param, String content) {
        // Builds the diagnostic report: app, device, carrier and network details plus the failing
        // request and what came back.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_name", getString(R.string.app_name));
        jsonObject.addProperty("app_apk_id", SystemUtil.getAppProcessName(getApplicationContext()));
        jsonObject.addProperty("app_version", TMAndroid.getVersionName(GetConfigService.this));
        jsonObject.addProperty("device_type", TMAndroid.getDeviceModel());
        jsonObject.addProperty("system_version", SystemUtil.getSystemVersion());
        jsonObject.addProperty("isp", SystemUtil.getOperator(GetConfigService.this));
        jsonObject.addProperty("network_type", SystemUtil.getNetworkType(GetConfigService.this));
        // The reported URL is built from the current BASE_URL, which onStartCommand may have
        // replaced with the saved domain.
        jsonObject.addProperty("url", TMServerConfig.BASE_URL + "/api/Appconf/getConfig");
        // param is the request JSON sent to getConfig; content is either the response body or the
        // error message.
        jsonObject.addProperty("param", param);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("error_time", SystemUtil.getNowTime());
        TMAppAjaxModelMonitor tmAppAjaxModel = TMAppAjaxModelImplMonitor.getInstance(GetConfigService.this);
        // The report's outcome is only logged; a failed upload is not retried.
        tmAppAjaxModel.addMonitorApplog(jsonObject, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                if (!TextUtils.isEmpty(response)) {
                    TMLog.i("loginter", "addMonitorApplog: " + response);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                TMLog.i("loginter", "addMonitorApplog: onError" + e.getMessage());
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * start_config
     */
    private void getStartConfigFromNet() {
        getStartConfigTimes++;
        if (getStartConfigTimes < 4) {
            Log.i("loginter", "getStartConfigFromNet: 静默" + getStartConfigTimes);
            // The last stored splash id is sent so the server can answer relative to what the
            // device already has.
            int id = TMSharedP.getInt(GetConfigService.this, "tm_sp", SPF_START_ID);

            //开屏广告
            TMAppAjaxModel appAjaxModel = TMAppAjaxModelImpl.getInstance(this);
            appAjaxModel.getStartConfig(id, new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Gson gson = new Gson();
                    // Gson returns null for empty input, which the null check below sends to a
                    // retry.
                    JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                    if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                        int code = thirdLoginAll.get("code").getAsInt();
                        // Only code 200 stores data; every other code, 501 included, and a missing
                        // code all trigger another attempt under the shared limit.
                        if (200 == code) {
                            JsonObject jsonObject = thirdLoginAll.getAsJsonObject("data");
                            //保存数据到本地
                            SharedPreferences.Editor edit = spStartConfigCache.edit();
                            // Unlike the New variant, the data is cached immediately, without
                            // downloading any files.
                            edit.putString(mVersionName, gson.toJson(jsonObject));
                            edit.commit();
                            TMLog.i("loginter", "onNext: 保存了startconfig静默");
                        } else if (501 == code) {
                            getStartConfigFromNet();
                        } else {
                            getStartConfigFromNet();
                        }
                    } else {
                        getStartConfigFromNet();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    getStartConfigFromNet();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                }
            });
        }
    }

    /**
     * Holds the latest 200 response's "data" so the download callback can cache it and read its id
     * once all files finish.
     */
    private JsonObject startConfigNewData;
    private void getStartConfigFromNetNew() {
        getStartConfigTimes++;
        if (getStartConfigTimes < 4) {
            Log.i("loginter", "getStartConfigFromNetNew: 静默" + getStartConfigTimes);
            // Same stored id as the older method, read from "tm_sp".
            int id = TMSharedP.getInt(GetConfigService.this, "tm_sp", SPF_START_ID);

            //开屏广告
            TMAppAjaxModel appAjaxModel = TMAppAjaxModelImpl.getInstance(this);
            appAjaxModel.getStartConfigNew(id, new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Gson gson = new Gson();
                    JsonObject startConfigNew = gson.fromJson(response, JsonObject.class);

                    if (startConfigNew != null && startConfigNew.has("code")) {
                        int code = startConfigNew.get("code").getAsInt();
                        if (200 == code) {
                            // Stored in the field rather than cached now; the cache is written
                            // only when the download countdown reaches zero.
                            startConfigNewData = startConfigNew.getAsJsonObject("data");
                            startDownloadFile(startConfigNewData);

                        } else if (501 == code) {
                            // Both 501 and any other non-200 code retry the same way, sharing
                            // getStartConfigTimes with getStartConfigFromNet.
                            getStartConfigFromNetNew();
                        } else {
                            getStartConfigFromNetNew();
                        }
                    } else {
                        getStartConfigFromNetNew();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    getStartConfigFromNetNew();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                }
            });
        }
    }

    private void startDownloadFile(JsonObject startConfigNew) {
        int advType;
        JsonArray file_arr;
        int id;
        // Nothing happens unless both "adv_type" and "file_arr" are present; "id" is then read as
        // well.
        if (startConfigNew.has("adv_type") && startConfigNew.has("file_arr")) {
            file_arr = startConfigNew.get("file_arr").getAsJsonArray();
            advType = startConfigNew.get("adv_type").getAsInt();
            id = startConfigNew.get("id").getAsInt();
            // An empty file list clears the entire start-config cache, so no splash config remains
            // stored.
            if (file_arr == null || file_arr.size() == 0) {
                //清除本地缓存
                SharedPreferences.Editor edit = spStartConfigCache.edit();
                edit.clear();
                edit.commit();
            } else {
                //开始下载文件
                successDownloadNum = file_arr.size();
                // successDownloadNum has just been set to the file count; downloads run only when
                // both storage permissions are already granted.
                if (AndPermission.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    //清除旧文件
                    int old_id = TMSharedP.getInt(GetConfigService.this, "tm_sp", SPF_START_ID);
                    // Files saved under the previously stored id are removed before the new set is
                    // fetched.
                    FileUtils.clearFilePath(GetConfigService.this, getPackageName(), old_id);
                    // Each URL is downloaded with the new id and ad type from this response, not
                    // the old stored id.
                    for (int i = 0; i < file_arr.size(); i++) {
                        //开始下载
                        download(file_arr.get(i).getAsString(), id, advType);
                    }
                } else {
                    // Without storage permission, a request with code 1207 is started and nothing
                    // is downloaded in this run.
                    AndPermission.with(this)
                            .requestCode(1207)
                            .permission(Permission.STORAGE)
                            .start();
                }
            }
        }
    }

    /**
     * Counts down the downloads still outstanding; it is set to the file count before any download
     * starts.
     */
    private int successDownloadNum;
    private void download(String url, int id, int advType) {
        DownloadApi.Companion.download(GetConfigService.this, url, getPackageName(), id, advType, new DownloadCallBack() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onFinish() {
                // Example with 3 files: each onFinish lowers it 3 → 2 → 1 → 0, and only the call
                // that reaches 0 runs the block below.
                successDownloadNum--;
                if (successDownloadNum == 0) {
                    // Listeners learn that the full file set is on disk before the config
                    // referring to it is cached.
                    EventBus.getDefault().post(new DownloadEvent());
                    //保存数据到本地
                    SharedPreferences.Editor edit = spStartConfigCache.edit();
                    // The cached value is the "data" object kept from getStartConfigFromNetNew,
                    // keyed by version name.
                    edit.putString(mVersionName, gson.toJson(startConfigNewData));
                    edit.commit();
                    //保存开屏id
                    if (startConfigNewData.has("id")){
                    TMSharedP.putInt(GetConfigService.this, "tm_sp", SPF_START_ID, startConfigNewData.get("id").getAsInt());
                }
                    TMLog.i("loginter", "onNext: 文件下载完成,保存了startconfig静默");
                }
            }
        });
    }
}
