// Stand-in for ShareSDK's cn.sharesdk.system.text.ShortMessage platform (not served by any registry).
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME);
    }
}
