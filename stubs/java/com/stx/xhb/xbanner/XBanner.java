// Stand-in for XBanner (com.stx.xhb.xbanner): a pager of banner pages built from a layout and
// filled by the caller's adapter, turning by itself every few seconds when auto play is on.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike XBanner, this stub reads none of its XML attributes, draws no indicator dots or page
 * titles, and at the last page wraps back to the first with an ordinary page change instead of
 * looping.
 */
public class XBanner extends FrameLayout {
    private static final long INTERVAL_MS = 5000;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager mPager;
    private final List<Object> mData = new ArrayList<>();
    private int mLayoutResId;
    private boolean mAutoPlay;
    private XBannerAdapter mAdapter;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mAutoPlay && mData.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size());
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mLayoutResId != 0
                        ? LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false)
                        : new ImageView(getContext());
                if (mAdapter != null) {
                    mAdapter.loadBanner(XBanner.this, mData.get(position), page, position);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setAutoPlayAble(boolean autoPlay) {
        mAutoPlay = autoPlay;
        restartTurning();
    }

    /** Whether neighbouring pages peek in at the sides; pages here always fill the banner. */
    public void setIsClipChildrenMode(boolean clipChildrenMode) {
    }

    public void setBannerData(List<? extends BaseBannerInfo> data) {
        setBannerData(0, data);
    }

    public void setBannerData(int layoutResId, List<? extends BaseBannerInfo> data) {
        mLayoutResId = layoutResId;
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mPager.getAdapter().notifyDataSetChanged();
        restartTurning();
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        mPager.getAdapter().notifyDataSetChanged();
    }

    private void restartTurning() {
        removeCallbacks(mTurn);
        if (mAutoPlay && mData.size() > 1 && getWindowToken() != null) {
            postDelayed(mTurn, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
