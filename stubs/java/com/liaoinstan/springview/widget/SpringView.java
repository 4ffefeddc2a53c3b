// Stand-in for SpringView (com.liaoinstan.springview): a layout around one scrolling content view.
// Pulling down at the top past the header's height and letting go calls onRefresh; pulling up at
// the end past the footer's height calls onLoadmore; onFinishFreshAndLoad springs back.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.liaoinstan.springview.container.SpringContainer;

public class SpringView extends ViewGroup {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private SpringContainer mHeader;
    private SpringContainer mFooter;
    private OnFreshListener mListener;
    private boolean mEnable = true;
    private final int mTouchSlop;
    private final int mSpringHeight;
    private float mTouchY;
    private int mDragDirection; // 1 down, -1 up, 0 none
    private boolean mRunning;
    private float mOffset;
    private ValueAnimator mAnimator;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpringHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnFreshListener listener) {
        mListener = listener;
    }

    /** When false the view can no longer be pulled. */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public SpringContainer getHeader() {
        return mHeader;
    }

    public void setHeader(SpringContainer header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mSpringHeight));
    }

    public SpringContainer getFooter() {
        return mFooter;
    }

    public void setFooter(SpringContainer footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        addView(footer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mSpringHeight));
    }

    /** Ends a refresh or a load and springs back. */
    public void onFinishFreshAndLoad() {
        mRunning = false;
        notifyState(SpringContainer.STATE_IDLE);
        animateOffset(0);
    }

    private void notifyState(int state) {
        if (mHeader != null) {
            mHeader.onStateChanged(state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(state);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private static View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View scrollable = findScrollable(content());
        return scrollable != null && scrollable.canScrollVertically(direction);
    }

    /**
     * The header and footer always move with the content here, as with SpringView's FOLLOW type;
     * SpringView's OVERLAP type, which leaves them in place behind the content, has no counterpart
     * in this stub.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeader != null) {
            mHeader.setTranslationY(Math.max(offset, 0));
        }
        if (mFooter != null) {
            mFooter.setTranslationY(Math.min(offset, 0));
        }
    }

    private void animateOffset(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private boolean startDragIfPulled(float y) {
        if (mDragDirection != 0) {
            return true;
        }
        if (!mEnable || mRunning) {
            return false;
        }
        float dy = y - mTouchY;
        if (dy > mTouchSlop && mHeader != null && !canScroll(-1)) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && mFooter != null && !canScroll(1)) {
            mDragDirection = -1;
        }
        if (mDragDirection != 0) {
            mTouchY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev.getY());
            default:
                return mDragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragDirection = 0;
                return !mRunning;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(ev.getY())) {
                    float offset = (ev.getY() - mTouchY) / 2;
                    offset = mDragDirection > 0 ? Math.max(offset, 0) : Math.min(offset, 0);
                    setOffset(offset);
                    notifyState(Math.abs(offset) >= mSpringHeight ? SpringContainer.STATE_RELEASE : SpringContainer.STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    int direction = mDragDirection;
                    mDragDirection = 0;
                    onRelease(direction);
                }
                return true;
            default:
                return true;
        }
    }

    private void onRelease(int direction) {
        if (Math.abs(mOffset) < mSpringHeight) {
            notifyState(SpringContainer.STATE_IDLE);
            animateOffset(0);
            return;
        }
        mRunning = true;
        notifyState(SpringContainer.STATE_RUNNING);
        animateOffset(direction * mSpringHeight);
        if (mListener != null) {
            if (direction > 0) {
                mListener.onRefresh();
            } else {
                mListener.onLoadmore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(mSpringHeight, MeasureSpec.EXACTLY);
        if (mHeader != null) {
            mHeader.measure(childWidth, childHeight);
        }
        if (mFooter != null) {
            mFooter.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(0, -mSpringHeight, getMeasuredWidth(), 0);
        }
        if (mFooter != null) {
            mFooter.layout(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight() + mSpringHeight);
        }
        setOffset(mOffset);
    }
}
