/*
 * Tracks whether the app is visible by counting activity start and stop callbacks. When the app
 * returns after more than three minutes in the background, it launches the package's
 * SplashActivity. Equal start and stop counts mean no activity is currently started.
 * onActivityStopped records when that state is reached, and onActivityStarted compares against
 * that time before incrementing its count.
 */
package com.pelnelix.ventures.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * description: 生命周期回调方法处理
 */
public class LifeHandler implements Application.ActivityLifecycleCallbacks {

    private int resumed = 0;
    private int paused = 0;
    private int started = 0;
    private int stopped = 0;
    //是否在前台
    private boolean isAppInForeground;

    //上一次进入后台的时间
    private long lastInForegroundTime = System.currentTimeMillis();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before started++, so equal counts here mean this is the first activity to start
        // since everything stopped. For example, counts of 2 and 2 become 3 and 2 after this call.
        // On first launch lastInForegroundTime is the construction time, so the splash is not
        // shown.
        if(isAppShowFromBackground()){
            isAppInForeground = true;
            //3分钟作为间隔线
            if(System.currentTimeMillis() - lastInForegroundTime > 3 * 60 * 1000){
                //app重新进入前台，调用启动页来处理相关数据
                Log.i("LifeHandler", "APP重新进入前台，时间超过3分钟");

                try {
                    Intent intent = new Intent();
                    // The class is looked up by name under the activity's package. If it is
                    // missing or the start fails, the exception is swallowed and nothing happens.
                    intent.setClass(activity, Class.forName(activity.getPackageName()+".SplashActivity"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                }

            }else{
                //APP重新进入前台，时间没有超过3分钟
                Log.i("LifeHandler", "APP重新进入前台，时间未超过3分钟");
            }

        }
        started++;
        Log.i("LifeHandler", "onActivityStarted = " + isAppInForeground);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        //处于后台
        if(isAppInBackground()){
            isAppInForeground = false;
            lastInForegroundTime = System.currentTimeMillis();
        }
        Log.i("LifeHandler", "onActivityStopped = "+ isAppInForeground);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * @return 判断app由后台进入前台的标志
     */
    private boolean isAppShowFromBackground() {
        if (started == stopped) {
            return true;
        }
        return false;
    }


    public boolean isAppInForeground(){
        return isAppInForeground;
    }

    public boolean isAppInBackground() {
        if (started == stopped) {
            return true;
        }
        return false;
    }

}
