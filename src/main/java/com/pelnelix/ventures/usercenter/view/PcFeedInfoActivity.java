/*
 * Lets a user submit feedback text. A throttled tap on the submit button calls tijiaoData. That
 * method first checks for a stored token, then sends the text as the "message" field of a JSON
 * body to addOpinionInfo. The response code decides the follow-up: a success toast, a forced
 * re-login on 501, a DialogDomain on 999, or the server's message.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogDomain;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PcFeedInfoActivity extends UCBaseActivity implements View.OnClickListener {


    private EditText yijiantext;
    private Button tijiao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_feedback);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("意见反馈");
        yijiantext = (EditText) findViewById(R.id.yijiantext);
        tijiao = (Button) findViewById(R.id.tijiao);
        // throttleFirst lets one tap per second through, so a double tap sends the feedback once.
        RxView.clicks(tijiao).throttleFirst(1 , TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        tijiaoData();
                    }
                });
    }

    /**
     * Runs the base handler first, then closes the screen for back_rl.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Gives the submit button a solid themeColor fill with a 2 dp corner, which is 4 px at density
     * 2.0. It relies on tijiao having been assigned in onCreate.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout headerRL = (RelativeLayout) findViewById(R.id.base_header_rl);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        drawable.setColor(themeColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        tijiao.setBackground(drawable);
    }


    private void tijiaoData() {
        // Without a stored token no request is made: the user is sent to UserCenterActivity, and
        // this screen stays open behind it.
        String token = TMSharedPUtil.getTMToken(this);
        if(TextUtils.isEmpty(token)){
            Toast.makeText(this,"请先登录",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(PcFeedInfoActivity.this, UserCenterActivity.class);
            startActivity(intent);
        }else{
            JsonObject codeJson = new JsonObject();
            // The text is sent as typed, so an empty field is still submitted.
            codeJson.addProperty("message", yijiantext.getText().toString());
            TMLoginedUserAjaxModel ajaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
            ajaxModel.addOpinionInfo(codeJson.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject thirdLoginObj = gson.fromJson(response, JsonObject.class);
                    // A null parse or a missing "code" shows the network error toast. On 501 the
                    // stored user is cleared before UserCenterActivity opens. On success the
                    // screen stays open with the text kept.
                    if(thirdLoginObj != null && thirdLoginObj.has("code")){
                        int code = thirdLoginObj.get("code").getAsInt();
                        if (200 == code) {
                            Toast.makeText(PcFeedInfoActivity.this, "反馈意见提交成功", Toast.LENGTH_LONG).show();
                        }else if(501 == code){
                            Toast.makeText(PcFeedInfoActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                            TMSharedPUtil.clearTMUser(PcFeedInfoActivity.this);
                            Intent intent = new Intent(PcFeedInfoActivity.this, UserCenterActivity.class);
                            startActivity(intent);
                        }else if(999==code){
                            Log.i("xxx","bingo");
                            new DialogDomain(PcFeedInfoActivity.this).show();
                        }
                        else{
                            Toast.makeText(PcFeedInfoActivity.this,thirdLoginObj.get("msg").getAsString(),Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(PcFeedInfoActivity.this,"网络错误",Toast.LENGTH_LONG).show();
                    }
                }

                // Transport errors share the network error toast with malformed responses.
                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(PcFeedInfoActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

}
