/*
 * Asks whether the app may send notifications, with the app's name in quotes in the title. The
 * choice goes to the caller's RequestCallBack. Each button dismisses the dialog before calling
 * onCancel or onSure. Closing it with back or an outside touch calls neither method. show() sets
 * the width from 280 dp.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;

public class RequestNoticeDialog extends Dialog {

    private Context mContext;
    private RequestCallBack requestCallBack;


    public RequestNoticeDialog(Context context, RequestCallBack requestCallBack) {
        super(context, R.style.ShopDialogSoftInputUC);
        mContext = context;
        this.requestCallBack = requestCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_notify);
        setCancelable(true);
        TextView textView = findViewById(R.id.tv_notice_title);
        // The title puts the app name returned by AndroidUtil inside Chinese curly quotes.
        textView.setText("“" + AndroidUtil.getAppName(mContext) + "”想给您发送通知");

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // dismiss() runs before the callback, so the dialog is already closing when the
                // caller reacts.
                dismiss();
                requestCallBack.onCancel();
            }
        });
        findViewById(R.id.go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
                requestCallBack.onSure();
            }
        });

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Only the width is set here, through TMDensity.dipToPx, and the height follows the
        // content.
        lp.width = TMDensity.dipToPx(mContext, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }


    /**
     * onCancel follows the cancel button and onSure the go_setting button. Each is called once per
     * tap.
     */
    public interface RequestCallBack {

        void onCancel();

        void onSure();
    }
}
