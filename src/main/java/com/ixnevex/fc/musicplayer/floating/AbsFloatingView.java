/*
 * Provides the base for a draggable floating view that each Activity shows inside its own window.
 * performCreate wraps the subclass's view in a DragFrameLayout and registers itself for that
 * layout's move and release events. It then builds one FrameLayout.LayoutParams object from the
 * subclass's FloatingLayoutParams and any saved position. Drags shift that object's margins, and
 * updateViewLayout clamps them to the screen before applying them. On release the view either
 * snaps to the nearer side edge or stores its position at once. Position and status are kept in
 * the FloatingViewManager singleton, so the instance for the next Activity can pick them up when
 * it resumes.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ixnevex.fc.musicplayer.util.UIUtils;

public abstract class AbsFloatingView implements FloatingView, DragFrameLayout.OnTouchEventListener {
    private final static int STICKY_DURATION = 150;  //缓慢吸附动画时间
    private ValueAnimator mStickyAnimator;           //缓慢吸附动画

    /**
     * Zero means not yet measured; resetBorderline fills this in lazily from the first context it
     * is given and keeps it from then on.
     */
    private int mStatusBarHeight = 0;                //状态栏高度
    /**
     * The single mutable params object for this view. onMove, the sticky animator and
     * resetBorderline all edit its margins in place, and the same object is passed to addView when
     * the root is attached to the container.
     */
    private FrameLayout.LayoutParams mInitFrameLayoutParams;     //普通模式view的布局参数
    private DragFrameLayout mRootView;               //最外层可移动的FrameLayout
    private View mChildView;                         //自定义view的布局

    @SuppressLint("ClickableViewAccessibility")
    void performCreate(Activity activity) {
        // The order matters: the subclass's onCreate runs before any view exists, and the child
        // view is created with the root as its parent. Any exception is only printed, which can
        // leave mRootView, mChildView or mInitFrameLayoutParams null, so later methods check for
        // null.
        try {
            onCreate(activity);
            mRootView = new DragFrameLayout(activity);
            mChildView = onCreateView(activity, mRootView);
            mRootView.addView(mChildView);
            mRootView.setEventListener(this);    //移动监听
            onViewCreated(mRootView);

            //设置自定义view的布局参数
            FloatingLayoutParams initFloatingLayoutParams = new FloatingLayoutParams();
            // The default gravity is set before the subclass hook, so the subclass can still
            // override it.
            initFloatingLayoutParams.gravity = Gravity.TOP | Gravity.START;
            initFloatingViewLayoutParams(initFloatingLayoutParams);

            //App 内常驻悬浮窗使用缺省的 FrameLayout.LayoutParams
            mInitFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mInitFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;

            // The subclass params supply the size and gravity; the margins come from the saved
            // position when there is one.
            onNormalLayoutParamsCreated(mInitFrameLayoutParams, initFloatingLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //悬浮球销毁
    void performDestroy() {
        // The root is cleared before onDestroy, so getContext returns null from here on and a
        // later updateViewLayout returns early.
        mRootView = null;
        onDestroy();
    }

    /**
     * 创建分层容器 FrameLayout 的布局参数
     */
    private void onNormalLayoutParamsCreated(FrameLayout.LayoutParams normalFrameLayoutParams,
                                             FloatingLayoutParams floatingViewLayoutParams) {
        normalFrameLayoutParams.width = floatingViewLayoutParams.width;
        normalFrameLayoutParams.height = floatingViewLayoutParams.height;
        normalFrameLayoutParams.gravity = floatingViewLayoutParams.gravity;

        // A position the user saved by dragging takes priority over the subclass's default x and
        // y, so the view reappears where it was left in the previous Activity.
        Point point = getViewPos();
        if (point != null) {
            normalFrameLayoutParams.leftMargin = point.x;
            normalFrameLayoutParams.topMargin = point.y;
        } else {
            normalFrameLayoutParams.leftMargin = floatingViewLayoutParams.x;
            normalFrameLayoutParams.topMargin = floatingViewLayoutParams.y;
        }

        //恢复状态
        FloatingStatus floatingStatus = getFloatingStatus();
        if (floatingStatus != null) {
            onApplyStatus(floatingStatus);
        }
    }

    /**
     * 子类调用可以暂时保存 view 的信息，用于 Activity 切换时时恢复
     *
     * @param floatingStatus view 的状态
     */
    public void saveStatus(FloatingStatus floatingStatus) {
        FloatingViewManager.getInstance().saveFloatingStatus(floatingStatus);
    }


    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * On the Activity#onStart() call this callback
     */
    @Override
    public void onStart() {

    }

    /**
     * On the Activity#onResume() call this callback
     */
    @Override
    public void onResume() {
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
        // Passing true reloads the saved position and status before the bounds are clamped and the
        // params applied.
        updateViewLayout(true);
    }

    /**
     * On the Activity#onPause() call this callback
     */
    @Override
    public void onPause() {
        if (mRootView != null) {
            // INVISIBLE keeps the view's layout space, unlike the GONE that
            // NormalFloatingViewManager.hideShow uses.
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On the Activity#onStop() call this callback
     */
    @Override
    public void onStop() {

    }

    /**
     * On the Activity#onDestroy() call this callback
     */
    @Override
    public void onDestroy() {
        if (mStickyAnimator != null){
            mStickyAnimator.cancel();
        }
    }

    private boolean canDrag(){
        return FloatingViewManager.getInstance().canDrag();
    }

    private boolean isSticky(){
        return FloatingViewManager.getInstance().isSticky();
    }
    /**
     * 根据滑动距离调整window，滑动时调用
     */
    @Override
    public void onMove(int x, int y, int dx, int dy) {
        // Cancelling a running snap keeps the animator from overwriting leftMargin while the
        // finger is moving the view.
        if(mStickyAnimator != null){
            mStickyAnimator.cancel();
        }

        if(canDrag()){
            // Deltas accumulate directly into the margins, and the clamp happens afterwards in
            // updateViewLayout. For example, leftMargin 5 with dx -20 becomes -15 and is then
            // reset to 0.
            mInitFrameLayoutParams.leftMargin += dx;
            mInitFrameLayoutParams.topMargin += dy;

            updateViewLayout(false);
        }
    }

    @Override
    public void onUp(int x, int y) {
        if(canDrag()){
            // Snapping needs a context to read the screen width. When sticky is on, the position
            // is saved only once the animation ends, not here.
            if (isSticky() && getContext() != null){
                animationSticky(getContext());
            } else {
                saveViewPos(mInitFrameLayoutParams);
            }
        }
    }

    protected void saveViewPos(FrameLayout.LayoutParams params) {
        FloatingViewManager.getInstance().saveFloatingViewPos(params.leftMargin, params.topMargin);
    }

    protected Point getViewPos() {
        return FloatingViewManager.getInstance().getFloatingViewPos();
    }

    protected FloatingStatus getFloatingStatus() {
        return FloatingViewManager.getInstance().getFloatingStatus();
    }


    /**
     * 吸附缓慢动画
     */
    private void animationSticky(Context context) {
        // The view snaps toward the side with the smaller gap, and a tie goes left. For example,
        // with a screen short side of 1080 and a width of 200, a left margin of 300 leaves a right
        // gap of 580, so endLeft is 0. A left margin of 700 leaves a right gap of 180, so endLeft
        // is 880.
        int width = getWidth();
        int marginLeft = mInitFrameLayoutParams.leftMargin;
        int screenWidth = UIUtils.getScreenShortSideLength(context);
        int rightMargin = screenWidth - marginLeft - width;
        int endLeft;

        if (marginLeft <= rightMargin) {
            endLeft = 0;
        } else {
            endLeft = screenWidth - width;
        }

        if (mStickyAnimator != null) {
            mStickyAnimator.cancel();
        }

        // Only leftMargin is animated; topMargin keeps whatever the drag left.
        mStickyAnimator = ValueAnimator.ofInt(marginLeft, endLeft);
        mStickyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mStickyAnimator.setDuration(STICKY_DURATION);
        mStickyAnimator.addUpdateListener(animation -> {
            mInitFrameLayoutParams.leftMargin = (Integer) animation.getAnimatedValue();
            updateViewLayout(false);
        });
        // Stores the margin reached when the animator reports its end, so the saved position is
        // the snapped one.
        mStickyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                saveViewPos(mInitFrameLayoutParams);
            }
        });
        mStickyAnimator.start();
    }

    protected boolean isNormalMode() {
        return FloatingViewManager.getInstance().isIsNormalFloatMode();
    }

    ///////////////////////////////////////////////////////////////////////////
    // view layout管理相关
    ///////////////////////////////////////////////////////////////////////////
    void updateViewLayout(boolean activityResume) {
        // Returns early until performCreate has built the root, child and params.
        if (mRootView == null || mChildView == null || mInitFrameLayoutParams == null || !isNormalMode()) {
            return;
        }
        if (activityResume) {
            Point point = getViewPos();
            if (point != null) {
                mInitFrameLayoutParams.leftMargin = point.x;
                mInitFrameLayoutParams.topMargin = point.y;
            }
            FloatingStatus floatingStatus = getFloatingStatus();
            if (floatingStatus != null) {
                onApplyStatus(floatingStatus);
            }
        }
        // The margins are clamped before being applied, so neither a drag nor a restored position
        // can push the view off screen.
        resetBorderline(mRootView.getContext(), mInitFrameLayoutParams);
        mRootView.setLayoutParams(mInitFrameLayoutParams);
    }

    /**
     * 恢复view的上一个状态
     *
     * @param floatingStatus view 的状态
     */
    public abstract void onApplyStatus(FloatingStatus floatingStatus);

    /**
     * 左右及上下边界处理，不允许溢出边界
     */
    private void resetBorderline(Context context, FrameLayout.LayoutParams normalFrameLayoutParams) {
        if (0 == mStatusBarHeight) {
            mStatusBarHeight = UIUtils.getStatusBarHeight(context);
        }
        // The top margin is held between the status bar height and the screen's long side minus
        // the view height. For example, with a long side of 1920 and a height of 150, the top
        // margin can be at most 1770. The minimum is checked first, so if the view is too tall to
        // fit, the maximum wins.
        if (normalFrameLayoutParams.topMargin <= mStatusBarHeight) {
            normalFrameLayoutParams.topMargin = mStatusBarHeight;
        }

        int height = getHeight();
        int width = getWidth();

        if (normalFrameLayoutParams.topMargin >= UIUtils.getScreenLongSideLength(context) - height) {
            normalFrameLayoutParams.topMargin = UIUtils.getScreenLongSideLength(context) - height;
        }
        // The left margin is held between 0 and the screen's short side minus the width, the same
        // width that animationSticky uses.
        if (normalFrameLayoutParams.leftMargin <= 0) {
            normalFrameLayoutParams.leftMargin = 0;
        }

        if (normalFrameLayoutParams.leftMargin >= UIUtils.getScreenShortSideLength(context) - width) {
            normalFrameLayoutParams.leftMargin = UIUtils.getScreenShortSideLength(context) - width;
        }
    }


    public Context getContext() {
        return mRootView != null ? mRootView.getContext() : null;
    }

    protected FrameLayout.LayoutParams getNormalLayoutParams() {
        return mInitFrameLayoutParams;
    }

    public int getWidth() {
        // This returns 0 before the first layout pass, so clamping at that point treats the view
        // as having no size.
        return mRootView == null ? 0 : mRootView.getWidth();
    }

    public int getHeight() {
        return mRootView == null ? 0 : mRootView.getHeight();
    }

    /**
     * Reapplies the current params without clamping them to the screen.
     */
    public void invalidate() {
        if (mRootView != null && mInitFrameLayoutParams != null) {
            mRootView.setLayoutParams(mInitFrameLayoutParams);
        }
    }
}
