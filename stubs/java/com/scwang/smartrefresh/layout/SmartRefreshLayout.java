// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a layout around one scrolling
// content view. Pulling down at the top past the header height refreshes; pulling up at the end,
// or scrolling to the end with auto load-more on, loads more. finishRefresh / finishLoadMore end
// them, and no-more-data shows in the footer and stops load-more until the next refresh.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Drags come only from this layout's own touch interception, following the first pointer's y at a
 * fixed rate of one half with no upper limit, and start only while nothing is refreshing or
 * loading. The library's layout also joins nested scrolling, tracks extra pointers, damps the pull
 * toward a maximum drag height and bounces on over-scrolling flings; this stub does none of these.
 * Header and footer are always moved by translation here, whereas the library lets each one pick,
 * through its spinner style, to be translated, scaled or held behind the content.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private static final float DRAG_RATE = 0.5f;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mScrollable;
    private int mHeaderHeight;
    private int mFooterHeight;
    private float mSpinner;
    private RefreshState mState = RefreshState.None;
    private ValueAnimator mAnimator;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollDrag = false;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mDisableContentWhenRefresh = false;
    private boolean mDisableContentWhenLoading = false;
    private boolean mNoMoreData = false;
    private int[] mPrimaryColors;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    private float mTouchY;
    private int mDragDirection; // 1 pulling down, -1 pulling up, 0 not dragging

    private final ViewTreeObserver.OnScrollChangedListener mScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View scrollable = scrollable();
            if (mEnableAutoLoadMore && mEnableLoadMore && !mNoMoreData && mState == RefreshState.None
                    && mDragDirection == 0 && scrollable != null
                    && scrollable.canScrollVertically(-1) && !scrollable.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeader(sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context));
        setFooterView(sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context));
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---- configuration ----

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        if (mPrimaryColors != null) {
            header.setPrimaryColors(mPrimaryColors);
        }
    }

    @Override
    public void setRefreshFooter(RefreshFooter footer) {
        setFooterView(footer);
        if (!mManualLoadMore) {
            mEnableLoadMore = true;
        }
    }

    private void setFooterView(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        addView(footer.getView(), 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        footer.setNoMoreData(mNoMoreData);
        if (mPrimaryColors != null) {
            footer.setPrimaryColors(mPrimaryColors);
        }
    }

    @Override
    public void setFooterHeight(float heightDp) {
        mFooterHeight = (int) (heightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    @Override
    public void setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
    }

    @Override
    public void setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
    }

    @Override
    public void setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
    }

    @Override
    public void setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        mPrimaryColors = colors;
        mHeader.setPrimaryColors(colors);
        mFooter.setPrimaryColors(colors);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        if (!mManualLoadMore) {
            mEnableLoadMore = true;
        }
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mFooter.setNoMoreData(noMoreData);
    }

    // ---- refresh and load more ----

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != RefreshState.None) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mEnableRefresh && mState == RefreshState.None) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        setNoMoreData(false);
        animateSpinner(mHeaderHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-mFooterHeight);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true);
    }

    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0, success);
    }

    private void finishRefresh(int delayed, final boolean success) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                setState(RefreshState.RefreshFinish);
                int hold = mHeader.onFinish(SmartRefreshLayout.this, success);
                setState(RefreshState.None);
                reboundLater(hold);
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    @Override
    public void finishLoadMore(int delayed) {
        finishLoadMore(delayed, true, false);
    }

    @Override
    public void finishLoadMore(boolean success) {
        finishLoadMore(0, success, false);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(0, true, true);
    }

    private void finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (noMoreData) {
                    setNoMoreData(true);
                }
                if (mState != RefreshState.Loading) {
                    return;
                }
                setState(RefreshState.LoadFinish);
                int hold = mFooter.onFinish(SmartRefreshLayout.this, success);
                setState(RefreshState.None);
                View scrollable = scrollable();
                if (success && mEnableScrollContentWhenLoaded && scrollable != null && scrollable.canScrollVertically(1)) {
                    // New items came in below: scroll them up by the footer's height and drop the
                    // footer at once, so the content stays where it was on screen.
                    scrollable.scrollBy(0, (int) -mSpinner);
                    cancelAnimator();
                    moveSpinner(0);
                } else {
                    reboundLater(hold);
                }
            }
        }, delayed);
    }

    private void postOrRun(Runnable r, int delayed) {
        if (delayed > 0) {
            postDelayed(r, delayed);
        } else {
            r.run();
        }
    }

    private void reboundLater(int hold) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mDragDirection == 0) {
                    animateSpinner(0);
                }
            }
        }, hold);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        mHeader.onStateChanged(this, old, state);
        mFooter.onStateChanged(this, old, state);
    }

    // ---- spinner (how far the content is pulled) ----

    private void moveSpinner(float spinner) {
        mSpinner = spinner;
        View content = content();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        mHeader.getView().setTranslationY(Math.max(spinner, 0));
        mFooter.getView().setTranslationY(Math.min(spinner, 0));
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateSpinner(float target) {
        cancelAnimator();
        if (mSpinner == target) {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mSpinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    // ---- touch ----

    private boolean canPullDown() {
        View scrollable = scrollable();
        return (mEnableRefresh || mEnableOverScrollDrag) && (scrollable == null || !scrollable.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View scrollable = scrollable();
        return (mEnableLoadMore || mEnableOverScrollDrag) && (scrollable == null || !scrollable.canScrollVertically(1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((mState == RefreshState.Refreshing && mDisableContentWhenRefresh)
                || (mState == RefreshState.Loading && mDisableContentWhenLoading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragDirection = 0;
                mScrollable = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev.getY());
            default:
                return mDragDirection != 0;
        }
    }

    private boolean startDragIfPulled(float y) {
        if (mDragDirection != 0) {
            return true;
        }
        if (mState != RefreshState.None) {
            return false;
        }
        float dy = y - mTouchY;
        if (dy > mTouchSlop && canPullDown()) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mDragDirection = -1;
        }
        if (mDragDirection != 0) {
            cancelAnimator();
            mTouchY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragDirection = 0;
                return mState == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(ev.getY())) {
                    onDrag((ev.getY() - mTouchY) * DRAG_RATE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    mDragDirection = 0;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDrag(float offset) {
        if (mDragDirection > 0) {
            float spinner = Math.max(offset, 0);
            moveSpinner(spinner);
            if (mEnableRefresh) {
                setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else {
            float spinner = Math.min(offset, 0);
            moveSpinner(spinner);
            if (mEnableLoadMore) {
                setState(-spinner >= mFooterHeight && !mNoMoreData ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    // ---- children and layout ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader.getView() && child != mFooter.getView()) {
                return child;
            }
        }
        return null;
    }

    /** The view that really scrolls: the content itself or the first scrolling view inside it. */
    private View scrollable() {
        if (mScrollable == null || mScrollable.getWindowToken() == null && getWindowToken() != null) {
            mScrollable = findScrollable(content());
        }
        return mScrollable;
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header or footer written in the layout file replaces the default one.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && child != mHeader.getView()) {
                removeView(child);
                setRefreshHeader((RefreshHeader) child);
            } else if (child instanceof RefreshFooter && child != mFooter.getView()) {
                removeView(child);
                setRefreshFooter((RefreshFooter) child);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChanged);
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int innerWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mHeader.getView().measure(innerWidth, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooter.getView().measure(innerWidth, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        View header = mHeader.getView();
        header.layout(left, top - mHeaderHeight, left + header.getMeasuredWidth(), top);
        View footer = mFooter.getView();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + mFooterHeight);
        mScrollable = null;
        moveSpinner(mSpinner);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
