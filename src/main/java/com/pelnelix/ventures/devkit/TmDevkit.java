/*
 * Holds process-wide service settings: storage endpoints, buckets and keys, socket hosts, a
 * channel id, a live-stream vendor code and a user agent. Values come in layers. Field defaults
 * are overwritten by strings in the saved base config, read in the constructor. On success,
 * getAppConfig then overwrites the storage fields with the server response. init must run first,
 * because it stores the context that DevApi and getInstance rely on and starts the first fetch.
 * Getters return whichever layer wrote last, so reads right after init may still see saved or
 * default values.
 */
package com.pelnelix.ventures.devkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TmDevkit {

    /**
     * 七牛云直播
     */
    public static final int LIVE_QINIU = 0x0;
    /**
     * 华为云直播
     */
    public static final int LIVE_HUAWEI = 0x1;

    /**
     * OSS 节点
     */
    private String mOssEndpoint = "http://oss-cn-beijing.aliyuncs.com";
    /**
     * 阿里云OSS STS服务
     */
    private String mOssStsServerUrl = TMServerConfig.BASE_URL + "/fcpublic/aliyun/getAppToken";
    /**
     * OSS 自定义域名
     */
    private String mOssCustomDomain;
    /**
     * OSS 存储桶名称
     */
    private String mOssBucketName = "2019030416250000z";

    /**
     * WS 长连接服务
     */
    private String mWsHost = "ws://socket.platform.example:8081";
    private String mWsHttp = "http://socket.platform.example:8085";

    private String mUserAgent;

    /**
     * Set to true only when a fetched response carries a config section, and it is never set back
     * to false.
     */
    private boolean mGetConfigSucceed;


    /**
     * 直播厂商选择：0 七牛直播
     */
    @SuppressWarnings("JavadocReference")
    private int mLiveType;

    //渠道
    private String mTrackId;
    /**
     * saas V2
     */
    private String mSassV2 = "http://saas.platform.example";

    /**
     * volatile makes the double-checked lock in init publish a fully constructed instance to other
     * threads.
     */
    private volatile static TmDevkit sTmDevkit;
    /**
     * Holds the application context rather than the caller's context, so an Activity passed to
     * init is not retained.
     */
    private static Context sContext;

    /**
     * Keys read from the saved base config JSON in the constructor.
     */
    private static final String KEY_SASS_V2 = "fc_sass_v2";
    private static final String KEY_OSS_END_POINT = "fc_oss_endpoint";
    private static final String KEY_OSS_STS_SERVER_URL = "fc_oss_sts_url";
    private static final String KEY_OSS_BUCKET_NAME = "fc_oss_bucket_name";
    private static final String KEY_WS_HOST = "fc_ws_host";
    private static final String KEY_WS_HTTP = "fc_ws_http";
    private static final String KEY_TRACK_ID = "fc_track_id";
    private static final String KEY_LIVE_TYPE = "fc_live_type";

    /**
     * Keys for the two storage vendors' settings in the same saved JSON.
     */
    private static final String OOS_DOMAIN = "ecloud_domain";
    private static final String OOS_ENDPOINT = "ecloud_endpoint";
    private static final String OOS_ACCESSKEY = "ecloud_accessKeyId";
    private static final String OOS_SECRETACCESSKEY = "ecloud_secretAccessKey";
    private static final String OOS_BUCKET = "ecloud_Bucket";

    private static final String OBS_ENDPOINT = "huawei_obs_server";
    private static final String OBS_ACCESSKEY = "huawei_obs_access_key_id";
    private static final String OBS_SECRETACCESSKEY = "huawei_obs_secret_access_key";
    private static final String OBS_BUCKET = "huawei_obs_Bucket";


    private String oosCDN;
    private String oosDomain;
    private String oosEndPoint;
    private String oosAccesskey;
    private String oosSecretAccesskey;
    private String oosBucket;

    private String obsEndPoint;
    private String obsAccesskey;
    private String obsSecretAccesskey;
    private String obsBucket;
    private String cloudCompany;

    /**
     * Any exception in the try block, such as unparsable text or a null parse result, is
     * swallowed. Every field not yet assigned keeps its default, and TmOkClient.SAAS_V2 is left
     * untouched.
     */
    private TmDevkit(@NonNull Context context) {
        sContext = context.getApplicationContext();
        try {
            final String configStr = TMSharedPUtil.getTMBaseConfigString(context);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(configStr, JsonObject.class);
            // getAsInt throws if the value is not numeric, which skips every assignment after it.
            if (jsonObject.has(KEY_LIVE_TYPE)) {
                mLiveType = jsonObject.get(KEY_LIVE_TYPE).getAsInt();
            }

            // Each lookup keeps the current value unless the key holds a non-empty string, so a
            // missing or blank key leaves the default in place.
            mSassV2 = getString(jsonObject, KEY_SASS_V2, mSassV2);
            mTrackId = getString(jsonObject, KEY_TRACK_ID, "");
            mOssEndpoint = getString(jsonObject, KEY_OSS_END_POINT, mOssEndpoint);
            mOssStsServerUrl = getString(jsonObject, KEY_OSS_STS_SERVER_URL, mOssStsServerUrl);
            mOssBucketName = getString(jsonObject, KEY_OSS_BUCKET_NAME, mOssBucketName);
            mWsHost = getString(jsonObject, KEY_WS_HOST, mWsHost);
            mWsHttp = getString(jsonObject, KEY_WS_HTTP, mWsHttp);
            //云储存各厂商配置
            oosDomain = getString(jsonObject, OOS_DOMAIN, oosDomain);
            oosEndPoint = getString(jsonObject, OOS_ENDPOINT, oosEndPoint);
            oosAccesskey = getString(jsonObject, OOS_ACCESSKEY, oosAccesskey);
            oosSecretAccesskey = getString(jsonObject, OOS_SECRETACCESSKEY, oosSecretAccesskey);
            oosBucket = getString(jsonObject, OOS_BUCKET, oosBucket);

            obsEndPoint = getString(jsonObject, OBS_ENDPOINT, obsEndPoint);
            obsAccesskey = getString(jsonObject, OBS_ACCESSKEY, obsAccesskey);
            obsSecretAccesskey = getString(jsonObject, OBS_SECRETACCESSKEY, obsSecretAccesskey);
            obsBucket = getString(jsonObject, OBS_BUCKET, obsBucket);

            cloudCompany = getString(jsonObject, "cloudCompany", cloudCompany);

            // Publishes the resolved SaaS address to TmOkClient, which happens only when every
            // step above succeeded.
            TmOkClient.SAAS_V2 = mSassV2;
        } catch (Exception e) {
        }
    }

    /**
     * Returns the key's value only when it is a non-empty JSON string, and returns defaultValue
     * otherwise. For example, {"k":5} gives the default, {"k":""} gives the default, and
     * {"k":"abc"} gives "abc".
     */
    private String getString(JsonObject jsonObject, String key, String defaultValue) {
        String value = defaultValue;
        if (jsonObject.has(key)) {
            JsonElement jsonElement = jsonObject.get(key);
            if (jsonElement.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
                if (jsonPrimitive.isString()) {
                    String res = jsonPrimitive.getAsString();
                    if (!TextUtils.isEmpty(res)) {
                        value = res;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance. The fetch is started with a null listener, so its result only lands in
     * the fields.
     */
    public static TmDevkit init(@NonNull Context context) {
        if (sTmDevkit == null) {
            synchronized (TmDevkit.class) {
                if (sTmDevkit == null) {
                    sTmDevkit = new TmDevkit(context);
                    sTmDevkit.getAppConfig(null);
                }
            }
        }
        return sTmDevkit;
    }

    @NonNull
    public static TmDevkit getInstance() {
        // Throws until init has run, unlike isInit, which just reports whether it has.
        if (sTmDevkit == null) {
            throw new IllegalStateException("No initialization!!!");
        }
        return sTmDevkit;
    }

    public static boolean isInit() {
        return sTmDevkit != null;
    }

    public Context getApplicationContext() {
        return sContext;
    }

    /**
     * 获取上下文
     */
    public static Context getContext() {
        return sContext;
    }

    public boolean isGetConfigSucceed() {
        return mGetConfigSucceed;
    }

    /**
     * The request runs on an IO thread and the result is observed on the main thread, so the field
     * writes and the listener callback both happen on the main thread.
     */
    public void getAppConfig(OnGetConfigListener onGetConfigListener) {
        ServerConfig.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> {
                    if (appConfig != null && appConfig.config != null) {
                        final AppConfig.Config res = appConfig.config;
                        if (res.endpoint != null && res.endpoint.contains("http")) {
                            mOssEndpoint = res.endpoint;
                        } else if (!TextUtils.isEmpty(res.endpoint)) {
                            mOssEndpoint = "http://" + res.endpoint;
                        }
                        // The remaining fields are copied without checks, so a null in the
                        // response replaces a saved or default value.
                        mOssBucketName = res.bucket;
                        mOssCustomDomain = res.customDomain;
                        mGetConfigSucceed = true;
                        mUserAgent = res.userAgent;

                        oosDomain = res.ecloudDomain;
                        oosEndPoint = res.ecloudEndpoint;
                        oosAccesskey = res.ecloudAccessKeyId;
                        oosSecretAccesskey = res.ecloudSecretAccessKey;
                        oosBucket = res.ecloudBucket;
                        obsEndPoint = res.huaweiObsServer;
                        obsAccesskey = res.huaweiObsAccessKeyId;
                        obsSecretAccesskey = res.huaweiObsSecretAccessKey;
                        obsBucket = res.huaweiObsBucket;

                        cloudCompany = res.cloudCompany;
                    }
                    // The listener receives the response even when it has no config section. It
                    // receives null only from the error branch.
                    if (onGetConfigListener != null) {
                        onGetConfigListener.onGetConfig(appConfig);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (onGetConfigListener != null) {
                        onGetConfigListener.onGetConfig(null);
                    }
                });
    }

    public String getTrackId() {
        return mTrackId;
    }


    public int getLiveType() {
        return mLiveType;
    }

    public String getSassV2() {
        // Falls back to the built-in address when the field is null.
        if (mSassV2 == null) {
            mSassV2 = "http://saas.platform.example";
        }
        return mSassV2;
    }

    public String getOssEndpoint() {
        return mOssEndpoint;
    }

    public String getOssStsServerUrl() {
        return mOssStsServerUrl;
    }

    public String getOssBucketName() {
        return mOssBucketName;
    }

    public String getOssCustomDomain() {
        return mOssCustomDomain;
    }

    public String getWsHost() {
        return mWsHost;
    }

    public String getWsHttp() {
        return mWsHttp;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getOosEndPoint() {
        return oosEndPoint;
    }

    public String getOosDomain() {
        return oosDomain;
    }

    public String getOosAccesskey() {
        return oosAccesskey;
    }

    public String getOosSecretAccesskey() {
        return oosSecretAccesskey;
    }

    public String getOosBucket() {
        return oosBucket;
    }

    public String getObsEndPoint() {
        return obsEndPoint;
    }

    public String getObsAccesskey() {
        return obsAccesskey;
    }

    public String getObsSecretAccesskey() {
        return obsSecretAccesskey;
    }

    public String getObsBucket() {
        return obsBucket;
    }

    public String getCloudCompany() {
        return cloudCompany;
    }

    public interface OnGetConfigListener {
        /**
         * 全局配置回调
         *
         * @param appConfig null可能因为解析数据出错或请求出错
         */
        void onGetConfig(AppConfig appConfig);
    }

}
