/*
 * Shows an image captcha in a dialog and, once the user types the code, asks the server to send a
 * text message to the mobile number given at construction. Each captcha image is fetched under a
 * fresh round_verify token. Submitting sends the mobile number, state 1, that same token and the
 * typed code through sendMsgV2. Code 200 calls onSuccess and closes the dialog; other results pass
 * a message to onError, and most of them load a new captcha.
 */
package com.pelnelix.ventures.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.tools.TMAccountValidatorUtil;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMFunctionUtil;

public class DialogSendMSg extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TMFunctionUtil.MsgCallBack mMsgCallBack;
    private LinearLayout llVerify;
    private EditText etVerify;
    private TextView tvErrorMsg;
    private ImageView ivVerify;
    private Button btnCodeSubmit;
    /**
     * Token for the captcha image now on screen. getVerify replaces it on every load, and
     * getValidateCode sends the current value so the server can match the typed code to that
     * image.
     */
    private String round_verify;
    boolean appVerify = false;
    private String mMobile = "";

    public DialogSendMSg(Context context, String mobile, TMFunctionUtil.MsgCallBack msgCallBack) {
        super(context, R.style.TMDialog);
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

        llVerify = (LinearLayout) findViewById(R.id.llVerify);
        etVerify = (EditText) findViewById(R.id.verify_et_dialog);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);

        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space by splitting on single spaces and joining the parts, so "12
                // 34" becomes "1234". setText calls this method again, but the new text has no
                // spaces, so it stops after one extra pass. The cursor goes back to start, the
                // index where the change began: a space typed after "abc" gives start 3, leaving
                // the cursor after "abc".
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuilder str1 = new StringBuilder();
                    for (String value : str) {
                        str1.append(value);
                    }
                    etVerify.setText(str1.toString());
                    etVerify.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivVerify = (ImageView) findViewById(R.id.imageVerify);
        ivVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getVerify();
            }
        });
        btnCodeSubmit = (Button) findViewById(R.id.code_submit_btn);
        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getValidateCode();
            }
        });

        // Loads the first captcha as soon as the views exist, so round_verify is set before any
        // submit.
        getVerify();
    }


    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
    }

    @Override
    public void show() {
        // Runs after super.show(). The dialog is centred, spans the full screen width, wraps its
        // content height and is cancelled by a touch outside it.
        super.show();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置默认大小
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private void getVerify() {
        // Android ID plus the current time in milliseconds, so each call makes a new token and
        // URL. Glide then fetches a fresh image instead of reusing one cached under the old URL.
        round_verify = TMAndroid.getAndroidId(mContext) + System.currentTimeMillis();
        String url = TMServerConfig.BASE_URL + "/member/member/getVerify?round_verify=" + round_verify;
        Glide.with(mContext).load(url).into(ivVerify);
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        String mobile = mMobile;

        // Checks run in order and stop at the first failure, each showing a toast without sending
        // anything: empty mobile, then invalid format, then an empty code, which is checked only
        // while appVerify is true.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (!TMAccountValidatorUtil.isMobile(mobile)) {
            Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_LONG).show();
        } else if ((appVerify && TextUtils.isEmpty(etVerify.getText()))) {
            Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_LONG).show();
        } else {
            JsonObject mobileJson = new JsonObject();
            mobileJson.addProperty("mobile", mobile);
            mobileJson.addProperty("state", 1);
            TMILoginModel tMUserAjaxModel = TMILoginModelImpl.getInstanceTemp(mContext);
            mobileJson.addProperty("round_verify", round_verify);
            mobileJson.addProperty("verify", etVerify.getText().toString());
            tMUserAjaxModel.sendMsgV2(mobileJson.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "sendMsgV2: " + response);
                    Gson gson = new Gson();
                    JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                    // 处理数据源
                    if (null != configMessage && configMessage.has("code")) {
                        // Only code 200 counts as sent; the callback runs before the dialog is
                        // dismissed.
                        if (configMessage.get("code").getAsInt() == 200) {
                            mMsgCallBack.onSuccess();
                            dismiss();
                        } else {
                            // Uses the generic failure text when msg is missing or empty. The
                            // chosen message goes to the callback, and a new captcha and token are
                            // loaded for the next attempt.
                            String message = "发送短信失败";
                            if (configMessage.has("msg") && !TextUtils.isEmpty(configMessage.get("msg").getAsString())) {
                                message = configMessage.get("msg").getAsString();
                            }
                            tvErrorMsg.setText("发送短信失败");
                            mMsgCallBack.onError(message);
                            getVerify();
                        }

                    } else {
                        // A null parse result, as from an empty response, or an object without a
                        // code counts as a failure; the current captcha stays.
                        mMsgCallBack.onError("发送短信失败");
                        tvErrorMsg.setText("发送短信失败");
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    tvErrorMsg.setText("发送短信失败");
                    // Passes the exception message if it has one, else the generic text, then
                    // reloads the captcha.
                    mMsgCallBack.onError(TextUtils.isEmpty(e.getMessage()) ? "发送短信失败" : e.getMessage());
                    getVerify();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    // Cancelling only notifies the callback; the dialog stays open with the same
                    // captcha.
                    mMsgCallBack.onCancel();
                }
            });
        }

    }
}
