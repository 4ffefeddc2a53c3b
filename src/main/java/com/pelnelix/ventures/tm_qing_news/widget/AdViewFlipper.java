/*
 * Shows a rotating strip of ad banners, one image per ad with an optional tag label, switching
 * every five seconds with slide animations loaded from resources. setDatas rebuilds the child
 * views only when the ad list actually changes. It keeps a private copy that click handlers read
 * by position, handing the item to the registered listener. Height always follows width divided by
 * a ratio (4 by default), applied in onMeasure and changeable through updateRatioLayout.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：广告条
 */
public class AdViewFlipper extends ViewFlipper {

    /**
     * Private copy of the list last shown; child view i always belongs to element i.
     */
    private List<AdvertisResp> mNotices = new ArrayList<>();
    private OnAdItemClickListener onAdItemClickListener;
    private RequestOptions options;
    /**
     * Width-to-height ratio used by onMeasure; at 4 a 1080-wide strip is 270 tall.
     */
    private float ratio = 4.0f;

    public AdViewFlipper(Context context) {
        super(context);
        init(context);
    }

    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void updateRatioLayout(float ratio) {

        // Skips an unchanged ratio and any value that is zero, negative or NaN, since !(ratio > 0)
        // is also true for NaN.
        if (ratio == this.ratio || !(ratio > 0)) {
            return;
        }
        this.ratio = ratio;

        // Needs layout params already set; the new height is derived from the width held there,
        // e.g. width 1000 at ratio 2.5 gives 400.
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = lp.width;
        int height = (int) ((float) width / this.ratio);

        lp.width = width;
        lp.height = height;

        setLayoutParams(lp);
    }

    private void init(Context context) {

        // The same drawable serves as background and as Glide's placeholder and error image, so a
        // slow or failed load shows no gap.
        setBackgroundResource(R.drawable.tm_qing_news_ad_flipper_default_bg);

        options = new RequestOptions()
                .placeholder(R.drawable.tm_qing_news_ad_flipper_default_bg)
                .error(R.drawable.tm_qing_news_ad_flipper_default_bg);

        setFlipInterval(5000);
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

    public void setDatas(List<AdvertisResp> informations) {
        // Views are rebuilt only for a non-empty list that differs from the current one. Null or
        // empty input keeps the current ads.
        if (mNotices == null
                || (informations != null && !informations.isEmpty()
                && informations != mNotices
                && (informations.size() != mNotices.size()
                || !mNotices.containsAll(informations)))) {
            // Example: with [A,B] shown, [B,A] has the same size and containsAll holds, so nothing
            // is rebuilt and the old order stays; [A,B,C] differs in size and replaces all views.
            removeAllViews();

            // The list is copied, and the click handlers below read the copy by index.
            mNotices = new ArrayList<>(informations);

            for (int i = 0; i < informations.size(); i++) {

                // Captured index for the lambda; clicking the i-th banner reports mNotices.get(i).
                int p = i;

                // Inflated without a parent, so the layout root's own params are dropped and
                // replaced by the full-size params passed to addView.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.tm_qing_news_ad_layout, null);
                ImageView imageView = view.findViewById(R.id.image_ad);
                TextView tvTag = view.findViewById(R.id.ad_tag);

                // Loading through the application context keeps these requests independent of the
                // hosting screen's lifecycle.
                Glide.with(getContext()
                        .getApplicationContext())
                        .load(informations.get(i).getResource_url())
                        .apply(options)
                        .into(imageView);

                // The tag label is shown only for a non-empty tag and removed from layout
                // otherwise.
                if (!TextUtils.isEmpty(informations.get(i).getTag())) {
                    tvTag.setText(informations.get(i).getTag());
                    tvTag.setVisibility(VISIBLE);
                } else tvTag.setVisibility(GONE);

                imageView.setOnClickListener(v -> {
                    AdvertisResp information = mNotices.get(p);
                    if (onAdItemClickListener != null) {
                        onAdItemClickListener.itemListener(information);
                    }
                });
                addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec (0 when unspecified); this first setMeasuredDimension
        // only makes getMeasuredWidth readable.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);

        // 宽度填满父控件，高度按比例计算
        int imageWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int imageHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((float) getMeasuredWidth() / ratio), MeasureSpec.EXACTLY);
        // FrameLayout's measure replaces the size set above with these exact specs and sizes each
        // banner to fill it.
        super.onMeasure(imageWidthMeasureSpec, imageHeightMeasureSpec);
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public interface OnAdItemClickListener {
        void itemListener(AdvertisResp information);
    }
}
