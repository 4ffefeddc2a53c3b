/*
 * Acts as a single process-wide entry point that keeps in-memory floating state: the last
 * position, the last status, and the sticky and drag flags. Every AbsFloatingView instance reads
 * that state, so it carries over between Activities. All lifecycle and enable calls are passed on
 * to the NormalFloatingViewManager created in init. init must run before any of those forwarded
 * calls, because the delegate is null until then.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;

public class FloatingViewManager implements FloatingManagerInterface {

    /**
     * Null until init runs, and each forwarded method dereferences it without checking.
     */
    private FloatingManagerInterface mFloatingViewManager;
    /*********运行时在没有重启APP的前提下保存悬浮窗信息**************/
    private Point mFloatingPos;  //坐标
    private FloatingStatus mFloatingStatus;  //悬浮球状态

    /**
     * Snapping and dragging both start out enabled.
     */
    private boolean mSticky = true;                  //自动吸附
    private boolean mCanDrag = true;                 //可拖拽

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Holder{
        private static FloatingViewManager INSTANCE = new FloatingViewManager();
    }



    public void init(Application application, final Class<? extends AbsFloatingView> floatingViewClass) {
        // Each call registers another callbacks object and replaces the delegate, which discards
        // any views the previous delegate was tracking.
        application.registerActivityLifecycleCallbacks(new FloatingLifecycleCallbacks());
        mFloatingViewManager = new NormalFloatingViewManager(floatingViewClass);
    }

    public static FloatingViewManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isIsNormalFloatMode() {
        //悬浮模式一直为常驻，不考虑兼容其他
        return true;
    }

    /**
     * 存储悬浮球在当前窗口的位置
     */
    public void saveFloatingViewPos(int x, int y) {
        // The Point is created once and then updated in place, so a reference returned earlier by
        // getFloatingViewPos also sees later saves.
        if (mFloatingPos == null) {
            mFloatingPos = new Point(x, y);
        }

        mFloatingPos.set(x, y);
    }

    public Point getFloatingViewPos() {
        return mFloatingPos;
    }


    /**
     * Null until a subclass calls saveStatus, and AbsFloatingView skips onApplyStatus while it is
     * null.
     */
    public FloatingStatus getFloatingStatus() {
        return mFloatingStatus;
    }

    /**
     * 存储悬浮窗状态，当Activity重新创建窗口时恢复
     */
    public void saveFloatingStatus(FloatingStatus floatingStatus) {
        mFloatingStatus = floatingStatus;
    }

    public boolean isSticky(){
        return mSticky;
    }

    public void setSticky(boolean isSticky){
        mSticky = isSticky;
    }

    public void setCanDrag(boolean canDrag){
        mCanDrag = canDrag;
    }

    public boolean canDrag(){
        return mCanDrag;
    }

    /*** 转发 管理器的事件 **/

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        mFloatingViewManager.onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStart(Activity activity) {
        mFloatingViewManager.onActivityStart(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        mFloatingViewManager.onActivityResume(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        mFloatingViewManager.onActivityPause(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        mFloatingViewManager.onActivityStop(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        mFloatingViewManager.onActivityDestroy(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mFloatingViewManager.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public AbsFloatingView getFloatingView(Activity activity) {
        return mFloatingViewManager.getFloatingView(activity);
    }

    @Override
    public void setEnableNow(Activity activity, boolean isEnable) {
        mFloatingViewManager.setEnableNow(activity, isEnable);
    }

    @Override
    public void setEnable(boolean enable) {
        mFloatingViewManager.setEnable(enable);
    }

    @Override
    public void notifyBackground() {
        mFloatingViewManager.notifyBackground();
    }

    @Override
    public void notifyForeground() {
        mFloatingViewManager.notifyForeground();
    }
}
