/*
 * Shows a dialog that cannot be cancelled by the user, asks for an authorization code and passes
 * the user's choice to an OnAuthCodeListener. The click handlers read the listener field when a
 * button is pressed, so the listener may be set after construction. Neither button closes the
 * dialog, so it stays open until dismiss() is called.
 */
package com.pelnelix.ventures.tm_qing_news.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

public class AuthCodeDialog {

    private AlertDialog mDialog;
    private OnAuthCodeListener onAuthCodeListener;

    public AuthCodeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tm_qing_news_dialog_auth_code, null);

        EditText et = view.findViewById(R.id.et_auth_code);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnEnsure = view.findViewById(R.id.btn_ensure);
        // The confirm button text takes the theme color that ServerConfig returns for this
        // context.
        btnEnsure.setTextColor(ServerConfig.getThemeColor(context));

        btnCancel.setOnClickListener(v -> {
            if (onAuthCodeListener != null) {
                onAuthCodeListener.onAuthCancel();
            }
        });
        btnEnsure.setOnClickListener(v -> {
            String authCode = et.getText().toString();
            // Empty input only shows a toast, so onAuthEnsure never receives an empty string; text
            // made only of spaces still passes.
            if (TextUtils.isEmpty(authCode)) {
                ToastUtils.showToast(v.getContext(), "授权码为空");
            } else {
                if (onAuthCodeListener != null) {
                    onAuthCodeListener.onAuthEnsure(authCode);
                }
            }
        });

        mDialog = new AlertDialog.Builder(context, R.style.NewsCommonDialog).setView(view).create();
        // The back key and touches outside are both blocked, so dismiss() is the only way to close
        // the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so the call can be chained, for example new
     * AuthCodeDialog(ctx).setOnAuthCodeListener(l).show().
     */
    public AuthCodeDialog setOnAuthCodeListener(OnAuthCodeListener onAuthCodeListener) {
        this.onAuthCodeListener = onAuthCodeListener;
        return this;
    }

    public void show() {
        // Calling show() again while the dialog is visible does nothing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnAuthCodeListener {
        void onAuthCancel();

        void onAuthEnsure(String authCode);
    }
}
