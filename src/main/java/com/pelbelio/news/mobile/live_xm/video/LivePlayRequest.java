/*
 * Shows a reservation dialog for a live broadcast: the user enters a phone number, asks for an SMS
 * code, then confirms the reservation. Both requests go through the default Api service unless the
 * loaded config says the live version is "V2". In that case Api2 is used and the config header is
 * passed. The code button starts a 60-second CountDownTimer kept in a field. A confirmation that
 * gets a server response dismisses the dialog and cancels that timer, and checkPhone gates both
 * requests.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LivePlayRequest {

    private Context mContext;
    private TMUser tmUser;
    /**
     * Loaded once in the constructor and may be null, so each request checks it before choosing
     * the V2 endpoint.
     */
    private AppConfig.Config config;
    /**
     * Holds only the most recently started countdown, so the confirm handler can cancel it after a
     * response.
     */
    private CountDownTimer timer;

    public LivePlayRequest(Context context) {

        mContext = context;
        tmUser = TMSharedPUtil.getTMUser(mContext);
        config = AppConfiger.getInstance().getConfig(mContext);
    }

    /**
     * Builds and shows a new dialog on each call. Nothing is sent until a button is tapped, and
     * liveId goes into both the code payload and the reservation payload.
     */
    public void liveReserva(int liveId) {

        Dialog dialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.reservation_layout_dialog, null);
        EditText edit_phone;
        EditText edit_code;
        TextView text_getCode;
        TextView text_sure;
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_code = (EditText) view.findViewById(R.id.edit_code);
        text_getCode = (TextView) view.findViewById(R.id.text_getCode);
        text_sure = (TextView) view.findViewById(R.id.text_sure);
        text_getCode.setOnClickListener(v -> {

            // The button text doubles as its enabled state: during the countdown it reads like
            // "42s", so taps do nothing until onFinish puts this label back.
            if (text_getCode.getText().equals("获取验证码")) {

                String phone = edit_phone.getText().toString().trim();

                if (!checkPhone(phone)){
                    ToastUtil.showToast("手机号码格式不正确");
                }else{
                    // The countdown starts before the request is sent, so it runs even if the
                    // request fails, and the user waits the full 60 seconds before asking again.
                    countDownTime(text_getCode);
                    GetCode code = new GetCode(phone, liveId);
                    Observable<BaseResult> observable = Api.getInstance().service.subscribeCode(code);
                    // V2 is used only when the config exists, its liveVersion is non-empty and is
                    // exactly "V2"; otherwise the default observable built above is kept.
                    if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
                        observable = Api2.getService().subscribeCodeV2(config.header, code);
                    }
                    // The request runs on the io scheduler and the toast runs on the main thread.
                    // The server's msg is shown whatever it says, and any error shows a fixed
                    // network-failure toast.
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(smsCode -> ToastUtil.showToast(smsCode.msg),
                                    throwable -> ToastUtil.showToast("网络连接失败"));
                }
            }
        });
        text_sure.setOnClickListener(v -> {

            String phone = edit_phone.getText().toString().trim();
            String code = edit_code.getText().toString().trim();
            // Repeats the phone check from the code button and then requires a non-empty code.
            // Whether the code is right is left to the server's reply.
            if (!checkPhone(phone)){
                ToastUtil.showToast("手机号码格式不正确");
            }else if (TextUtils.isEmpty(code)){
                ToastUtil.showToast("验证码不能为空");
            }else{
                SubscribeLive live = new SubscribeLive(phone, liveId, code);
                Observable<BaseResult> observable = Api.getInstance().service.subscribeLive(live);
                if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
                    observable = Api2.getService().subscribeLiveV2(config.header, live);
                }
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            ToastUtil.showToast(baseResult.msg);
                            dialog.dismiss();
                            // The timer is null if no code was requested through this instance.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }, throwable -> ToastUtil.showToast("网络连接失败"));
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Overwrites the timer field and does not cancel any earlier timer it held.
     */
    private void countDownTime(TextView textView) {
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down: with 59,600 ms left this shows "59s".
                int time = (int) (millisUntilFinished / 1000);
                textView.setText(time + "s");
            }

            @Override
            public void onFinish() {
                // Restoring the exact label is what lets the code button's text check pass again.
                textView.setText("获取验证码");
                cancel();
            }
        };
        timer.start();
    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match the pattern.
     */
    public boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // 11位手机号码，以1开头
            String rule = "^[1][2,3,4,5,7,8,9][0-9]{9}$";
            // The pattern is compiled on every call. The rule wants "1", one character from the
            // bracketed class, then nine digits: 13812345678 matches, while 16012345678 fails
            // because 6 is not in the class.
            Pattern pattern = Pattern.compile(rule);
            Matcher isMatch = pattern.matcher(phone);
            return isMatch.matches();
        }
    }
}
