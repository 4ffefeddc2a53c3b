// Stand-in for BannerView (ezy.ui.view): a pager of pages made by the caller's factory from a data
// list, turning by itself every few seconds once started.
package ezy.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView<T> extends FrameLayout {
    private static final long INTERVAL_MS = 5000;

    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    private final ViewPager mPager;
    private final List<T> mData = new ArrayList<>();
    private ViewFactory<T> mFactory;
    private boolean mStarted;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mStarted && mData.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size());
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mFactory == null ? 0 : mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mFactory.create(mData.get(position), position, container);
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

    public void setViewFactory(ViewFactory<T> factory) {
        mFactory = factory;
        mPager.getAdapter().notifyDataSetChanged();
    }

    public void setDataList(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mPager.getAdapter().notifyDataSetChanged();
    }

    /** Starts turning the pages. */
    public void start() {
        mStarted = true;
        removeCallbacks(mTurn);
        postDelayed(mTurn, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, INTERVAL_MS);
        }
    }
}
