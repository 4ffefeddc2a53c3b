// Stand-in for ShareSDK's cn.sharesdk.system.email.Email platform (not served by any registry).
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    public Email() {
        super(NAME);
    }
}
