/*
 * Keeps the items in mEntries and the scroll in pixels in mScrollY, from which onDraw places each
 * row around the middle. Dragging moves mScrollY directly; an OverScroller runs flings and snaps,
 * and computeScroll copies its position each frame. When motion stops, settle rounds mScrollY to a
 * whole row and select reports a new index. A cyclic wheel leaves mScrollY unbounded and indexAt
 * wraps it; a plain wheel keeps it within the list.
 */
package me.bravanex.android.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling it, and it settles with one item in the middle
 * row, which is the selected one. A cyclic wheel runs on past the last item to the first.
 */
public class WheelView extends View {

    /**
     * The measured height is five rows: the middle row plus two above and two below.
     */
    protected static final int VISIBLE_ITEMS = 5;

    private final List<CharSequence> mEntries = new ArrayList<>();
    /**
     * -1 means no selection, which is what an empty list gives.
     */
    private int mCurrentIndex = -1;
    private boolean mCyclic;
    private int mTextColor = 0xFF999999;
    private int mSelectedTextColor = 0xFF333333;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    /**
     * Row height in pixels, set by setTextSize and never below 1, so the divisions by it cannot
     * divide by zero.
     */
    private int mItemHeight;
    /**
     * Item i sits in the middle row when mScrollY is i * mItemHeight.
     */
    private int mScrollY;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    /**
     * True while a finger is down, which keeps computeScroll from calling settle during a drag.
     */
    private boolean mDragging;
    private final int mMinFlingVelocity;
    private OnWheelChangedListener mOnWheelChangedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(0xFFDDDDDD);
        mDividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(16);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mOnWheelChangedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        // a row is a little over twice the text size
        mItemHeight = Math.max(1, (int) (mTextPaint.getTextSize() * 2.4f));
        // Recomputes mScrollY from the index because it is kept in pixels: where 16 sp is 32 px, a
        // row is 76 px and item 3 moves to 228.
        if (mCurrentIndex >= 0) {
            mScrollY = mCurrentIndex * mItemHeight;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Replaces the items. The selection stays at its index, moved back to the last item when the
     * new list is shorter.
     */
    public void setEntries(List<? extends CharSequence> entries) {
        // Stops a running fling or snap so it cannot finish on positions of the old list.
        mScroller.forceFinished(true);
        mEntries.clear();
        if (entries != null) {
            mEntries.addAll(entries);
        }
        // Examples: a selection of 7 with five new items becomes 4; no selection with a non-empty
        // list becomes 0; an empty list gives -1.
        int index = mCurrentIndex;
        if (mEntries.isEmpty()) {
            index = -1;
        } else if (index >= mEntries.size()) {
            index = mEntries.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        mScrollY = Math.max(index, 0) * mItemHeight;
        // The listener fires only if the index differs, so new items under an unchanged index
        // report nothing.
        select(index);
        invalidate();
    }

    public int getItemSize() {
        return mEntries.size();
    }

    /**
     * The item at index, or null outside the list.
     */
    public CharSequence getItem(int index) {
        return index >= 0 && index < mEntries.size() ? mEntries.get(index) : null;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public CharSequence getCurrentItem() {
        return getItem(mCurrentIndex);
    }

    /**
     * Selects an item, scrolling to it when animated. An index outside the list is ignored.
     */
    public void setCurrentIndex(int index, boolean animated) {
        if (index < 0 || index >= mEntries.size()) {
            return;
        }
        mScroller.forceFinished(true);
        if (animated) {
            // The animated path does not select here; the index changes when the scroll ends and
            // computeScroll calls settle.
            int target = index * mItemHeight;
            if (mCyclic) {
                // the nearest turn of the wheel that shows this item
                int turn = mEntries.size() * mItemHeight;
                // Example: ten items, rows of 50, a turn of 500; from mScrollY 2100 to item 9
                // (450): (2100 - 450) / 500 rounds to 3, so the target is 1950, three rows away
                // instead of thirty-three.
                target += Math.round((mScrollY - target) / (float) turn) * turn;
            }
            mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
            invalidate();
        } else {
            mScrollY = index * mItemHeight;
            select(index);
            invalidate();
        }
    }

    private void select(int index) {
        if (index != mCurrentIndex) {
            int old = mCurrentIndex;
            mCurrentIndex = index;
            if (mOnWheelChangedListener != null) {
                mOnWheelChangedListener.onChanged(this, old, index);
            }
        }
    }

    /**
     * The list index shown at the given scroll position, or -1 past the ends of a plain wheel.
     */
    private int indexAt(int position) {
        int size = mEntries.size();
        if (size == 0) {
            return -1;
        }
        if (mCyclic) {
            // Wraps negatives too: with five items, position -1 gives (-1 + 5) % 5 = 4, and
            // position 7 gives 2.
            return ((position % size) + size) % size;
        }
        return position >= 0 && position < size ? position : -1;
    }

    private int clampScroll(int scrollY) {
        if (mCyclic || mEntries.isEmpty()) {
            return scrollY;
        }
        // With five items and rows of 50, a plain wheel stays between 0 and 200.
        return Math.max(0, Math.min(scrollY, (mEntries.size() - 1) * mItemHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (CharSequence entry : mEntries) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(entry, 0, entry.length()));
        }
        int width = resolveSize((int) textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEntries.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Starts one row above the top visible row and draws eight rows, so partly scrolled rows
        // at both edges still show: mScrollY 125 with rows of 50 gives first = 2 - 2 - 1 = -1,
        // rows -1 to 6.
        int first = (int) Math.floor(mScrollY / (float) mItemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            // Rows from the middle, e.g. row 2 at mScrollY 125 gives (100 - 125) / 50 = -0.5; only
            // rows strictly within half a row of the middle take the selected colour.
            float offset = (i * mItemHeight - mScrollY) / (float) mItemHeight;
            mTextPaint.setColor(Math.abs(offset) < 0.5f ? mSelectedTextColor : mTextColor);
            drawItem(canvas, mEntries.get(index), centerX, centerY, offset);
        }
        float half = mItemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mDividerPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mDividerPaint);
    }

    /**
     * Draws one item; offset is its distance from the middle row in rows (negative above).
     */
    protected void drawItem(Canvas canvas, CharSequence text, float centerX, float centerY, float offset) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Subtracting the mean of ascent and descent puts the text's vertical centre, not its
        // baseline, on the row's centre.
        float y = centerY + offset * mItemHeight - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, 0, text.length(), centerX, y, mTextPaint);
    }

    protected Paint getTextPaint() {
        return mTextPaint;
    }

    protected int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to the parent.
        if (!isEnabled() || mEntries.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger that comes down stops any fling, and the parent is asked not to take
                // over the drag.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only whole pixels are applied and mLastY moves by just those, so the remainder
                // carries into the next move: from 100 to 97.6, dy is 2 and mLastY becomes 98.
                int dy = (int) (mLastY - event.getY());
                mLastY -= dy;
                mScrollY = clampScroll(mScrollY + dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Velocity in pixels per second; it is negated for the fling because a downward
                // finger speed must lower mScrollY.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // A cyclic wheel gets bounds of half the int range, in effect none; a plain
                    // one stops at its first and last rows.
                    int min = mCyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = mCyclic ? Integer.MAX_VALUE / 2 : (mEntries.size() - 1) * mItemHeight;
                    mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, min, max);
                    invalidate();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            invalidate();
            // The settle call either starts a snap, which runs through here again, or, once on a
            // whole row, selects.
            if (mScroller.isFinished() && !mDragging) {
                settle();
            }
        }
    }

    /**
     * Snaps to the nearest item, then selects it.
     */
    private void settle() {
        // Example: mScrollY 130 with rows of 50 rounds to row 3; a 20 px snap to 150 starts, and
        // the next settle, at 150, selects.
        int nearest = Math.round(mScrollY / (float) mItemHeight);
        int target = nearest * mItemHeight;
        if (target != mScrollY) {
            mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
            invalidate();
            return;
        }
        int index = indexAt(nearest);
        if (index >= 0) {
            // On a cyclic wheel this folds a position many turns away back to the first turn,
            // showing the same item, so mScrollY stays small.
            mScrollY = index * mItemHeight;
            select(index);
        }
        invalidate();
    }
}
