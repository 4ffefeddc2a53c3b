// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry): keeps each
// platform's settings and hands out platforms by name.
package cn.sharesdk.framework;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Copies each platform's settings, which no platform reads, and makes a new platform per call, a
 * plain Platform for unknown names.
 */
public class ShareSDK {

    private static final HashMap<String, HashMap<String, Object>> sDevInfo = new HashMap<>();

    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        sDevInfo.put(name, new HashMap<>(devInfo));
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (WechatFavorite.NAME.equals(name)) {
            return new WechatFavorite();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (Email.NAME.equals(name)) {
            return new Email();
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage();
        }
        return new Platform(name);
    }
}
