// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry): the
// account a platform holds after a login.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    PlatformDb(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
