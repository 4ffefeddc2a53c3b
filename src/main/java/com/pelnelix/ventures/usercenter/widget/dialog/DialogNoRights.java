/*
 * Dialog telling the user that profile editing is not allowed. The confirm button and a touch
 * outside both dismiss it. show() fixes the window at 280dp wide with wrapped height.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.R;

/**
 * 后台关闭了资料修改（editInformation 为 0）：提示无权修改，“知道了”关闭
 */
public class DialogNoRights extends Dialog {

    private Context mContext;

    public DialogNoRights(Context context) {
        super(context, R.style.ShopDialogSoftInputUC);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_rights);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), once the dialog content is set up, so
        // the 280dp width applies to the window actually shown.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = TMDensity.dipToPx(mContext, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
}
