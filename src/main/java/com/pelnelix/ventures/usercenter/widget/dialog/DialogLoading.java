/*
 * A centred, content-sized loading dialog that the user cannot close. A touch outside does not
 * cancel it, and a key listener swallows the back key. It therefore closes only when code
 * dismisses or cancels it. The layout is inflated in onCreate, and the key listener is attached
 * there too.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

/**
 * 正在获取数据的dialog
 */

public class DialogLoading extends Dialog implements View.OnClickListener {

    private Context mContext;

    public DialogLoading(Context context) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        initView();
    }

    private void initView() {
        setOnKeyListener(keylistener);
    }


    /**
     * Returning true for a back event with repeat count 0 consumes both its down and its up event.
     * The dialog's default back handling therefore never sees them. Every other key returns false
     * and keeps its normal handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // 拦截
                return true;
            }

            // 其他按键不处理
            return false;
        }
    };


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

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Unlike the other dialogs here, a touch outside the window does not cancel it.
        this.setCanceledOnTouchOutside(false);
    }

}
