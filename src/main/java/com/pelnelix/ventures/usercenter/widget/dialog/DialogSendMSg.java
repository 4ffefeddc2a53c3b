/*
 * Shows a picture captcha and, on submit, asks the server to send a login SMS code to the mobile
 * number passed in. The result is reported through the caller's MsgCallBack. Each image request
 * carries a fresh round_verify token, and that token is sent with the typed answer, which keeps
 * the request paired with the picture on screen. Tapping the image loads a new one. A failed send
 * shows an error line and, except when the response has no code, loads a new image; success
 * reports back and dismisses.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMFunctionUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

/**
 * 输入图片验证码
 */

public class DialogSendMSg extends Dialog implements View.OnClickListener {

    private LinearLayout llVerify;//整个图形验证码linearLayout

    private EditText etVerify;//输入验证码的editText
    private TextView tvErrorMsg ;//错误提示
    private ImageView ivVerify;
    private Button btnCodeSubmit;//提交验证码按钮


    /**
     * Token of the captcha image now shown. getVerify() replaces it on each reload, and the SMS
     * request sends it alongside the typed answer.
     */
    private String round_verify;

    /**
     * When true, getValidateCode refuses to send while the captcha field is empty.
     */
    boolean appVerify = false;

    private Context mContext;

    private String mMobile = "";


    private TMFunctionUtil.MsgCallBack mMsgCallBack ;

    public DialogSendMSg(Context context, String mobile, TMFunctionUtil.MsgCallBack msgCallBack) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
        mMobile = mobile;
        mMsgCallBack = msgCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_verify);
        initView();
    }

    private void initView() {

        /**验证码*/
        llVerify = findViewById(R.id.llVerify);
        etVerify = findViewById(R.id.verify_et);
        tvErrorMsg= findViewById(R.id.tvErrorMsg);
        ivVerify = findViewById(R.id.imageVerify);
        ivVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                getVerify();
            }
        });
        /**发送验证码*/
        btnCodeSubmit = findViewById(R.id.code_submit_btn);
        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                getValidateCode();
            }
        });

        // The first image is requested while the view is built, so a token exists before submit
        // can be pressed.
        getVerify();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }


    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }


    /**
     * 生成验证码图片
     */
    private void getVerify() {
        /**图形验证码，用来获取验证码使用*/
        round_verify = TMAndroid.getAndroidId(mContext) + System.currentTimeMillis();
        // The token is the Android ID followed by the current time in milliseconds. For example,
        // ID "abc" at time 42 gives "abc42", so every reload asks the server for a different
        // image. Glide loads the URL straight into ivVerify.
        String url =TMServerConfig.BASE_URL + "/member/member/getVerify?" + "round_verify=" + round_verify;
        Glide.with(mContext)
                .load(url)
                .into(ivVerify);
    }


    /**
     * 获取手机号验证码
     */
    private void getValidateCode() {
        String mobile = mMobile;

        // Local checks run before any network call. An empty number and a badly formed number each
        // show their own toast and stop.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, mContext.getString(R.string.common_mobile_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(mContext, mContext.getString(R.string.common_mobile_not_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 判断有没 有输入验证码
         */
        if (appVerify) {//设为true，表示打开了图形验证码功能
            if (TextUtils.isEmpty(etVerify.getText())) {
                Toast.makeText(mContext, mContext.getString(R.string.common_verify_is_null), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Request body fields: mobile, state (the login code type), round_verify and the typed
        // verify text.
        JsonObject mobileJson = new JsonObject();
        mobileJson.addProperty("mobile", mobile);
        mobileJson.addProperty("state", TMUCConstant.ValidateCodeType.TYPE_LOGIN);

        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstanceTemp(mContext);

        mobileJson.addProperty("round_verify", round_verify);
        // The typed answer is sent as it is, even when empty, unless the appVerify check above
        // stopped it.
        mobileJson.addProperty("verify", etVerify.getText().toString());
        tMUserAjaxModel.sendMsgV2(mobileJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {

                Log.d(TAG, "sendMsgV2: "+response);

                Gson gson = new Gson();
                // Gson returns null for an empty response; that case and a response without "code"
                // take the first branch below.
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);


                /**
                 * 根据返回结果的code值来判断是否成功
                 */
                if (configMessage==null ||  !configMessage.has("code")) {
                    // No code in the response: the callback and the error line get the fixed
                    // failure text. The captcha is not reloaded and the dialog stays open.
                    mMsgCallBack.onError("发送短信失败");
                    tvErrorMsg.setText("发送短信失败");

                }else if (configMessage.get("code").getAsInt() != 200) {//发送失败
                    // For any code other than 200, the callback gets the server's "msg" when
                    // present and non-empty. The on-screen line always shows the fixed text. A new
                    // captcha is then loaded so the next try uses a fresh token.
                    String message = "发送短信失败";
                    if (configMessage.has("msg") && !TextUtils.isEmpty(configMessage.get("msg").getAsString())) {
                        message = configMessage.get("msg").getAsString();
                    }
                    tvErrorMsg.setText("发送短信失败");

                    mMsgCallBack.onError(message);
                    getVerify();
                }else{//获取成功

                    // Only code 200 reaches this branch. The caller is told first, then the dialog
                    // closes.
                    mMsgCallBack.onSuccess();
                    dismiss();
                }



            }

            @Override
            public void onError(Object tag, Throwable e) {
                // On a request error, the callback gets the throwable's message, or the fixed text
                // when that message is empty. A new captcha is loaded.
                tvErrorMsg.setText("发送短信失败");
                mMsgCallBack.onError(TextUtils.isEmpty(e.getMessage()) ? "发送短信失败" : e.getMessage());
                getVerify();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                // Cancellation is only passed on; the error line and the image stay unchanged.
                mMsgCallBack.onCancel();
            }
        });


    }



}
