/*
 * A translucent modal dialog whose loading_view spins a full turn every second, without end, while
 * the dialog is shown. Each show() replaces the animator, so repeated shows never stack rotations.
 * dismiss() lets the current turn finish instead of cutting it off.
 */
package com.pelbelio.news.mobile.base.widget.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * 自定义加载的imgDialog
 */
public class LoadingDialog extends Dialog {

    ObjectAnimator animator;

    private View contentView;

    private View loadingView;

    private Activity mContext;

    public LoadingDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        // The context must be an Activity, or this cast throws ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog calls onCreate during the first show(), so loadingView is set before show()
        // builds the animator on it.
        super.onCreate(savedInstanceState);
        contentView = View.inflate(mContext, R.layout.higgess_news_base_loading_dialog_layout, null);
        loadingView = contentView.findViewById(R.id.loading_view);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // A previous rotation is cancelled so that two animators never drive the same view.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);  //控制动画时间
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void dismiss() {
        if (animator != null) {
            // Setting the repeat count to 0 stops the looping after the current turn, without
            // cancelling the animator.
            animator.setRepeatCount(0);
        }
        super.dismiss();
    }
}
