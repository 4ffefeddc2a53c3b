/*
 * Runs the account-cancellation screen in two rounds. On creation it calls ServerManager's
 * cancellation() and then waits for a CancellationEvent on the main thread. The event's
 * account_delete and order_delete flags set the first two status icons. If both flags are 1,
 * cancel() sends the cancellation request through TMModelManager; otherwise a
 * CancellationErrorEvent is posted and a failure dialog is shown. A 200 response marks all four
 * icons as satisfied, posts the success events, clears the stored user and MemberInfo, and closes
 * the page once the user confirms; other codes set the third and fourth icons from the response
 * data.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.server.ServerManager;
import com.pelnelix.ventures.server.event.CancellationEvent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.CancellationDoneEvent;
import com.pelnelix.ventures.usercenter.event.CancellationErrorEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationResultActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * Status icons: rb1 and rb2 are set by shopCancel, rb3 and rb4 by a rejected cancel response,
     * and all four on success.
     */
    private ImageView cancellation_rb1, cancellation_rb2, cancellation_rb3, cancellation_rb4;

    private Context mContext;
    /**
     * Assigned only inside cancel(), so it stays null until the check event has passed both flags.
     */
    private TMModelManager tmModelManager;

    //未选中
    private int uncheck = R.drawable.icon_uncheck;

    //不满足注销条件
    private int unsatisfy = R.drawable.icon_unsatisfy;

    //满足注销条件
    private int satisfy = R.drawable.icon_satisfy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancellation_result);
        mContext = this;
        initView();
        initData();
        // EventBus delivers non-sticky events only to registered subscribers, so shopCancel sees a
        // CancellationEvent only if it is posted after this line.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        cancellation_rb1=(ImageView)findViewById(R.id.cancellation_rb1);
        cancellation_rb2=(ImageView)findViewById(R.id.cancellation_rb2);
        cancellation_rb3=(ImageView)findViewById(R.id.cancellation_rb3);
        cancellation_rb4=(ImageView)findViewById(R.id.cancellation_rb4);



    }

    private void initData() {
        ServerManager.getInstance(mContext).cancellation();
    }

    //申请注销失败
    private void cancellationError(){
        //发送注销失败的广播
        EventBus.getDefault().post(new CancellationErrorEvent());

        //操作提示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销失败！").setMessage("经检测，您暂不符合注销所需的条件，请修改后再试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The button only dismisses the dialog, so the page stays open on failure.
        builder.show();
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();
        // Only back_rl is handled; other clicks are just tracked.
        if(viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN mode delivers on the UI thread, which the ImageView updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopCancel(CancellationEvent event){
        // The values are Doubles, and each == 1 unboxes and compares numerically: 1.0 shows
        // satisfy, 0.0 shows unsatisfy, and any other number such as 2.0 leaves the icon
        // unchanged.
        LinkedTreeMap<String, Double> map = event.getMap();
        if(map.get("account_delete")==1){
            cancellation_rb1.setImageResource(satisfy);
        }else if(map.get("account_delete")==0){
            cancellation_rb1.setImageResource(unsatisfy);
        }

        if(map.get("order_delete")==1){
            cancellation_rb2.setImageResource(satisfy);
        }else if(map.get("order_delete")==0){
            cancellation_rb2.setImageResource(unsatisfy);
        }

        // Both flags must equal 1 to go on. For example, account_delete 1.0 with order_delete 0.0
        // takes the error path.
        if(map.get("account_delete")==1&&map.get("order_delete")==1){
            cancel();
        }else{
            cancellationError();
        }


    }


    private void cancel() {
        tmModelManager= TMModelManager.getInstance(this);
        tmModelManager.cancellation(new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse data) {
                // A missing response body counts as failure, just like onError and onCancel.
                if(data==null){
                    cancellationError();
                    return;
                }
                // Success is decided by the code inside the response body, not by the callback's
                // code argument.
                if(data.getCode()==200){
                    cancellation_rb1.setImageResource(satisfy);
                    cancellation_rb2.setImageResource(satisfy);
                    cancellation_rb3.setImageResource(satisfy);
                    cancellation_rb4.setImageResource(satisfy);
                    //发送注销成功的广播
                    EventBus.getDefault().post(new CancellationDoneEvent());

                    //清空member缓存
                    TMSharedPUtil.clearTMUser(AccountCancellationResultActivity.this);
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    MemberInfo.clear();

                    //提示注销成功，确认后关闭当前页
                    AlertDialog.Builder builder=new AlertDialog.Builder(AccountCancellationResultActivity.this);
                    builder.setTitle("注销成功！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The page closes only after the user confirms the success dialog.
                            finish();
                        }
                    });
                    builder.show();
                }else{

                    // With no data in a non-200 response, nothing else runs here: no icon changes,
                    // no error event and no dialog.
                    if(data.getData()!=null){
                        // The raw cast treats the payload as a map of Doubles. A key that is
                        // absent leaves its icon unchanged.
                        LinkedTreeMap<String, Double> jsonObject = (LinkedTreeMap) data.getData();
                        if(jsonObject.get("bind_delete")!=null){
                            // Only 0 shows unsatisfy; any other non-null value, such as 2.0, shows
                            // satisfy.
                            if(jsonObject.get("bind_delete")==0){
                                cancellation_rb4.setImageResource(unsatisfy);
                            }
                            else {
                                cancellation_rb4.setImageResource(satisfy);
                            }
                        }
                        if(jsonObject.get("issue_delete")!=null){
                            if(jsonObject.get("issue_delete")==0){
                                cancellation_rb3.setImageResource(unsatisfy);
                            }
                            else {
                                cancellation_rb3.setImageResource(satisfy);
                            }
                        }
                        cancellationError();
                    }

                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                cancellationError();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                cancellationError();
            }
        });


    }

    @Override
    protected void initTheme() {
        super.initTheme();
        ImageView tool_back_iv =  findViewById(R.id.tool_back_iv);
        // The lookups can return null when the view is not in this layout, so each one is checked.
        // The title text color from preferences is parsed and used as the arrow tint.
        if (tool_back_iv != null) tool_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));

        TextView login_by_validate_code_tv = findViewById(R.id.login_by_validate_code_tv);
        if (login_by_validate_code_tv != null) login_by_validate_code_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));

    }
}
