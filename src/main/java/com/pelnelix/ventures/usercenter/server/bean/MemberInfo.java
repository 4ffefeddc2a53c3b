/*
 * Holds the logged-in member's profile in one lazily created, process-wide object: when each
 * editable field was last changed, linked third-party nicknames, real-name verification data,
 * points and point configuration, login type, member number, channel and the first-login flag.
 * parsingMessage fills the object from a server JSON object, and the setters let callers change
 * single values afterward. clear() drops the shared object so that the next getInstance call
 * starts again from the field defaults. Fields whose keys are missing or JSON null keep their
 * current values, so a partial response updates only part of the profile.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonObject;

/**
 * 个人信息(修改次数)实体类
 */
public class MemberInfo {

    /**
     * Null until the first getInstance call, and set back to null by clear().
     */
    private static MemberInfo instance;

    /**
     * Edit times default to 0 and stay unchanged when the server sends a JSON null for them.
     */
    private long sexEditTime = 0;
    private long birthdayEditTime = 0;
    private long mobileEditTine = 0;
    private long wbEditTime = 0;
    private long wxEditTime = 0;
    /**
     * These strings stay null until parsingMessage finds a non-null value for them.
     */
    private String idcard;
    private String wbName;
    private String wxName;
    private String realName;
    private int isCertification;//是否实名认证
    private String picIdcardZ;// 身份证正面照
    private String picIdcardF;// 身份证反面照

    private String qqName;
    private long qqEditTime = 0;
    /**
     * Point balance is 0 until the "point" key is parsed or setPoint is called.
     */
    private int point = 0;

    //用户积分配置信息
    private PointConfig pointConfig = new PointConfig();


    /**
     * These three start as non-null strings, so callers can read them before any parse.
     */
    private String loginType = "";
    private String memberSn = "";
    private String channelSources = "";//渠道信息

    //是否第一次登录
    private boolean isFirstLogin = false;

    /**
     * Creates the object on the first call and then returns that same object until clear() is
     * called.
     */
    public static MemberInfo getInstance() {
        if (instance == null) {
            instance = new MemberInfo();
        }
        return instance;
    }

