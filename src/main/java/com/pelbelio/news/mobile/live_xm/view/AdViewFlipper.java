/*
 * A rotating ad banner that shows one page per VideoAdResp and switches pages every five seconds
 * with custom in and out animations. setDatas rebuilds the pages only when the incoming list
 * differs from the stored copy. Each page loads its image with Glide and shows an optional tag
 * label. Clicks are forwarded to an OnAdItemClickListener. Height is always derived from the
 * measured width and the current ratio, 4 by default.
 */
package com.pelbelio.news.mobile.live_xm.view;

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
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;

import java.util.ArrayList;
import java.util.List;

public class AdViewFlipper extends ViewFlipper {

    private List<VideoAdResp> mNotices = new ArrayList<>();
    /**
     * Width-to-height ratio used by onMeasure. With the default of 4, a 1080 px wide banner is 270
     * px tall.
     */
    private float ratio = 4f;
    private RequestOptions options;

    public AdViewFlipper(Context context) {
        super(context);
        init(context);
    }

    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Needs layout params to already exist. Example: params.width 1000 and ratio 2.5 set the
     * height to 400. onMeasure still recomputes the height from the measured width and the new
     * ratio.
     */
    public void updateRatioLayout(float ratio) {
        if(ratio != this.ratio) {
            if(ratio > 0) {
                this.ratio = ratio;
                ViewGroup.LayoutParams params = getLayoutParams();
                int w = params.width;
                int h = (int) (w / ratio);
                params.width = w;
                params.height = h;
                setLayoutParams(params);
            }
        }
    }

    /**
     * The default background doubles as the Glide placeholder and error image, so a failed load
     * looks like an empty banner. Flipping itself is not started here.
     */
    private void init(Context context) {

        setBackgroundResource(R.drawable.biz_live_xm_ad_flipper_default_bg);
        options = new RequestOptions()
                .placeholder(R.drawable.biz_live_xm_ad_flipper_default_bg)
                .error( R.drawable.biz_live_xm_ad_flipper_default_bg);
        setFlipInterval(5000);

        Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.higgess_news_base_notify_out);
        Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.higgess_news_base_notify_in);
        setInAnimation(animationIn);
        setOutAnimation(animationOut);
    }

    /**
     * Returns true when nothing is stored, the sizes differ, or some incoming item is not equal to
     * a stored one under VideoAdResp.equals. The argument must be non-null.
     */
    public boolean FlipperNeedUpdata(List<VideoAdResp> informations){
        if (mNotices.size() <= 0 || mNotices.size() != informations.size() || !mNotices.containsAll(informations)){
            return true;
        }
        return false;
    }

    public void setDatas(final List<VideoAdResp> informations) {
        // Null or empty input leaves the current pages untouched. Pages are rebuilt only when the
        // size or content differs.
        if (mNotices == null
                || (informations != null
                    && !informations.isEmpty()
                    && informations != mNotices
                    && (informations.size() != mNotices.size()
                     || !mNotices.containsAll(informations)))){
            Context ctx = getContext();

            // Old pages are dropped before rebuilding, so the child order always matches mNotices.
            removeAllViews();
            // The list is copied, and the click handlers read the copy at click
            // time.
            mNotices = new ArrayList<>(informations);
            if (mNotices != null){
                // Each page is inflated without attaching, then added with MATCH_PARENT so it
                // fills the flipper frame.
                for (int i = 0; i < informations.size(); i++){
                    View view = LayoutInflater.from(ctx).inflate(R.layout.biz_live_xm_ad_layout,this,false);
                    ImageView imageView = view.findViewById(R.id.image_ad);
                    TextView tvType = view.findViewById(R.id.tv_type);
                    if (!TextUtils.isEmpty(informations.get(i).getTag())) {
                        tvType.setText(informations.get(i).getTag());
                        tvType.setVisibility(VISIBLE);
                    }else{
                        tvType.setVisibility(GONE);
                    }
                    // Loading through the application context ties the request to the app rather
                    // than to the hosting screen.
                    Glide.with(ctx.getApplicationContext()).load(informations.get(i).getResource_url()).apply(options).into(imageView);
                    // The index is captured rather than the item, so a click resolves against
                    // whatever mNotices holds at that moment.
                    final int finalI = i;
                    imageView.setOnClickListener(view1 -> {
                        final VideoAdResp item = mNotices.get(finalI);
                        if (onAdItemClickListener != null) {
                            onAdItemClickListener.itemListener(item);
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    addView(view, params);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width comes from the parent spec. The height is then forced to width
        // divided by ratio, ignoring the height spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth()/ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnAdItemClickListener{
        void itemListener(VideoAdResp notice);
    }

    /**
     * Read at click time, so it may be set before or after setDatas.
     */
    private OnAdItemClickListener onAdItemClickListener;

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }
}
