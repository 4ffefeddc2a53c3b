/*
 * Builds banner page views for Information items, choosing the image, title, ad tag and live badge
 * per item and a look by style number. Ad items (isAdv == 1) take their image, title, tag and
 * click target from their first AdvertisResp. Other items use the first comma-separated image URL
 * and a title prefixed with the navigate type name, and fslive items get a live badge whose
 * one-second countdown is handed to UIUtils.runWhileAttached. Style 2 rounds images and shrinks
 * the page, style 4 hides the title, and other styles get a title background. needUpdate compares
 * a new list against the current items.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.RoundBackgroundColorSpan;

import java.util.List;

public class ChangeColorBannerAdapter extends ChangeColorAdapter<Information> {
    private RequestOptions options;
    private int mStyle;
    /**
     * Starts true; only the three-argument constructor can turn titles off.
     */
    private boolean showTitle = true;
    private boolean mEnableAdTag = false;
    /**
     * Left null by the three-argument constructor, so its live badges use the theme colour for any
     * state text other than the after and now strings.
     */
    private AppConfig.Config config;
    public ChangeColorBannerAdapter(Context context, int style) {
        this.mStyle = style;
        // Only style 2 builds options, and options is read only in the style 2 branch of
        // getItemView.
        if( mStyle == 2 ){
            // The RoundTransformation receives 5dp converted to pixels once per adapter rather
            // than per page.
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context,5f)));
        }
        this.config = AppConfiger.getInstance().getConfig(context);
    }
    public ChangeColorBannerAdapter(Context context, int style,boolean show) {
        this.mStyle = style;
        if( mStyle == 2 ){
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context,5f)));
        }
        this.showTitle = show;
    }
    //启用广告标签
    public void enableAdTag(boolean enable){
        this.mEnableAdTag = enable;
    }

    public boolean needUpdate(List<Information> informationList){
        List<Information> items = getItems();
        // Reports a change when the current list is empty (even if the new one is empty too), when
        // the sizes differ, or when a new item is missing from the current list per
        // Information.equals. With equal sizes, duplicates can mask a change: current [A, B]
        // against new [A, A] returns false.
        return items.size() <= 0 || items.size() != informationList.size() || !items.containsAll(informationList);
    }
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup viewGroup, @NonNull final Information item, int i) {
        // Each call records an exposure for the item id before the page view is inflated.
        Track.showItem(item.informationId);
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tm_qing_news_banner_item, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.banner_image);
        TextView titleText = (TextView) inflate.findViewById(R.id.banner_title_text);
        TextView mAdView = inflate.findViewById(R.id.ad_tag);
        TextView liveState = inflate.findViewById(R.id.live_state);
        TextView liveDownTime = inflate.findViewById(R.id.live_down_time);
        CommonUtils.setTextSpance(titleText);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // Clicks follow the same split as the image: an ad item opens its first
                // AdvertisResp, and an ad item without any AdvertisResp does nothing.
                if(item.isAdv == 1){
                    if(item.advertisResps!=null && !item.advertisResps.isEmpty()){
                        AdvertisResp info = item.advertisResps.get(0);
                        NavigateUtils.navigate2Ad(inflate.getContext(),info);
                    }
                }else {
                    NavigateUtils.navigate(inflate.getContext(),item);
                }

            }
        });

        // pic stays null for an ad item with no AdvertisResp; its title then keeps the inflated
        // layout state, and Glide gets a null model.
        String pic = null;
        if(item.isAdv == 1) {
            if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                //广告
                pic = item.advertisResps.get(0).getResource_url();
                if (showTitle) {
                    titleText.setText(getAdTitle(titleText.getContext(), item.advertisResps.get(0).getName(), item.advertisResps.get(0).getTag()));
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        }else {
            // Only moduleName fslive shows the live views, and other non-ad items hide both; ad
            // items leave them as inflated.
            if("fslive".equals(item.moduleName)){

                setLive(item,liveState,liveDownTime);
            }else {
                liveState.setVisibility(View.GONE);
                liveDownTime.setVisibility(View.GONE);
            }
            if (showTitle) {
                NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
                if( type == null){
                    titleText.setText(item.informationTitle);
                }else{
                    // The navigate type name is bracketed in front of the title, e.g. type News
                    // and title Rain give [News]Rain.
                    titleText.setText("["+type.name+"]"+item.informationTitle);
                }
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
          // A comma-separated informationImg keeps only its first URL, e.g. a.jpg,b.jpg loads
          // a.jpg; a null or comma-free value is used as is.
          if( !TextUtils.isEmpty(item.informationImg) && item.informationImg.contains(",")){
              pic = item.informationImg.split(",")[0];
          }else{
              pic = item.informationImg;
          }
        }

        if( mStyle == 2 ){
            titleText.setBackgroundResource(R.drawable.tm_qing_news_banner_title_bg);
            Glide.with(imageView).load(pic).apply(options).into(imageView);
            // Style 2 also scales the page to 90% of its height, leaving vertical space around
            // each rounded image.
            inflate.setScaleY(0.9f);
        }else if(mStyle == 4){
            // Style 4 hides the title even when the showTitle branch above made it visible,
            // because this step runs afterwards.
            titleText.setVisibility(View.GONE);
            Glide.with(imageView).load(pic).into(imageView);
        }else {
            if (mStyle == 3) {
                titleText.setBackgroundResource(R.drawable.tm_qing_news_banner_title_angle_gradient_bg);
            } else {
                // Alpha 136 out of 255 gives a semi-transparent black strip behind the title.
                titleText.setBackgroundColor(Color.argb(136, 0, 0, 0));
            }
            Glide.with(imageView).load(pic).into(imageView);
        }

        // The ad tag shows only when all of these hold: an ad item, enableAdTag(true), a first
        // AdvertisResp, and a non-empty tag on it.
        if(item.isAdv == 1 && mEnableAdTag && item.advertisResps != null && !item.advertisResps.isEmpty() && !TextUtils.isEmpty(item.advertisResps.get(0).getTag())){
            mAdView.setText(item.advertisResps.get(0).getTag());
            mAdView.setVisibility(View.VISIBLE);
        }else {
            mAdView.setVisibility(View.GONE);
        }


        return inflate;
    }

    /**
     * Follows BaseViewHolder's badge rules for banner pages, which are plain views rather than
     * holders; here the countdown is a CountDownTimer instead of a Handler loop.
     */
    private void setLive(Information item, TextView liveState, TextView liveDownTime) {
        LiveModuleInfo moduleInfo = item.moduleInfo;
        if(moduleInfo != null){
            liveState.setVisibility(View.VISIBLE);
            String liveText = UIUtils.getLiveState(liveState.getContext(),moduleInfo.startTime,moduleInfo.endTime);
            liveState.setText(liveText);
            // mutate() again keeps each page's badge colour from leaking into other views that
            // share the background drawable.
            GradientDrawable myGrad = (GradientDrawable) liveState.getBackground().mutate();
            if(TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_after),liveText)){
                myGrad.setColor(Color.parseColor("#F65656"));
                try {
                    // The timer lasts 24 hours with one-second ticks (60 * 60 * 1000 * 24 =
                    // 86,400,000 ms); onFinish is empty, so ticking just ends after that.
                    CountDownTimer timer = new CountDownTimer(60 * 60 * 1000 * 24, 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String m = UIUtils.getRemainingTime(moduleInfo.startTime,liveDownTime.getContext());
                            // At zero only the countdown view is hidden; the badge text is left
                            // unchanged, and the timer keeps calling onTick every second.
                            if(m.contains("00:00:00")){
                                liveDownTime.setVisibility(View.GONE);
                            }else {
                                liveDownTime.setText(m);
                                if(liveDownTime.getVisibility()!=View.VISIBLE){
                                    liveDownTime.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        @Override
                        public void onFinish() {

                        }
                    };
                    // The timer is not started here; it is passed to UIUtils.runWhileAttached
                    // together with liveDownTime.
                    UIUtils.runWhileAttached(liveDownTime, timer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_now),liveText)) {
                myGrad.setColor(ServerConfig.getThemeColor(liveState.getContext()));
            } else {
                // Same rule as in BaseViewHolder: any other state text uses helpColor when it is
                // set and otherwise the theme colour.
                if(config!=null && !TextUtils.isEmpty(config.helpColor)){
                    myGrad.setColor(Color.parseColor(config.helpColor));
                }else {
                    myGrad.setColor(ServerConfig.getThemeColor(liveState.getContext()));
                }
            }
        }else {
            liveState.setVisibility(View.GONE);
            liveDownTime.setVisibility(View.GONE);
        }
    }

    /**
     * 获取广告title
     */
    public SpannableString getAdTitle(Context context, String name,String tag){
        SpannableString spannableString;
        // A non-empty tag is placed before the name, and only the tag's characters get the
        // RoundBackgroundColorSpan, e.g. tag Ad and name Sale give AdSale with the span over
        // indices 0 to 2. INCLUSIVE_EXCLUSIVE means text inserted at the start would join the
        // span, but text inserted at its end would not.
        if(!TextUtils.isEmpty(tag)){
            spannableString = new SpannableString(tag+name);
            spannableString.setSpan(new RoundBackgroundColorSpan(context, Color.parseColor("#cc000000"), Color.parseColor("#ffffff")),
                    0, tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else{
            spannableString = new SpannableString(name);
        }
        return  spannableString;
    }


}