    /**
     * Any reference already obtained keeps pointing at the old object with its data; only later
     * getInstance calls receive a fresh object.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private MemberInfo() {
    }

    public long getBirthdayEditTime() {
        return birthdayEditTime;
    }

    public long getMobileEditTine() {
        return mobileEditTine;
    }

    public long getQqEditTime() {
        return qqEditTime;
    }

    public long getSexEditTime() {
        return sexEditTime;
    }

    public long getWbEditTime() {
        return wbEditTime;
    }

    public long getWxEditTime() {
        return wxEditTime;
    }

    public int getPoint() {
        return point;
    }

    public String getLoginType() {
        return loginType;
    }

    public PointConfig getPointConfig() {
        return pointConfig;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setBirthdayEditTime(long birthdayEditTime) {
        this.birthdayEditTime = birthdayEditTime;
    }

    public String getMemberSn() {
        return memberSn;
    }

    public void setMemberSn(String memberSn) {
        this.memberSn = memberSn;
    }

    public void setMobileEditTine(long mobileEditTine) {
        this.mobileEditTine = mobileEditTine;
    }

    public void setQqEditTime(long qqEditTime) {
        this.qqEditTime = qqEditTime;
    }

    public void setWbEditTime(long wbEditTime) {
        this.wbEditTime = wbEditTime;
    }

    public void setWxEditTime(long wxEditTime) {
        this.wxEditTime = wxEditTime;
    }

    public void setSexEditTime(long sexEditTime) {
        this.sexEditTime = sexEditTime;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointConfig(PointConfig pointConfig) {
        this.pointConfig = pointConfig;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public String getChannelSources() {
        return channelSources;
    }

    public void setChannelSources(String channelSources) {
        this.channelSources = channelSources;
    }

    public int getIsCertification() {
        return isCertification;
    }

    public void setIsCertification(int isCertification) {
        this.isCertification = isCertification;
    }

    public String getPicIdcardZ() {
        return picIdcardZ;
    }

    public void setPicIdcardZ(String picIdcardZ) {
        this.picIdcardZ = picIdcardZ;
    }

    public String getPicIdcardF() {
        return picIdcardF;
    }

    public void setPicIdcardF(String picIdcardF) {
        this.picIdcardF = picIdcardF;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getWbName() {
        return wbName;
    }

    public void setWbName(String wbName) {
        this.wbName = wbName;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    /**
     * A null dataObj changes nothing. The six *_edit_time keys are read without a presence check,
     * so the object is expected to contain them, even if only as JSON null.
     */
    public void parsingMessage(JsonObject dataObj) {
        if (dataObj != null) {
            // For example, "sex_edit_time": null leaves sexEditTime at its earlier value, while
            // "sex_edit_time": 1500 replaces it with 1500.
            if (!dataObj.get("sex_edit_time").isJsonNull()) {
                setSexEditTime(dataObj.get("sex_edit_time").getAsLong());
            }

            if (!dataObj.get("birthday_edit_time").isJsonNull()) {
                setBirthdayEditTime(dataObj.get("birthday_edit_time").getAsLong());
            }

            if (!dataObj.get("mobile_edit_time").isJsonNull()) {
                setMobileEditTine(dataObj.get("mobile_edit_time").getAsLong());
            }

            if (!dataObj.get("wb_edit_time").isJsonNull()) {
                setWbEditTime(dataObj.get("wb_edit_time").getAsLong());
            }

            if (!dataObj.get("wx_edit_time").isJsonNull()) {
                setWxEditTime(dataObj.get("wx_edit_time").getAsLong());
            }

            if (!dataObj.get("qq_edit_time").isJsonNull()) {
                setQqEditTime(dataObj.get("qq_edit_time").getAsLong());
            }

            // point, login_type, member_sn, point_config and is_first_login are checked only for
            // presence; a present key replaces the stored value.
            if (dataObj.has("point")) {
                setPoint(dataObj.get("point").getAsInt());
            }

            if (dataObj.has("login_type")) {
                setLoginType(dataObj.get("login_type").getAsString());
            }

            if (dataObj.has("member_sn")) {
                // Assigned directly; this has the same effect as setMemberSn.
                memberSn = dataObj.get("member_sn").getAsString();
            }

            // The nested object is parsed into the existing PointConfig instance, so the
            // pointConfig field still refers to the same object afterward.
            if (dataObj.has("point_config")) {
                pointConfig.parsingData(
                        dataObj.get("point_config").getAsJsonObject()
                );
            }

            if (dataObj.has("is_first_login")) {
                setFirstLogin(
                        dataObj.get("is_first_login").getAsBoolean()
                );
            }
            // From here on each key must be both present and non-null before it replaces the
            // stored value.
            if (dataObj.has("channel_sources") && !dataObj.get("channel_sources").isJsonNull()) {
                channelSources = dataObj.get("channel_sources").getAsString();
            }
            if (dataObj.has("is_certification") && !dataObj.get("is_certification").isJsonNull()) {
                isCertification = dataObj.get("is_certification").getAsInt();
            }
            if (dataObj.has("pic_idcard_z") && !dataObj.get("pic_idcard_z").isJsonNull()) {
                picIdcardZ = dataObj.get("pic_idcard_z").getAsString();
            }
            if (dataObj.has("pic_idcard_f") && !dataObj.get("pic_idcard_f").isJsonNull()) {
                picIdcardF = dataObj.get("pic_idcard_f").getAsString();
            }
            if (dataObj.has("member_real_name") && !dataObj.get("member_real_name").isJsonNull()) {
                realName = dataObj.get("member_real_name").getAsString();
            }
            if (dataObj.has("idcard_number") && !dataObj.get("idcard_number").isJsonNull()) {
                idcard = dataObj.get("idcard_number").getAsString();
            }
            // Nicknames are read only when other_info and the matching wb, wx or qq entry are JSON
            // objects; a missing entry leaves that nickname as it was.
            if (dataObj.has("other_info")&&dataObj.get("other_info").isJsonObject()) {
                JsonObject otherInfo=dataObj.get("other_info").getAsJsonObject();
                if(otherInfo.has("wb")&&otherInfo.get("wb").isJsonObject()){
                    wbName=otherInfo.getAsJsonObject("wb").get("nick_name").getAsString();
                }
                if(otherInfo.has("wx")&&otherInfo.get("wx").isJsonObject()){
                    wxName=otherInfo.getAsJsonObject("wx").get("nick_name").getAsString();
                }
                if(otherInfo.has("qq")&&otherInfo.get("qq").isJsonObject()){
                    qqName=otherInfo.getAsJsonObject("qq").get("nick_name").getAsString();
                }
            }
        }
    }

}
