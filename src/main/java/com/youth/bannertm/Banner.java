package com.youth.bannertm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanex.android.banner.Adapter;
import com.youth.bannertm.listener.OnBannerListener;
import com.youth.bannertm.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An image banner: the images page by themselves in a loop, dots show which one is up, and a tap
 * reports the image's position. A placeholder shows while there are no images.
 */
public class Banner extends FrameLayout {

    private static final ImageView.ScaleType[] SCALE_TYPES = {ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE,
            ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY};
    private static final int FIT_XY_ADJUST = 8;

    private final com.bravanex.android.banner.Banner mPager;
    private final ImageView mDefaultImage;
    private final LinearLayout mIndicator;
    protected final View mTitleView;
    protected final TextView mTitle;

    private int mDelayTime;
    private boolean mAutoPlay;
    private int mScaleType;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorMargin;
    private int mSelectedRes;
    private int mUnselectedRes;

    private final List<Object> mImages = new ArrayList<>();
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mOnBannerListener;
    private final ImageAdapter mAdapter = new ImageAdapter();

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerTm);
        mDelayTime = ta.getInt(R.styleable.BannerTm_delay_time, 2000);
        mAutoPlay = ta.getBoolean(R.styleable.BannerTm_is_auto_play, true);
        mScaleType = ta.getInt(R.styleable.BannerTm_image_scale_type, 1);
        mIndicatorWidth = ta.getDimensionPixelSize(R.styleable.BannerTm_indicator_width, dot);
        mIndicatorHeight = ta.getDimensionPixelSize(R.styleable.BannerTm_indicator_height, dot);
        mIndicatorMargin = ta.getDimensionPixelSize(R.styleable.BannerTm_indicator_margin, dot / 2);
        mSelectedRes = ta.getResourceId(R.styleable.BannerTm_indicator_drawable_selected, R.drawable.tm_white_radius);
        mUnselectedRes = ta.getResourceId(R.styleable.BannerTm_indicator_drawable_unselected, R.drawable.tm_gray_radius);
        int defaultImage = ta.getResourceId(R.styleable.BannerTm_banner_default_image, R.drawable.tm_no_banner);
        int layout = ta.getResourceId(R.styleable.BannerTm_banner_layout, R.layout.tm_banner);
        Drawable titleBackground = ta.getDrawable(R.styleable.BannerTm_title_background);
        int titleColor = ta.getColor(R.styleable.BannerTm_title_textcolor, 0xFFFFFFFF);
        int titleSize = ta.getDimensionPixelSize(R.styleable.BannerTm_title_textsize, 0);
        int titleHeight = ta.getDimensionPixelSize(R.styleable.BannerTm_title_height, 0);
        ta.recycle();

        LayoutInflater.from(context).inflate(layout, this, true);
        mPager = findViewById(R.id.tm_bannerViewPager);
        mDefaultImage = findViewById(R.id.tm_bannerDefaultImage);
        mIndicator = findViewById(R.id.tm_circleIndicator);
        mTitleView = findViewById(R.id.tm_titleView);
        mTitle = findViewById(R.id.tm_bannerTitle);
        mDefaultImage.setImageResource(defaultImage);
        if (titleBackground != null) {
            mTitleView.setBackground(titleBackground);
        }
        mTitle.setTextColor(titleColor);
        if (titleSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (titleHeight > 0) {
            mTitleView.getLayoutParams().height = titleHeight;
        }
        mPager.setCyclicEnable(true);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    mIndicator.getChildAt(i).setBackgroundResource(i == position ? mSelectedRes : mUnselectedRes);
                }
                onImageSelected(position);
            }
        });
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * The images, in the form the image loader takes them.
     */
    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mOnBannerListener = listener;
        return this;
    }

    /**
     * Shows the images set so far, from the first, and starts turning them.
     */
    public Banner start() {
        mDefaultImage.setVisibility(mImages.isEmpty() ? VISIBLE : GONE);
        mIndicator.removeAllViews();
        if (mImages.size() > 1) {
            for (int i = 0; i < mImages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
                lp.leftMargin = mIndicatorMargin;
                lp.rightMargin = mIndicatorMargin;
                dot.setBackgroundResource(i == 0 ? mSelectedRes : mUnselectedRes);
                mIndicator.addView(dot, lp);
            }
        }
        mAdapter.setData(new ArrayList<>(mImages));
        if (mPager.getAdapter() == null) {
            mPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        onImageSelected(0);
        if (mAutoPlay) {
            mPager.setAutoInterval(mDelayTime);
            mPager.autoPay();
        }
        return this;
    }

    /**
     * The image at position has come up.
     */
    protected void onImageSelected(int position) {
    }

    protected void setDelay(int delayTime) {
        mDelayTime = delayTime;
    }

    protected void setIndicatorVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    protected void setIndicatorGravityValue(int gravity) {
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        mIndicator.requestLayout();
    }

    protected ViewPager getViewPager() {
        return mPager;
    }

    private class ImageAdapter extends Adapter<Object> {
        @NonNull
        @Override
        public View getItemView(@NonNull ViewGroup container, @NonNull Object item, final int position) {
            Context context = container.getContext();
            View view = mImageLoader != null ? mImageLoader.createImageView(context, item) : null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.tm_banner_image, container, false);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(SCALE_TYPES[Math.max(0, Math.min(mScaleType, SCALE_TYPES.length - 1))]);
                ((ImageView) view).setAdjustViewBounds(mScaleType == FIT_XY_ADJUST);
            }
            if (mImageLoader != null) {
                mImageLoader.displayImage(context, item, view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBannerListener != null) {
                        mOnBannerListener.OnBannerClick(position);
                    }
                }
            });
            return view;
        }
    }
}
