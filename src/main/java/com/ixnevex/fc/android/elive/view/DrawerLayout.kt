/*
 * Slides a right-side drawer over the main content of a FrameLayout whose first child is the
 * content and whose second child is the drawer. The drawer is moved only by calling layout on it.
 * Its left edge stays between width minus drawer width (fully open) and width (hidden), and its
 * last bounds are kept in the mDrawer fields so onLayout does not undo a drag.
 * onInterceptTouchEvent records the down point and decides when a horizontal swipe, or a touch
 * beside an open drawer, belongs to this view. onTouchEvent then drags the drawer and, on release,
 * hands off to an OverScroller fling or a 400 ms settle, which computeScroll plays out frame by
 * frame.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DrawerLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private lateinit var mMainView: View
    private lateinit var mRightDrawer: View

    /**
     * 放大滑动的竖向阈值
     */
    private val VERTICAL_SLOP = 1.2f

    /**
     * 滑动限定值
     */
    private var mTouchSlop = 0

    /**
     * 最大滑动速度
     */
    private var mMaxVelocity = 0f

    /**
     * 最小滑动速度
     */
    private var mMinVelocity = 0f

    /**
     * 起始触摸位子
     */
    private var mInitialMotionX = 0f

    /**
     * 起始触摸位子
     */
    private var mInitialMotionY = 0f

    /**
     * 起始侧边抽屉位子
     */
    private var mInitialDrawerLeft = 0

    /**
     * 当前滑动指针的id
     */
    private var mActivePointerId = -1

    /**
     * 数据恢复的值，防止重新布局
     */
    private var mDrawerLeft = 0
    private var mDrawerTop = 0
    private var mDrawerRight = 0
    private var mDrawerBottom = 0
    /**
     * Width seen at the previous onLayout; a different width there means the view was resized and
     * the drawer is placed again.
     */
    private var mLayoutWidth = 0

    /**
     * 滑动界定器
     */
    private lateinit var mScroller: OverScroller

    /**
     * 速度追踪器
     */
    private var mVelocityTracker: VelocityTracker? = null

    /**
     * 是否开启抽屉的滑动
     */
    private var mEnableDrag = true

    /**
     * Reads device-scaled touch and fling thresholds and builds the scroller with the ease-out
     * curve below; every constructor calls it. Example: a scaled touch slop of 8 px becomes (8 ×
     * 1.2).toInt() = 9 px.
     */
    private fun initView(context: Context) {
        // 获取对应手机配置
        val vc = ViewConfiguration.get(context)
        // 获取滑动感应值
        mTouchSlop = (vc.scaledTouchSlop * VERTICAL_SLOP).toInt()
        // 最大的滑动速度
        mMaxVelocity = vc.scaledMaximumFlingVelocity.toFloat()
        // 最小的滑动速度
        mMinVelocity = vc.scaledMinimumFlingVelocity.toFloat()
        mScroller = OverScroller(context, sInterpolator)
    }

    /**
     * Quintic ease-out: (t − 1)^5 + 1 moves fast at first and slows to a stop; t = 0 gives 0, t =
     * 0.5 gives 0.96875, t = 1 gives 1.
     */
    private val sInterpolator = object : Interpolator {
        override fun getInterpolation(t1: Float): Float {
            var t = t1
            t -= 1.0f
            return t * t * t * t * t + 1.0f
        }
    }

    /**
     * 设置是否拦截滑动
     * 外部调用入口
     */
    fun setEnableDrag(enable: Boolean) {
        // When false, onInterceptTouchEvent returns only FrameLayout's own answer and onTouchEvent
        // defers to FrameLayout, so the drawer moves only through open and close.
        mEnableDrag = enable
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = width
        val h = height
        val rW = mRightDrawer.measuredWidth
        // Zero means "not recorded yet". Once a drag or scroll has stored bounds, a relayout keeps
        // the drawer where it was instead of snapping it back off-screen. When the layout or drawer
        // width changes, the drawer is placed fully open or hidden for the new size.
        if (mDrawerLeft == 0 || w != mLayoutWidth || rW != mDrawerRight - mDrawerLeft) {
            // On the first layout mDrawerLeft is 0, so the drawer starts hidden at left = w.
            // Example: after a resize to width 1080 with a 300 px drawer that was showing, left
            // becomes 780; if it was hidden, left becomes 1080.
            mDrawerLeft = if (mDrawerLeft != 0 && mDrawerLeft < mLayoutWidth) w - rW else w
        }
        mLayoutWidth = w
        if (mDrawerTop == 0) {
            mDrawerTop = 0
        }
        mDrawerRight = mDrawerLeft + rW
        mDrawerBottom = h
        // Runs after super.onLayout, so this position overrides the one FrameLayout just gave the
        // drawer; the drawer always spans the full height.
        mRightDrawer.layout(mDrawerLeft, mDrawerTop, mDrawerRight, mDrawerBottom)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 第一个子View为主内容,第二个子View为抽屉View
        mMainView = getChildAt(0)
        // Both lookups expect at least two children in this order; as the later child, the drawer
        // is drawn above the content.
        mRightDrawer = getChildAt(1)
    }

    /**
     * 是否进行拦截此事件
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 是否拦截了此事件
        var isIntercept = super.onInterceptTouchEvent(ev)
        if (mEnableDrag) {
            val x: Float
            val y: Float
            val action = ev.actionMasked
            // A new touch drops velocity data from the previous gesture and stops a running fling
            // or settle, so the touch catches the drawer where it is.
            if (action == MotionEvent.ACTION_DOWN) {
                // 在按下事件的时候重置所有的努力
                cancel()
                stopFling()
            }
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            // Every event of the gesture is fed to the tracker so onTouchEvent can read the
            // release velocity; the tracker is created lazily because cancel nulls it.
            mVelocityTracker?.addMovement(ev)
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    /**
                     * 记录起始按下事件数据
                     */
                    x = ev.x
                    y = ev.y
                    mInitialMotionX = x
                    mInitialMotionY = y
                    // The drawer's left at touch-down is the base to which translationDrawer later
                    // adds each dx.
                    mInitialDrawerLeft = mRightDrawer.left
                    mActivePointerId = ev.getPointerId(0)
                }
                MotionEvent.ACTION_UP -> {
                    cancel()
                    // A release over the uncovered strip from 0 to width − drawer width while the
                    // drawer is open counts as a tap outside it: it closes the drawer and takes
                    // the event. Example: width 1080 and drawer 300 give taps at x ≤ 780.
                    if (isOpen()) {
                        x = ev.x
                        val sw = width - mRightDrawer.measuredWidth
                        if (x >= 0 && x <= sw) {
                            close()
                            isIntercept = true
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    x = ev.x
                    y = ev.y
                    val dx = x - mInitialMotionX
                    // dx and dy are measured from the down point, not from the previous move, so
                    // the slop test below uses the whole distance travelled. It compares squared
                    // lengths: with slop 9, dx = 5 and dy = 7 give 74, below 81, so this is not
                    // yet a scroll.
                    val dy = y - mInitialMotionY
                    // 点到另一点长度使用勾股定律
                    val validScroll = dx * dx + dy * dy > mTouchSlop * mTouchSlop
                    // 横向滑动大于竖向滑动，说明本次为横向滑动
                    if (validScroll && abs(dx) > abs(dy) * VERTICAL_SLOP) {
                        // 本次横向滑动
                        val direction = (x - mInitialMotionX).toInt()
                        // A leftward swipe is taken only when mMainView cannot scroll its content
                        // with that swipe. A rightward swipe is taken only while the drawer is
                        // open.
                        if (direction < 0) {
                            // -direction is positive here, so mMainView is asked about scrolling
                            // in the positive direction.
                            isIntercept = !mMainView.canScrollHorizontally(-direction)
                        } else if (isOpen()) {
                            isIntercept = true
                        }
                    } else if (isOpen()) {
                        // Movement that is not a clear horizontal swipe is still taken while the
                        // drawer is open if it lies over the uncovered strip, so that gesture goes
                        // to this view instead of the content.
                        val sw = width - mRightDrawer.measuredWidth
                        if (x >= 0 && x <= sw) {
                            isIntercept = true
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancel()
                }
            }
            log("onInterceptTouchEvent isIntercept -->${isIntercept}")
        }
        return isIntercept
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // 是抽屉主动事件的拦截
        return if (!mEnableDrag) {
            super.onTouchEvent(ev)
        } else {
            // 本次事件是否被完全的拦截
            var isIntercept = true
            val x: Float
            val dx: Float
            val action = ev.actionMasked
            if (action == MotionEvent.ACTION_DOWN) {
                // Stored so ACTION_UP reads the velocity of this same pointer.
                mActivePointerId = ev.getPointerId(0)
                // 在按下事件的时候重置所有的努力
                cancel()
                stopFling()
            }
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            mVelocityTracker?.addMovement(ev)
            when (action) {
                MotionEvent.ACTION_MOVE -> {
                    // Stops ancestors from intercepting once the drag is under way, so a scrolling
                    // parent cannot take the gesture mid-drag.
                    requestDisallowInterceptTouchEvent(true)
                    x = ev.x
                    dx = x - mInitialMotionX
                    // translationDrawer adds this total dx to the left recorded at touch-down, so
                    // each move places the drawer absolutely rather than step by step.
                    translationDrawer(dx.toInt())
                }
                MotionEvent.ACTION_UP -> {
                    // Velocity is in pixels per second, capped at the maximum fling speed; this
                    // must run before cancel() recycles the tracker.
                    mVelocityTracker?.computeCurrentVelocity(1000, mMaxVelocity)
                    val initialVelocity = (mVelocityTracker?.getXVelocity(mActivePointerId))?.toInt() ?: 0
                    // A fast release flings; a slow one settles by the total drag, where a move
                    // left (dx < 0) opens and anything else closes.
                    if (abs(initialVelocity) > mMinVelocity) {
                        doFling(initialVelocity)
                    } else {
                        x = ev.x
                        dx = x - mInitialMotionX
                        log("startScroller -->ACTION_UP")
                        startScroller(dx < 0)
                    }
                    cancel()
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancel()
                }
            }
            // Always true here, so this view stays the target for the rest of the gesture once it
            // receives any event.
            isIntercept
        }
    }

    /**
     * 对速度追踪器进行回收和回收
     */
    private fun cancel() {
        // A recycled tracker must not be reused; nulling it makes the next event obtain a fresh
        // one.
        mVelocityTracker?.recycle()
        mVelocityTracker = null
    }

    /**
     * 停止界定器
     */
    private fun stopFling() {
        // Leaves the drawer where the last computeScroll placed it; with the scroller finished,
        // computeScroll stops moving it.
        if (!mScroller.isFinished) {
            mScroller.abortAnimation()
        }
    }

    /**
     * 惯性滑动
     */
    private fun doFling(velocity: Int) {
        log("doFling")
        val w = width
        val left = mRightDrawer.left
        // The fling runs only on x and is clamped between fully open (w − drawer width) and hidden
        // (w); a negative velocity moves it toward open. It ends wherever its deceleration stops
        // within that range, which can be part way open.
        mScroller.fling(
            left,
            0,// Y轴的起始位置
            velocity,// X轴的速度
            0,// Y轴的速度
            w - mRightDrawer.width,// X轴的最小距离
            w,// X轴的最大距离
            0,// Y轴的最小距离
            0// Y轴的最大距离
        )
        // Starts the computeScroll loop that applies the scroller's positions.
        postInvalidate()
    }

    /**
     * 启动界定器
     */
    private fun startScroller(open: Boolean) {
        log("startScroller")
        val w = width
        val left = mRightDrawer.left
        // Distance is the target minus the current left. Example: w = 1080, drawer 300, left 900:
        // opening scrolls −120 to 780, and closing scrolls 180 to 1080.
        val i = if (open) {
            w - mRightDrawer.width - left
        } else {
            w - left
        }
        mScroller.startScroll(left, 0, i, 0, 400)
        postInvalidate()
    }

    private fun log(s: String) {
        Log.d("DrawerLayout", s)
    }

    /**
     * 打开
     */
    fun open() {
        if (!isOpen()) {
            log("startScroller -->open")
            startScroller(true)
        }
    }

    /**
     * 关闭
     */
    fun close() {
        if (isOpen()) {
            log("startScroller -->close")
            startScroller(false)
        }
    }

    /**
     * 代表是否展开
     */
    fun isOpen(): Boolean {
        // Any drawer whose left edge is inside the view counts as open, including one dragged only
        // part way in.
        return mRightDrawer.left < width
    }

    /**
     * 滑动拖动
     */
    private fun translationDrawer(dx: Int) {
        log("translationDrawer")
        val w = width
        val h = height
        // Example: width 1080, drawer 300, drag started at left 1080: dx = −500 gives 580, which
        // is clamped up to 780; dx = +50 gives 1130, which is clamped down to 1080.
        val newLeft = mInitialDrawerLeft + dx
        // 起始位置不能小于 w-mRightDrawer.getWidth()==> Math.max(w- mRightDrawer.getWidth(), left)
        // 不能拉动 总布局的宽度,抽屉View 的宽度那么大===> Math.min( w, left);
        val left = min(max(w - mRightDrawer.width, newLeft), w)
        // Bounds are stored so a later onLayout keeps the drawer here.
        mDrawerLeft = left
        mDrawerTop = 0
        mDrawerRight = mRightDrawer.width + left
        mDrawerBottom = h
        mRightDrawer.layout(
            left,// 滑动的起始坐标 布局的左边
            0,// 布局的顶部
            mRightDrawer.width + left,// 布局的右边
            h
        )
    }

    override fun computeScroll() {
        // computeScrollOffset advances the scroller and returns false once it has finished, which
        // ends this loop. Each pass lays the drawer out at currX, records the bounds for onLayout
        // and posts another invalidate for the next frame.
        if (mScroller.computeScrollOffset()) {
            // 先布局UI,刷新UI
            val x = mScroller.currX
            mDrawerLeft = x
            mDrawerTop = 0
            mDrawerRight = mRightDrawer.width + x
            mDrawerBottom = height
            mRightDrawer.layout(x, 0, mRightDrawer.width + x, height)
            postInvalidate()
        }
    }
}
