package com.pelbelio.news.mobile.live_xm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

public class AndroidInterface {

    private Context context;

    /**
     * JavascriptInterface methods run on a WebView background thread. Posting to the main looper
     * runs startActivity and the event post on the UI thread.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());

    public AndroidInterface(AgentWeb agent, Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void goToLogin(){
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
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The "tvList" type must be contained in the fragment's loadUrl for the video to
                // play.
                EventBus.getDefault().post(new VideoPlayEvent(path, "tvList", title));
            }
        });
    }
}
