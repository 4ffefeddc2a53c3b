/*
 * Flips through news items as full-bleed images every three seconds, using the first
 * comma-separated thumbnail URL of each item. setDatas rebuilds the images only when the list
 * changes and keeps a copy that click handlers read by position. The handlers report both index
 * and item to the registered OnClickListener. Each showNext, including automatic flips, also
 * reports the newly shown index to the scroll listener, and height is always width divided by the
 * ratio.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class AdViewFlipper2 extends ViewFlipper {

    private List<Information> mNotices = new ArrayList<>();
    private AdViewFlipper2.OnClickListener mOnNoticeClickListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Width-to-height ratio used by onMeasure; 720 wide gives 180 tall.
     */
    private float ratio = 4.0f;

    public AdViewFlipper2(Context context) {
        super(context);
        init(context);
    }

    public AdViewFlipper2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFlipInterval(3000);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_out);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_in);
        setInAnimation(in);
        setOutAnimation(out);
    }

    // 判断是否需要更新
    public boolean FlipperNeedUpdata(List<AdvertisResp> informations) {
        if (mNotices.size() <= 0 ||
                mNotices.size() != informations.size() ||
                !mNotices.containsAll(informations)) {
            return true;
        }

        return false;
    }

    public void setDatas(List<Information> informations) {
        // Same rebuild rule as the other flippers. Null or empty input, or a same-size list with
        // the same items leaves the current views unchanged.
        if (mNotices == null
                || (informations != null && !informations.isEmpty()
                && informations != mNotices
                && (informations.size() != mNotices.size()
                || !mNotices.containsAll(informations)))) {
            // Example: with [A,B,C] shown, [A,B] differs in size, so all three views are removed
            // and two are rebuilt.
            removeAllViews();

            // Stored as a copy. Clicks read items from it by position.
            mNotices = new ArrayList<>(informations);

            for (int i = 0; i < informations.size(); i++) {
                // Captured index; the handler also passes it as the position argument.
                final int p = i;

                ImageView imageView = new ImageView(getContext());
                // FIT_XY stretches the image to the exact ratio-shaped frame, ignoring the
                // picture's own aspect.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Information information = informations.get(i);
                String[] imgUrl = null;
                // thumbnail may hold several URLs separated by commas; "a.jpg,b.jpg" yields
                // "a.jpg". A null item or empty thumbnail leaves the URL null.
                if (information != null && !TextUtils.isEmpty(information.thumbnail)) {
                    imgUrl = information.thumbnail.split(",");
                }
                String imageUrl = null;
                if (imgUrl != null && imgUrl.length > 0) {
                    imageUrl = imgUrl[0];
                }
                // Glide bound to this view follows its host's lifecycle; with no placeholder or
                // error image set, a null URL leaves the view blank.
                Glide.with(this).load(imageUrl).into(imageView);
                imageView.setOnClickListener(v -> {
                    Information notice = mNotices.get(p);
                    if (mOnNoticeClickListener != null) {
                        mOnNoticeClickListener.onClick(p, notice);
                    }
                });
                addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumWidth(), heightMeasureSpec);

        setMeasuredDimension(width, height);

        // 宽度填满父控件，高度按比例计算
        width = getMeasuredWidth();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Height is width over ratio, truncated to int; 1000 / 4 gives 250.
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void showNext() {
        // ViewFlipper's timer advances through showNext, so the listener also hears automatic
        // flips; after the last child the reported index wraps to 0.
        super.showNext();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(getDisplayedChild());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Overload taking this class's own interface rather than View.OnClickListener; it sets what
     * image clicks call, not a click handler on the flipper itself.
     */
    public void setOnClickListener(AdViewFlipper2.OnClickListener listener) {
        mOnNoticeClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(int position, Information notice);
    }

    public void setmOnScrollListener(OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }

    public interface OnScrollListener {
        void onScrollChanged(int position);
    }
}
