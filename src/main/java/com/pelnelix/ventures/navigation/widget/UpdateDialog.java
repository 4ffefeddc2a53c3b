/*
 * Shows an update prompt with an optional title and body, a cancel button and a go-to-update
 * button, and forwards each click to a listener supplied through setSelectedListener. The
 * constructor only stores the text and the must-update flag. onCreate inflates the layout, fills
 * in non-empty text and wires the clicks. show() then resizes the window to a fixed width. Each
 * click is reported to the tracking agent before the listener is called.
 */
package com.pelnelix.ventures.navigation.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.navigation.R;
import com.pelnelix.ventures.tools.TMDensity;

public class UpdateDialog extends Dialog {

    private String mTitle;
    private String mContent;
    private TextView cancelTv;
    /**
     * When true, the cancel text is greyed out, but the cancel button stays clickable and still
     * calls onCancel.
     */
    private boolean updateMust = false;
    private Context context;

    private OnSelectedListener onSelectedListener;
    public interface OnSelectedListener {
        void onGoto();
        void onCancel();
    }

    public UpdateDialog(Context context,  String mTitle,String mContent, boolean updateMust) {
        super(context, R.style.ShopDialogSoftInput);
        this.context = context;
        this.mTitle = mTitle;
        this.mContent = mContent;
        this.updateMust = updateMust;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        cancelTv = (TextView) findViewById(R.id.cancelTv);
        if (updateMust) cancelTv.setTextColor(Color.parseColor("#cccccc"));

        // Empty or null text leaves whatever the layout already shows in that view.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView updateTitleTv = (TextView) findViewById(R.id.updateTitleTv);
            updateTitleTv.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mContent)) {
            TextView updateContentTv = (TextView) findViewById(R.id.updateContentTv);
            updateContentTv.setText(mContent);
        }

        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The listener must be set before the user can click, because it is called without
                // a null check.
                onSelectedListener.onCancel();
            }
        });

        findViewById(R.id.gotoUpdateTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onSelectedListener.onGoto();
            }
        });

    }


    @Override
    public void show() {
        // Attributes are changed after super.show(), so they apply to the window that is shown.
        super.show();

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Converts 280 dp to pixels for this display, while the height follows the content.
        lp.width = TMDensity.dipToPx(context, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }

    public void setSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }
}
