// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry). No third-party
// client or server is reached: share() reports the platform and the content to the listener, and
// showUser() answers as a cancel (no sign-in service is there). No key is made.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(null);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    /**
     * The platform's client is valid when its app is installed.
     */
    public boolean isClientValid() {
        String pkg = clientPackage();
        Context context = MobSDK.getContext();
        if (pkg == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected String clientPackage() {
        return null;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb(null);
    }

    public void share(ShareParams params) {
        if (listener != null) {
            HashMap<String, Object> result = new HashMap<>(params == null ? new HashMap<String, Object>() : params.map);
            result.put("platform", name);
            listener.onComplete(this, ACTION_SHARE, result);
        }
    }

    public static class ShareParams {

        private final HashMap<String, Object> map = new HashMap<>();

        public void setText(String text) {
            map.put("text", text);
        }

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }
    }
}
