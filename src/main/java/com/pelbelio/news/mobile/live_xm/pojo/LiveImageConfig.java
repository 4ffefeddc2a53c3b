/*
 * Maps the nested reply tenant_info.config_json.upload_config to UploadImageConfig; callers go
 * through three levels, and each one is null when its key is missing.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The SaaS live config: the tenant's upload settings.
 */
public class LiveImageConfig {
    @SerializedName("tenant_info") public TenantInfo tenantInfo;

    public static class TenantInfo {
        @SerializedName("config_json") public ConfigJson configJson;
    }

    public static class ConfigJson {
        @SerializedName("upload_config") public UploadImageConfig uploadConfig;
    }
}
