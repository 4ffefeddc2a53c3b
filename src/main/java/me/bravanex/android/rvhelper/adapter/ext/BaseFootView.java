/*
 * Builds a footer that stacks three subclass-supplied views in one FrameLayout, each centered, and
 * starts with only the loading view visible. DelegateAdapter and LoadMoreHolder later switch the
 * children's visibility. Using INVISIBLE rather than GONE keeps all three measured, so the footer
 * stays as tall as its tallest child.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFootView extends FrameLayout {

    /**
     * Read and toggled directly by DelegateAdapter and LoadMoreHolder in this package.
     */
    View mLoadingView;
    View mFailView;
    View mNoMoreDataView;

    public BaseFootView(@NonNull Context context) {
        super(context);
        init();
    }

    public BaseFootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFootView(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the three factory methods run before any subclass
     * constructor body or field initializer.
     */
    private void init() {
        mLoadingView = onCreateLoadingView(LayoutInflater.from(getContext()), this);
        mFailView = onCreateLoadFailView(LayoutInflater.from(getContext()), this);
        mNoMoreDataView = onCreateNoMoreDataView(LayoutInflater.from(getContext()), this);
        addView(mLoadingView);
        addView(mFailView);
        addView(mNoMoreDataView);
        // Must come after addView, which gives each child the FrameLayout.LayoutParams that
        // setCenter casts to.
        setCenter(mLoadingView);
        setCenter(mFailView);
        setCenter(mNoMoreDataView);

        mLoadingView.setVisibility(View.VISIBLE);
        mFailView.setVisibility(View.INVISIBLE);
        mNoMoreDataView.setVisibility(View.INVISIBLE);
    }

    private void setCenter(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    protected abstract View onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

    protected abstract View onCreateLoadFailView(LayoutInflater inflater, ViewGroup parent);

    protected abstract View onCreateNoMoreDataView(LayoutInflater inflater, ViewGroup parent);

}
