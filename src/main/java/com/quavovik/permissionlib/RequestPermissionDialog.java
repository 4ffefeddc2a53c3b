/*
 * Shows a cancelable permission prompt whose two buttons each dismiss the dialog and then call one
 * method of the RequestCallBack passed in, so the caller decides what each choice does. The
 * message text comes from the layout, with a fixed placeholder phrase replaced by the app label.
 */
package com.quavovik.permissionlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;

public class RequestPermissionDialog extends Dialog {
    private Context mContext;
    private RequestCallBack requestCallBack;
    /**
     * requestCallBack is called without a null check, so it must be non-null before either button
     * is tapped.
     */
    public RequestPermissionDialog(Context context, RequestCallBack requestCallBack) {
        super(context, R.style.DialogPermission);
        mContext = context;
        this.requestCallBack = requestCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_permission);
        setCancelable(true);

        TextView tv_permission_content = (TextView) findViewById(R.id.tv_permission_content);
        String content = tv_permission_content.getText().toString();
        // getAppName can return null, and String.replace throws NullPointerException on a null
        // replacement.
        tv_permission_content.setText(content.replace("当前应用",AndroidUtil.getAppName(mContext)));

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                dismiss();
                requestCallBack.onCancel();
            }
        });

        findViewById(R.id.go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                dismiss();
                requestCallBack.onSure();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The window size is set after super.show(), which runs onCreate and attaches the window;
        // width is 280 dip converted by TMDensity.dipToPx and height wraps the content.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = TMDensity.dipToPx(mContext, 280.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public interface RequestCallBack{
        public void onCancel();
        public void onSure();
    }

}
