/*
 * Exposes methods to page JavaScript through AgentWeb's bridge, which AgentWebFragment registers
 * under the name "android". Each call is reposted to the main looper, because WebView runs bridge
 * methods on a background thread, while starting activities and reading the WebView belong on the
 * UI thread. Video requests become VideoPlayEvents that carry this bridge's AgentWeb, so the
 * receiving fragment can tell they are its own.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

public class AndroidInterface {

    /**
     * The page this bridge belongs to; nativePlayVideo reads its current URL and sends it along as
     * the event's owner.
     */
    private AgentWeb agent;
    private Context context;

    private Handler deliver = new Handler(Looper.getMainLooper());

    public AndroidInterface(AgentWeb agent, Context context) {
        this.agent = agent;
        this.context = context;
    }

    @JavascriptInterface
    public void goToLogin(){
        // Uses the same implicit login action as the fragment's goToLogin, started from the stored
        // context.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                String action = context.getPackageName()+".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void nativePlayVideo(String path, String title){
        // getUrl is read inside the runnable, since WebView methods must be called on the UI
        // thread; path and title pass through unchanged.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The type is the calling page's name (tvList.html or gbList.html) and the agent is
                // this bridge's page, so only the fragment holding that page plays the video.
                EventBus.getDefault().post(new VideoPlayEvent(path, Uri.parse(agent.getWebCreator().getWebView().getUrl()).getLastPathSegment(), title, agent));
            }
        });
    }
}
