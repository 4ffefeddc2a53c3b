/*
 * Dialog asking the user to sign in first. Cancel or a touch outside only dismisses it. go_login
 * dismisses it and then starts LoginByValidateCodeActivity from the context passed to the
 * constructor. show() sizes the window at 280dp wide with wrapped height.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.R;

/**
 * 需要登录的功能：提示先登录，“去登录”打开登录页
 */
public class LoginDialog extends Dialog {

    /**
     * Kept to start the login screen and to convert dp to px in show().
     */
    private Context mContext;

    public LoginDialog(Context context) {
        super(context, R.style.ShopDialogSoftInputUC);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_uc);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });
        findViewById(R.id.go_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Dismisses before starting the login screen, so the dialog is not left open
                // behind it.
                dismiss();
                mContext.startActivity(new Intent(mContext, LoginByValidateCodeActivity.class));
            }
        });
    }

    @Override
    public void show() {
        // Attributes are set after super.show() so the 280dp width applies to the window actually
        // shown.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = TMDensity.dipToPx(mContext, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
}
