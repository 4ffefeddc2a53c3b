/*
 * A plain holder filled through setters. It has no getters, so its values can only be read through
 * reflection. With field-name-based JSON, the snake_case field names are the keys, so renaming a
 * field changes the payload.
 */
package com.pelnelix.ventures.qrcode.pojo;

/**
 * 推广二维码扫码后登记的设备信息
 */
public class QAContentResp {

    /**
     * time defaults to 0 and every string defaults to null when its setter is never called.
     */
    private long time;
    private String device_id;
    private String device_type;
    private String device_system_version;
    private String app_identifier;
    private String app_name;
    private String app_version;
    private String promotion_msg;
    private String promotion_code;

    public void setTime(long time) {
        this.time = time;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_system_version(String device_system_version) {
        this.device_system_version = device_system_version;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setPromotion_msg(String promotion_msg) {
        this.promotion_msg = promotion_msg;
    }

    public void setPromotion_code(String promotion_code) {
        this.promotion_code = promotion_code;
    }
}
