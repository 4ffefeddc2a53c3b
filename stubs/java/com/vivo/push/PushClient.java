// Stand-in for vivo push's com.vivo.push.PushClient (vivo push SDK, not served by Maven): only the
// calls the app makes. There is no vendor push service here; the listener hears state 0
// (done).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(0);
    }
}
