/*
 * Supplies the built-in footer, built in code from string resources rather than inflated. The
 * loading view is a horizontal spinner with a caption. The failure and no-more-data views are
 * plain centered captions.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.bravanex.android.rvhelper.R;

public class DefaultFootView extends BaseFootView {

    public DefaultFootView(@NonNull Context context) {
        super(context);
    }

    public DefaultFootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultFootView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The row gets FrameLayout.LayoutParams that fill the footer, so BaseFootView's setCenter cast
     * holds, and its own CENTER gravity centers the spinner and caption as one group.
     */
    @Override
    protected View onCreateLoadingView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(lp);

        ProgressBar progressBar = new ProgressBar(getContext());
        // The spinner is a 20 dp square; at density 3.0 that comes to 60 px.
        int wh = dp2px(20);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wh, wh);
        progressBar.setLayoutParams(params);

        TextView textView = new TextView(getContext());
        params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        // Text size is given in dp, unlike the left padding below, which setPadding takes in raw
        // pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(R.string.rv_helper_loading_more);
        textView.setPadding(20, 0, 0, 0);

        linearLayout.addView(progressBar);
        linearLayout.addView(textView);
        return linearLayout;
    }

    @Override
    protected View onCreateLoadFailView(LayoutInflater inflater, ViewGroup parent) {
        return createTextView(R.string.rv_helper_loading_more_fail);
    }

    @Override
    protected View onCreateNoMoreDataView(LayoutInflater inflater, ViewGroup parent) {
        return createTextView(R.string.rv_helper_loading_no_more);
    }

    /**
     * Shared by the failure and no-more-data views; only the string resource differs between them.
     */
    private TextView createTextView(int textId) {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(textId);
        return textView;
    }

    /**
     * Converts dp to pixels, rounding half up for positive input. At density 1.33, 20 dp gives
     * 26.6 + 0.5 = 27.1, which truncates to 27 rather than 26.
     */
    public int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
