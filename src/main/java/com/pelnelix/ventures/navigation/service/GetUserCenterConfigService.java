/*
 * Fetches remote configs through the user ajax model each time the service is started. It looks in
 * the response's data.data array for the entry whose key is "appPlaster", saves that entry as JSON
 * in shared preferences, posts it as an AppPlaster event on the default EventBus and then stops
 * the service. A reply that is not code 200 with a data field, an error and a cancel each call
 * getConfig again, and the shared counter getConfigTimes caps the requests for the lifetime of
 * this service instance.
 */
package com.pelnelix.ventures.navigation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.navigation.event.AppPlaster;
import com.pelnelix.ventures.tools.GsonUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取个人中心（灰色开关）
 */
public class GetUserCenterConfigService extends Service {
    private String TAG = "GetUserCenterConfigService";
    /**
     * Counts getConfig calls across all starts of this instance and is never reset, so once it
     * passes 3, later onStartCommand calls send no request until the service is recreated.
     */
    private int getConfigTimes;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getConfig();
        // The request runs asynchronously, so the superclass result is returned at once; the
        // service is stopped only from handleGrayedOut.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getConfig() {
        // three attempts at most, as GetConfigService makes
        getConfigTimes++;
        if (getConfigTimes > 3) {
            return;
        }
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                // The reply is parsed into a generic JsonObject, so the code below walks the shape
                // {"code":..,"data":{"data":[{"key":..}, ..]}} by hand.
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code && configMessage.has("data")) {
                        JsonObject data = configMessage.getAsJsonObject("data");
                        // With code 200 but no nested array, an empty array, or no entry keyed
                        // "appPlaster", nothing is retried and stopSelf is not reached, so the
                        // service keeps running.
                        if (data.has("data")) {
                            JsonArray dataList = data.getAsJsonArray("data");
                            if (dataList != null && dataList.size() > 0) {
                                //从集合中查询所需的数据
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appPlaster")) {
                                        handleGrayedOut(dataList.get(i).getAsJsonObject());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A retry counts as one attempt: a first reply of code 500 sends a second
                        // request, and after the third failed reply getConfig returns at count 4
                        // without sending anything.
                        onError(null, null);
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                getConfig();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                getConfig();
            }
        });
    }


    /**
     * The preference file and key are both "appPlaster". The saved copy outlives the service,
     * while the posted event reaches only subscribers registered at the moment of posting.
     */
    private void handleGrayedOut(JsonObject config) {
        TMSharedP.putString(this, "appPlaster", "appPlaster", GsonUtil.gson.toJson(config));
        AppPlaster appPlaster = new AppPlaster();
        appPlaster.setData(GsonUtil.gson.toJson(config));
        EventBus.getDefault().post(appPlaster);

        TMLog.i(TAG, "run: 接口请求真慢");
        // The service stops itself only after a matching entry has been handled.
        stopSelf();

    }


}
