/*
 * Entry screen that reports a first-install download once and shows the privacy agreement dialog
 * when no open count is stored. It then forwards to the top or bottom navigation home screen and
 * finishes itself. onCreate drives the flow and calls jumpToMain either directly or from the
 * dialog's agree callback.
 */
package com.pelnelix.ventures.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.widget.UserProtocolFragment;

/**
 *@Description：用户协议
 */
public class UserProtocolActivity extends TMActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);

        // Runs before the protocol check, so the download report is sent on first open whether or
        // not the user later agrees.
        executeDownloadNum();

        //是否是上下结构 的首页
        boolean isTop = getIntent().getBooleanExtra("isTop", false);

        //查看是否是第一次打开此app
        SharedPreferences sharedPreferences = getSharedPreferences("open_times", Context.MODE_PRIVATE);
        //使用getInt()方法获取值，如果不存在该key值 open_times,则返回默认值0
        int open_times = sharedPreferences.getInt("open_times", 0);
        //仅限第一次使用——显示隐私协议
        if(open_times == 0){
            UserProtocolFragment userProtocolFragment = new UserProtocolFragment();
            // Navigation happens only from agree, which passes true so the bottom layout knows
            // this is a first start.
            userProtocolFragment.setOnUserProtocolListener(new UserProtocolFragment.OnUserProtocolListener() {
                @Override
                public void agree() {
                    //同意
                    jumpToMain(isTop,true);
                }

                @Override
                public void disAgree() {

                }
            });
            userProtocolFragment.show(getFragmentManager(), "user");

        } else {
            jumpToMain(isTop,false);
        }

    }

    /**
     * 首次打开时上报下载量
     */
    private void executeDownloadNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("isFirstOpen", Context.MODE_PRIVATE);
        // Defaults to true, so a device with no stored value counts as a first open.
        boolean isFirstOpen = sharedPreferences.getBoolean("isFirstOpen", true);
        if (isFirstOpen) {
            TMUserAjaxModel tmAppAjaxModel = TMUserAjaxModelImpl.getInstance(this);
            tmAppAjaxModel.addDownload("androids", new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    // The reply is logged only when it is non-empty and not an empty JSON array in
                    // either spacing.
                    if (!response.equals("[]") && !response.equals("[ ]") && !TextUtils.isEmpty(response)) {
                        TMLog.i(TAG, "addDownloadNum" + response);
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Log.i(TAG, e.getMessage());
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Log.i(TAG, e.getMessage());
                }
            });
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is cleared right after the request is queued, without waiting for its result.
        // The report is therefore attempted at most once until the app's preferences are cleared.
        if (sharedPreferences.getBoolean("isFirstOpen", true)) {
            editor.putBoolean("isFirstOpen", false);
            editor.apply();
        }
    }

    /**
     * 跳转到首页
     * @param isTop
     * @param isFirstOpen
     */
    private void jumpToMain(boolean isTop ,boolean isFirstOpen){
        // Only the bottom navigation screen receives the isFirstOpen extra; the top screen is
        // started with no extras.
        if(isTop){
            startActivity(new Intent(this, TopNavigationActivity.class));
        } else {
            Intent intent = new Intent(this,BottomNavigationActivity.class);
            Bundle bundle = new Bundle();
            //是否第一次启动
            bundle.putBoolean("isFirstOpen",isFirstOpen);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Finishing removes this screen from the back stack, so pressing back on the home screen
        // does not return here.
        finish();
    }
}
