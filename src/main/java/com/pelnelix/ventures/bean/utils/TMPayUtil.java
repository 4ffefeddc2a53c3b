/*
 * Entry points for payments started from web pages. showPayDialog opens PayWayDialog with the
 * amount and a PayTypeSelect callback for the choice, and gotoPay reports the outcome through
 * PayResult.
 */
package com.pelnelix.ventures.bean.utils;

import android.app.Activity;
import android.util.Log;

import com.pelnelix.ventures.tools.view.PayWayDialog;

import java.util.Arrays;

/**
 * 网页发起的支付：先选支付方式，再去支付。应用里没有接入支付宝、微信支付的 SDK，
 * 所以 gotoPay 一律回答未支付（payFailed）
 */
public class TMPayUtil {
    private static final String TAG = "TMPayUtil";

    public interface PayTypeSelect {
        /**
         * @param payType PayWayDialog.ALIPAY、PayWayDialog.WECHAT_PAY，取消为 -1
         */
        void selectPayType(int payType);
    }

    public interface PayResult {
        void paySuccess();

        void payFailed();

        void payCancel();
    }

    public static void showPayDialog(Activity activity, float cost, PayTypeSelect payTypeSelect) {
        new PayWayDialog(activity, cost, Arrays.asList(true, true), payTypeSelect).show();
    }

    /**
     * The activity and content arguments are not used.
     */
    public static void gotoPay(Activity activity, int type, String content, PayResult payResult) {
        Log.w(TAG, "no payment channel for type " + type);
        // A null PayResult is allowed; the call then only logs the warning.
        if (payResult != null) {
            payResult.payFailed();
        }
    }
}
