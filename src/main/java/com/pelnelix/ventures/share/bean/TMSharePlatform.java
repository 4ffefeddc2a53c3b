package com.pelnelix.ventures.share.bean;

//分享平台
public enum TMSharePlatform {
    QQ,
    QZone,
    Wechat, //微信好友
    WechatMoments,  //微信朋友圈
    WeiBo,  //新浪微博
    Copy //复制链接


}
