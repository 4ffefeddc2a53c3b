/*
 * Maps this package's builder-style banner calls onto the parent banner. Each setter returns this
 * for chaining. Titles are kept here, matched to pages by index, and written by onImageSelected
 * only while mShowTitle, set by setBannerStyle, is true.
 */
package com.xw.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.xw.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The image banner with a title bar: styles 3 to 5 show the title of the current image, and the
 * dots are hidden in styles 0, 2 and 3.
 */
public class Banner extends com.youth.bannertm.Banner {

    private final List<TitleData> mTitles = new ArrayList<>();
    private boolean mShowTitle;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setBannerStyle(int style) {
        // For example, style 4 shows both title and dots, style 1 only dots, and style 0 or any
        // value above 5 shows neither.
        mShowTitle = style >= 3 && style <= 5;
        mTitleView.setVisibility(mShowTitle ? VISIBLE : GONE);
        setIndicatorVisible(style == 1 || style == 4 || style == 5);
        return this;
    }

    /**
     * 5 left, 6 centre, 7 right.
     */
    public Banner setIndicatorGravity(int gravity) {
        // Any value other than 5 or 7 centres the dots, not just 6.
        setIndicatorGravityValue(gravity == 5 ? Gravity.START : gravity == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public Banner setBannerAnimation(Transformer transformer) {
        getViewPager().setPageTransformer(false, null);
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        setDelay(delayTime);
        return this;
    }

    public Banner setBannerTitles(List<TitleData> titles) {
        mTitles.clear();
        // A null list just clears the titles. The entries are copied, so the caller's later edits
        // to its list are not seen.
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        setOnBannerListener(new com.youth.bannertm.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                listener.OnBannerClick(position);
            }
        });
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces, so listeners from earlier calls stay attached.
        getViewPager().addOnPageChangeListener(listener);
        return this;
    }

    @Override
    protected void onImageSelected(int position) {
        if (!mShowTitle) {
            return;
        }
        // With fewer titles than images, pages past the list show an empty title instead of
        // failing.
        if (position < 0 || position >= mTitles.size()) {
            mTitle.setText(null);
            return;
        }
        TitleData data = mTitles.get(position);
        // An advert with a tag shows it before the title, so tag "Ad" and title "Sale" give "Ad
        // Sale". An advert with an empty tag shows only its title.
        if (data.isAd == 1 && !TextUtils.isEmpty(data.tag)) {
            mTitle.setText(data.tag + " " + data.title);
        } else {
            mTitle.setText(data.title);
        }
    }
}
