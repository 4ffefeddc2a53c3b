package me.bravanex.android.views.msg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 顶部消息条
 */
public class XMessage {

    /**
     * 一直展示，直到调用dismiss()
     */
    public static final long DURATION_INDEFINITE = -1L;

    /**
     * api 16 <= currentVersion <= api 19
     * 在这个范围内，使用offsetTopAndBottom代替setTranslationY移动视图
     */
    private static final boolean USE_OFFSET_API =
            (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19);

    /**
     * 动画执行的时间
     */
    private static final long ANIMATION_DURATION = 200;
    private long mDuration;
    private ViewGroup mTargetParent;
    private View mContentView;

    /**
     * The view is added to the parent later in animateViewIn, so a view that already has a parent
     * is refused here. The default duration is 2000 ms.
     */
    private XMessage(ViewGroup parent, View view) {
        if (view.getParent() != null) {
            throw new IllegalStateException("The specified child already has a parent. "
                    + "You must call removeView() on the child's parent first.");
        }
        mContentView = view;
        mTargetParent = parent;
        mDuration = 2000;
    }

    /**
     * 创建 XMessage.
     *
     * @param activity    Activity
     * @param view        展示的内容
     * @param mDuration 展示的时间
     * @return XMessage
     */
    public static XMessage make(Activity activity, View view, long mDuration) {
        // Attaches to the window's decor view, so the message sits above the activity's content.
        ViewGroup targetParent = (ViewGroup) activity.getWindow().getDecorView();
        XMessage xm = new XMessage(targetParent, view);
        xm.mDuration = mDuration;
        return xm;
    }

    /**
     * 创建 XMessage.
     * 从一个view开始查找可以适合的父布局用于放置XMessage.
     *
     * @param view    The view to find parent from.
     * @param layout  展示的layout
     * @param mDuration 展示的时间
     * @return XMessage
     */
    public static XMessage make(View view, View layout, long mDuration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. "
                    + "Please provide a valid view.");
        }
        XMessage xm = new XMessage(parent, layout);
        xm.mDuration = mDuration;

        return xm;
    }


    /**
     * 创建 XMessage.
     *
     * @param activity Activity
     * @param layoutId 资源id
     * @param duration 展示的时间
     * @return XMessage
     */
    public static XMessage make(Activity activity, @LayoutRes int layoutId, long duration) {
        // The layout is wrapped in a FrameLayout so the view passed on has no parent.
        return make(activity, wrapperView(activity, layoutId), duration);
    }

    /**
     * 创建 XMessage.
     * 从一个view开始查找可以适合的父布局用于放置XMessage.
     *
     * @param view     The view to find parent from.
     * @param layoutId 资源id
     * @param duration 展示的时间
     * @return XMessage
     */
    public static XMessage make(View view, @LayoutRes int layoutId, long duration) {
        return make(view, wrapperView(view.getContext(), layoutId), duration);
    }

    /**
     * 对布局的一层包装,
     * 使用FrameLayout作为容器
     */
    private static View wrapperView(Context context, @LayoutRes int layoutId) {
        FrameLayout fl = new FrameLayout(context);
        // Inflating against fl without attaching keeps the layout's own layout_ parameters. The
        // wrapper then receives the MATCH_PARENT/WRAP_CONTENT parameters in animateViewIn.
        View v = LayoutInflater.from(context).inflate(layoutId, fl, false);
        fl.addView(v);
        return fl;
    }

    /**
     * Walks up the view hierarchy attempting to find a suitable parent.
     */
    @Nullable
    private static ViewGroup findSuitableParent(View view) {
        // A CoordinatorLayout wins at once, then the content FrameLayout. Otherwise the highest
        // other FrameLayout passed on the way up is used. A null or detached view with no
        // FrameLayout yields null.
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // The climb stops at the view root, which is not a View.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    /**
     * 设置展示的时间
     *
     * @param mDuration 展示的时间
     */
    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * 展示
     */
    public void show() {
        // Indefinite messages bypass the manager: there is no queue and no timeout, and they show
        // until dismiss().
        if (needManage()) {
            MessageManager.getInstance().show(mDuration, mCallback);
        } else {
            animateViewIn();
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (needManage()) {
            MessageManager.getInstance().dismiss(mCallback);
        } else {
            animateViewOut();
        }
    }


    private boolean needManage() {
        return mDuration != DURATION_INDEFINITE;
    }


    private void removeView() {
        final ViewParent parent = mContentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mContentView);
        }
        // Lets the manager clear this message and show the pending one. This has no effect when
        // the message was never managed.
        MessageManager.getInstance().onDismissComplete(mCallback);
    }

    /**
     * 初始视图移出屏幕进行缓慢的移动进入
     */
    private void animateViewIn() {
        // Prevents a second addView of the same view, which would throw.
        if (mContentView.getParent() != null) {
            return;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTargetParent.addView(mContentView, lp);
        // Measured with UNSPECIFIED before layout so the height is known at once, letting the view
        // start fully above its top edge.
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(wSpec, hSpec);
        final int viewHeight = mContentView.getMeasuredHeight();
        if (USE_OFFSET_API) {
            ViewCompat.offsetTopAndBottom(mContentView, -viewHeight);
        } else {
            mContentView.setTranslationY(-viewHeight);
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(ANIMATION_DURATION);
        // For example, with a height of 120 the view moves from -120 to 0 in 200 ms.
        animator.setIntValues(-viewHeight, 0);
        animator.addUpdateListener(new InOutAnimationListener(-viewHeight));
        animator.start();
        // Called as the animation starts, so the timeout counts from the start of the slide-in.
        MessageManager.getInstance().onShowComplete(mCallback);
    }

    /**
     * 从当前位置缓慢的移出屏幕
     */
    private void animateViewOut() {
        ValueAnimator animator = new ValueAnimator();
        // Uses the laid-out height, starting from the resting position 0.
        animator.setIntValues(0, -mContentView.getHeight());
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView();
            }
        });
        animator.addUpdateListener(new InOutAnimationListener(0));
        animator.start();
    }

    /**
     * offsetTopAndBottom is relative, so it is given the change since the previous frame. For
     * example, moving from -120 to -60 offsets by 60. setTranslationY is absolute, so it takes the
     * value itself.
     */
    private class InOutAnimationListener implements ValueAnimator.AnimatorUpdateListener {

        private int mPreviousAnimatedIntValue;

        private InOutAnimationListener(int init) {
            mPreviousAnimatedIntValue = init;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int currentAnimatedIntValue = (int) animation.getAnimatedValue();
            if (USE_OFFSET_API) {
                ViewCompat.offsetTopAndBottom(mContentView, currentAnimatedIntValue - mPreviousAnimatedIntValue);
            } else {
                mContentView.setTranslationY(currentAnimatedIntValue);
            }
            mPreviousAnimatedIntValue = currentAnimatedIntValue;
        }
    }

    private Callback mCallback = new Callback() {

        @Override
        public void onShow() {
            animateViewIn();
        }

        @Override
        public void onDismiss(int event) {
            // event 2: replaced by the next message, remove without animation
            if (event == 2) {
                removeView();
            } else {
                animateViewOut();
            }
        }
    };

}
