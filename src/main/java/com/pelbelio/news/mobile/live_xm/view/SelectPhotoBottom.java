/*
 * Bottom sheet offering take photo, pick photo, pick video and cancel. A click reports the choice
 * to the listener set by setOnSelectListener and then closes the sheet, and show forces the sheet
 * fully open.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.R;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public class SelectPhotoBottom extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Optional; without it every option only dismisses the sheet.
     */
    private OnSelectedListener mListener;

    public SelectPhotoBottom(@NonNull Context context) {
        super(context);
        init();
    }

    public SelectPhotoBottom(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        init();
    }

    protected SelectPhotoBottom(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Every constructor runs this, so the layout and click wiring exist however the dialog is
     * built.
     */
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.live_bottom_select_photo, null);
        setContentView(view);
        view.findViewById(R.id.tv_pick_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_pick_video).setOnClickListener(this);
        view.findViewById(R.id.tv_take).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setOnSelectListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // design_bottom_sheet is the support library's sheet container. The state change is posted
        // so it runs after the sheet is laid out, and it is skipped if the view is absent.
        View view = findViewById(R.id.design_bottom_sheet);
        if (view != null) {
            view.post(() -> {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click for tracking before it is handled.
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();
        if (mListener != null) {
            // Cancel has no callback; the dismiss below runs for every option, with or without a
            // listener.
            if (viewId == R.id.tv_take) {
                mListener.onTakePhoto();
            } else if (viewId == R.id.tv_pick_photo) {
                mListener.onPickPhoto();
            } else if (viewId == R.id.tv_pick_video) {
                mListener.onPickVideo();
            } else if (viewId == R.id.tv_cancel) {
            }
        }
        dismiss();
    }

    public interface OnSelectedListener {

        public void onTakePhoto();

        public void onPickPhoto();

        public void onPickVideo();
    }
}
