// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not served by any registry):
// the result callbacks of a share or a user request on a Platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
