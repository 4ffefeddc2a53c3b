package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.io.File;

/**
 * 用户中心中需要登录（带 token）的接口；结果经回调异步返回
 */
public interface TMLoginedUserAjaxModel {

    //绑定第三方账号
    void bindOtherLoginInfo(String commentJson, RxStringCallback callback);

    //解绑第三方账号
    void cancelBindInfo(String commentJson, RxStringCallback callback);

    //意见反馈
    void addOpinionInfo(String commentJson, RxStringCallback callback);

    //收藏列表
    void getStarList(int index, String member_code, int page_size, int type, RxStringCallback callback);

    //浏览历史
    void getFootprintList(int index, String member_code, int page_size, int get_time_list, int returnType, RxStringCallback callback);

    //更换手机号
    void changeMobile(String commentJson, RxStringCallback callback);

    //隐私协议
    void getPrivacyArticle(RxStringCallback callback);

    //消息列表
    void messageList(int page, int page_size, RxStringCallback callback);

    //关于我们
    void getAboutUsArticle(RxStringCallback callback);

    //会员信息（参数为 member_code）
    void getMemberInfoNew(String commentJson, RxStringCallback callback);

    //签到信息（参数为 member_code）
    void getMemberPointSign(String commentJson, RxStringCallback callback);

    //签到
    void memberPointSign(String commentJson, RxStringCallback callback);

    //收藏数与足迹数（参数为 member_code）
    void getStarAndFoot(String commentJson, RxStringCallback callback);

    //删除收藏
    void deleteStarList(String commentJson, RxStringCallback callback);

    //删除足迹
    void deleteHistory(String commentJson, RxStringCallback callback);

    //清空足迹
    void clearHistory(String commentJson, RxStringCallback callback);

    //清空收藏
    void clearCollection(String commentJson, RxStringCallback callback);

    //收货地址列表
    void getAddressList(int memberId, RxStringCallback callback);

    //新增收货地址
    void addAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback);

    //修改收货地址
    void editAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback);

    //删除收货地址
    void deleteAddress(String id, RxStringCallback callback);

    //上传图片
    void uploadFile(File filePath, RxStringCallback callback);

    //提交实名认证
    void putAuth(String memberName, String idcard, String picIdZ, String picIdF, RxStringCallback callback);

    //修改密码
    void updatePassword(String commentJson, RxStringCallback callback);

    //绑定手机号
    void bindMobile(String commentJson, RxStringCallback callback);

    //上传配置
    void getUploadConfig(String clientName, RxStringCallback callback);

    //我的邀请信息
    void getMyinviteInfo(RxStringCallback callback);

    //填写邀请码
    void addInvite(String json, RxStringCallback callback);
}
