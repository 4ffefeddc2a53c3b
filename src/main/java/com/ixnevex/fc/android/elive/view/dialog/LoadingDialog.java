/*
 * Shows a modal, translucent, untitled loading dialog whose indicator spins for as long as the
 * dialog is up. onCreate inflates the layout and finds the spinner view, show starts a fresh
 * endless rotation on it, and dismiss stops further turns before closing.
 */
package com.ixnevex.fc.android.elive.view.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixnevex.fc.android.elive.R;

public class LoadingDialog extends Dialog {
    private Activity mContext;
    private View contentView;
    private View loadingView;
    ObjectAnimator animator;

    public LoadingDialog(Context context) {
        super(context, R.style.elive_Translucent_NoTitle);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.mContext = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(mContext, R.layout.elive_dialog_loading, null);
        loadingView = contentView.findViewById(R.id.loading_view);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so loadingView is already set when the
        // animator targets it below.
        super.show();
        // Cancelling the previous animator means repeated show calls do not stack two rotations on
        // the same view.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0F, 360F);
        // -1 is ValueAnimator.INFINITE, so the view makes one full turn per 1000 ms, at constant
        // speed because of the linear interpolator, until dismiss.
        animator.setRepeatCount(-1);

        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void dismiss() {
        if (animator != null) {
            // Dropping the repeat count to zero stops further repeats of the rotation without
            // cancelling it outright.
            animator.setRepeatCount(0);
        }
        super.dismiss();
    }
}
