/*
 * Bottom-anchored dialog for choosing Alipay or WeChat Pay, reporting the choice through a
 * TMPayUtil.PayTypeSelect callback. onCreate inflates the layout and calls init, which wires the
 * row clicks, hides the rows that ableList disables and preselects one. Each row click moves the
 * check mark through checkChanges. Confirming passes the selected value and dismisses, while
 * cancelling by back or an outside touch passes -1. The selection lives in the static payWay, so
 * it outlasts any one dialog.
 */
package com.pelnelix.ventures.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.bean.utils.TMPayUtil;

import java.util.ArrayList;
import java.util.List;

public class PayWayDialog extends Dialog implements View.OnClickListener {
    private View view;
    private Context context;
    /**
     * These constants double as indices into checks, where index 0 holds the payway_iv image.
     */
    public static final int ALIPAY = 1;
    public static final int WECHAT_PAY = 2;
    public static int payWay = ALIPAY;

    private List<ImageView> checks;
    private LinearLayout wechatLl;
    private LinearLayout alipayLl;

    private List<Boolean> ableList;
    private TMPayUtil.PayTypeSelect payTypeSelect;

    /**
     * ableList is read in init and must be non-null; payTypeSelect may be null, and then no result
     * is reported.
     */
    public PayWayDialog(Context context, float cost, List<Boolean> ableList, TMPayUtil.PayTypeSelect payTypeSelect) {
        super(context, R.style.payDialog);
        this.context = context;
        this.ableList = ableList;
        this.payTypeSelect = payTypeSelect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_pay, null);
        setContentView(view);
        init();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (payTypeSelect != null) {
                    payTypeSelect.selectPayType(-1);
                }
            }
        });
    }


    public void setAlipayGone() {
        alipayLl.setVisibility(View.GONE);
    }

    public void setWechatPayGone() {
        wechatLl.setVisibility(View.GONE);
    }

    private void init() {
        wechatLl = view.findViewById(R.id.wechat_pay_ll);
        alipayLl = view.findViewById(R.id.alipay_ll);
        wechatLl.setOnClickListener(this);
        alipayLl.setOnClickListener(this);
        findViewById(R.id.pay_certain_tv).setOnClickListener(this);
        checks = new ArrayList<>();
        ImageView ali = view.findViewById(R.id.alipay_iv);
        ImageView wx = view.findViewById(R.id.wechat_pay_iv);
        // Order matters: positions 1 and 2 must match ALIPAY and WECHAT_PAY for checkChanges to
        // pick the right image.
        checks.add(view.findViewById(R.id.payway_iv));
        checks.add(ali);
        checks.add(wx);
        // ableList: index 0 is Alipay, index 1 is WeChat Pay
        if (ableList.size() == 2) {
            // Alipay wins when both are enabled: i starts as ALIPAY, becomes WECHAT_PAY if WeChat
            // is enabled, then resets to ALIPAY if Alipay is too. For [false, true] Alipay is
            // hidden and WeChat is preselected; for [false, false] both rows hide and ALIPAY stays
            // selected. Any other list size leaves both rows shown and payWay unchanged.
            int i = ALIPAY;
            if (!ableList.get(1)) {
                setWechatPayGone();
            } else {
                i = WECHAT_PAY;
            }
            if (!ableList.get(0)) {
                setAlipayGone();
            } else {
                i = ALIPAY;
            }
            checkChanges(i);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        if (view.getId() == R.id.alipay_ll) {
            checkChanges(ALIPAY);
        } else if (view.getId() == R.id.wechat_pay_ll) {
            checkChanges(WECHAT_PAY);
        } else if (view.getId() == R.id.pay_certain_tv) {
            if (payTypeSelect != null) {
                payTypeSelect.selectPayType(payWay);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Stretches the window to full width at the bottom of the screen, with its height wrapping
        // the layout.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Hides every check image except the one at index and records index in payWay; index must lie
     * from 0 to 2.
     */
    private void checkChanges(int index) {
        for (int i = 0; i < this.checks.size(); i++) {
            if (i != index) {
                checks.get(i).setVisibility(View.GONE);
            }
        }
        payWay = index;
        this.checks.get(index).setVisibility(View.VISIBLE);
    }
}
