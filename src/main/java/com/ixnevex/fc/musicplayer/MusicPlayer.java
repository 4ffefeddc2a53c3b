/*
 * Keeps one MusicPlayer per process, built from the first Activity passed to initialize, and
 * controls a floating music view through FloatingViewManager. The view type is registered and
 * hidden at construction, and it is shown when onCreateNeedConnect runs. getInstance throws until
 * initialize has been called.
 */
package com.ixnevex.fc.musicplayer;

import android.app.Activity;
import android.content.Context;

import com.ixnevex.fc.musicplayer.floating.AbsFloatingView;
import com.ixnevex.fc.musicplayer.floating.FloatingViewManager;
import com.ixnevex.fc.musicplayer.util.UIUtils;

public class MusicPlayer extends BaseMusicPlayer {
    /**
     * volatile makes the double-checked locking in initialize publish a fully built instance.
     */
    private static volatile MusicPlayer sInstance;

    private MusicPlayer(Activity activity) {
        // Only the application context reaches the base class, so the singleton does not hold the
        // Activity.
        super(activity.getApplicationContext());
        //悬浮窗初始化
        FloatingViewManager.getInstance().init(activity.getApplication(), MusicFloatingView.class);
        FloatingViewManager.getInstance().setEnableNow(activity, false);
    }

    @Override
    protected void onCreateNeedConnect(Context context) {
        super.onCreateNeedConnect(context);
        // The context is turned back into an Activity because the floating view is shown per
        // Activity.
        Activity activity = UIUtils.scanForActivity(context);
        showFloatingView(activity);
    }

    public static void initialize(Activity activity){
        if(sInstance == null){
            synchronized (MusicPlayer.class){
                // Rechecked under the lock so two threads racing here build only one instance.
                if(sInstance == null){
                    sInstance = new MusicPlayer(activity);
                }
            }
        }
    }

    public static MusicPlayer getInstance(){
        if(sInstance == null){
            // Fails fast with a message instead of returning null.
            throw new NullPointerException("please call method initialize");
        }
        return sInstance;
    }

    public static  boolean isInitialize(){
        return sInstance != null;
    }


    public void showFloatingView(Activity activity) {
        FloatingViewManager.getInstance().setEnableNow(activity, true);
    }


    public void hideFloatingView(Activity activity) {
        FloatingViewManager.getInstance().setEnableNow(activity, false);
    }


    public void setEnable(boolean enable) {
        FloatingViewManager.getInstance().setEnable(enable);
    }
    
    public void updateFloatingView(Activity activity, int index) {
        AbsFloatingView floatingView = FloatingViewManager.getInstance().getFloatingView(activity);
        // Only a MusicFloatingView accepts track data; any other view type, or none, is ignored.
        if (floatingView instanceof MusicFloatingView) {
            ((MusicFloatingView) floatingView).setMusicData(index);
        }
    }

}
