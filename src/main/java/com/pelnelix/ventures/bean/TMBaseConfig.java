/*
 * Gson target for the saved base configuration. Only domain, siteCode and configFile are mapped;
 * any other keys are ignored.
 */
package com.pelnelix.ventures.bean;

/**
 * 基础配置（TMSharedPUtil 中保存的 config.json），只取用到的字段
 */
public class TMBaseConfig {
    private String domain;
    private String siteCode;
    private String configFile;

    public String getDomain() {
        return domain;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getConfigFile() {
        return configFile;
    }
}
