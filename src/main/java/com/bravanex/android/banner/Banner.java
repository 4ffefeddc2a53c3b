/*
 * Wraps a ViewPager for the pages of Adapter. With looping on, the adapter adds an extra page at
 * each end: page 0 shows the last item and page count - 1 shows the first. When a scroll goes idle
 * on one of these, an internal listener moves without animation to the real page that shows the
 * same item. mAutoTurn steps one page at a time and reposts itself while auto play runs; touches
 * pause it, and detaching from the window stops it. Listeners added from outside are wrapped so
 * that they receive item positions and do not see the end-page jumps.
 */
package com.bravanex.android.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager of banner pages that turns the page by itself every interval and, when cyclic, runs
 * on from the last page to the first. Page listeners get item positions, not page numbers.
 */
public class Banner extends ViewPager {

    /**
     * Passed to each adapter in setAdapter and setCyclicEnable; the adapter loops only when this
     * is set and it has more than one item.
     */
    private boolean mCyclic;
    /**
     * In milliseconds; autoPay posts nothing when this is 0 or less.
     */
    private long mAutoInterval = 3000;
    private boolean mAutoPlay;
    /**
     * Read by FactorScroller at the start of every scroll.
     */
    private double mScrollDurationFactor = 1;
    /**
     * Set while moving from an extra end page to its twin, which shows the same item.
     */
    private boolean mJumping;

    /**
     * Maps each outside listener to the wrapper that is registered with the pager, so that removal
     * can find the wrapper. Adding the same listener twice keeps only the second wrapper here.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> mWrappers =
            new HashMap<OnPageChangeListener, OnPageChangeListener>();

    /**
     * Stops reposting itself when there are fewer than two items. With three looping items the
     * count is 5: from page 3 (item 2) it goes to page 4, which shows item 0, and the idle jump
     * then moves to page 1. Without looping, from the last page it wraps to page 0.
     */
    private final Runnable mAutoTurn = new Runnable() {
        @Override
        public void run() {
            Adapter<?> adapter = bannerAdapter();
            if (adapter == null || adapter.getItems().size() < 2) {
                return;
            }
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                next = 0;
            }
            setCurrentItem(next, true);
            postDelayed(this, mAutoInterval);
        }
    };

    /**
     * Any notifyDataSetChanged on the current adapter, including the one in setCyclicEnable, moves
     * back to the first item.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            toFirstPage();
        }
    };

    public Banner(@NonNull Context context) {
        this(context, null);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so that it is not wrapped. With three looping items, settling
        // on page 0 (item 2) jumps to page 3, and settling on page 4 (item 0) jumps to page 1;
        // mJumping keeps the wrapped listeners from being told that the same item was selected
        // again.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Adapter<?> adapter = bannerAdapter();
                if (state == SCROLL_STATE_IDLE && adapter != null && adapter.isLooping()) {
                    // from an extra end page to the real page that shows the same item
                    int page = getCurrentItem();
                    mJumping = true;
                    if (page == 0) {
                        setCurrentItem(adapter.getCount() - 2, false);
                    } else if (page == adapter.getCount() - 1) {
                        setCurrentItem(1, false);
                    }
                    mJumping = false;
                }
            }
        });
        // Replaces the pager's private scroller field through reflection so that page turns use
        // FactorScroller; if the field cannot be set, the pager keeps its own scroller.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FactorScroller(context));
        } catch (Exception e) {
            // the pager keeps its own scroll speed
        }
    }

    public void setCyclicEnable(boolean cyclic) {
        mCyclic = cyclic;
        Adapter<?> adapter = bannerAdapter();
        if (adapter != null) {
            adapter.setCyclic(cyclic);
            adapter.notifyDataSetChanged();
        }
    }

    public void setAutoInterval(long interval) {
        mAutoInterval = interval;
    }

    /**
     * Multiplies the time a page turn takes; 0 turns at once.
     */
    public void setScrollDurationFactor(double factor) {
        // Takes effect from the next page turn.
        mScrollDurationFactor = factor;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only changes to the current
        // adapter reset the page.
        Adapter<?> old = bannerAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mObserver);
        }
        // Any other PagerAdapter is shown as in a plain ViewPager, with no looping and no
        // observer.
        if (adapter instanceof Adapter) {
            ((Adapter<?>) adapter).setCyclic(mCyclic);
            adapter.registerDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        // Called after super.setAdapter so that the new page count applies; a looping adapter
        // starts on page 1, which shows item 0.
        toFirstPage();
    }

    /**
     * Does nothing when there is no Adapter or it has no pages.
     */
    private void toFirstPage() {
        Adapter<?> adapter = bannerAdapter();
        if (adapter != null && adapter.isLooping()) {
            setCurrentItem(1, false);
        } else if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(0, false);
        }
    }

    /**
     * Starts turning the pages by themselves, from now on.
     */
    public void autoPay() {
        mAutoPlay = true;
        // Removing any pending turn first keeps repeated calls, such as one on each touch release,
        // from running two chains at once.
        removeCallbacks(mAutoTurn);
        if (mAutoInterval > 0) {
            postDelayed(mAutoTurn, mAutoInterval);
        }
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        OnPageChangeListener wrapper = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                Adapter<?> adapter = bannerAdapter();
                // in a loop this is page - 1 while turning (-1 and the item count stand for the
                // extra end pages); at offset 0 it is the item shown, as onPageSelected gives it
                int position = adapter != null && adapter.isLooping() ? page - 1 : page;
                listener.onPageScrolled(adapter != null && offset == 0 ? adapter.toItemPosition(page) : position,
                        offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int page) {
                Adapter<?> adapter = bannerAdapter();
                // Skipped during the end-page jump, because the item shown has not changed.
                if (!mJumping) {
                    listener.onPageSelected(adapter != null ? adapter.toItemPosition(page) : page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        mWrappers.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener wrapper = mWrappers.remove(listener);
        // A listener that was not added through the override is removed as it is given.
        super.removeOnPageChangeListener(wrapper != null ? wrapper : listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while auto play is on: a touch down stops the timer, and a release or cancel starts
        // a full interval again.
        if (mAutoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mAutoTurn);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                autoPay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto play is restarted on reattach, because onDetachedFromWindow removed the pending
        // turn.
        if (mAutoPlay) {
            autoPay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoTurn);
        super.onDetachedFromWindow();
    }

    private Adapter<?> bannerAdapter() {
        PagerAdapter adapter = getAdapter();
        // null for any PagerAdapter that is not an Adapter, and callers then skip the looping
        // logic.
        return adapter instanceof Adapter ? (Adapter<?>) adapter : null;
    }

    private class FactorScroller extends Scroller {

        FactorScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // An ease-out curve of (t - 1)^5 + 1, fast at first and slowing at the end: at
                    // t = 0.5 it gives 0.96875.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 2 turns a 500 ms scroll into 1000 ms, and a factor of 0 makes the turn
            // immediate.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollDurationFactor));
        }
    }
}
