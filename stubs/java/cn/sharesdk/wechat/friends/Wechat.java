// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (not served by any registry).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mm";
    }
}
