/*
 * Builds the views of a banner carousel from Information items, which are either ads (isAdv == 1,
 * drawn from the first AdvertisResp) or regular content. getItemView inflates one view per item,
 * picks its image and title, and wires the click to ad or content navigation. For "fslive" items
 * it hands the live badge to setLive, which colors the badge by state and may run a per-second
 * countdown. showTitle and mEnableAdTag are read while views are built, so they only affect views
 * built after they are set. needUpdate lets the caller skip resetting the banner when the list is
 * unchanged.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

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
import com.bravanex.android.banner.Adapter;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.RoundBackgroundColorSpan;

import java.util.List;

public class NumBannerAdapter extends Adapter<Information> {
    private boolean showTitle = true;
    /**
     * Read once at construction; only its helpColor is used, to tint the badge of ended live
     * items.
     */
    private AppConfig.Config config;
    public NumBannerAdapter(Context context) {
        config = AppConfiger.getInstance().getConfig(context);
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * When false, which is the default, the ad tag label stays hidden even if the ad carries a
     * tag.
     */
    private boolean mEnableAdTag;
    public void setmEnableAdTag(boolean mEnableAdTag) {
        this.mEnableAdTag = mEnableAdTag;
    }

    /**
     * 判断是否需要更新
     */
    public boolean needUpdate(List<Information> data) {
        List<Information> banners = getItems();
        // True when the banner is empty, the sizes differ, or some new item is missing from the
        // current ones. Order is ignored, so current [A, B] against new [B, A] gives false, and
        // matching relies on Information's equals.
        return banners.size() <= 0 || banners.size() != data.size() || !banners.containsAll(data);
    }

    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup container, @NonNull Information item, int position) {
        // Records an exposure for the item every time this method builds its view.
        Track.showItem(item.informationId);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tm_qing_news_num_banner_item_layout, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.banner_image);
        TextView titleText = (TextView) view.findViewById(R.id.banner_title_text);
        TextView adView = (TextView) view.findViewById(R.id.ad_tag);
        TextView liveState = (TextView) view.findViewById(R.id.live_state);
        TextView liveDownTime = (TextView) view.findViewById(R.id.live_down_time);
        CommonUtils.setTextSpance(titleText);
        // Ads open their first AdvertisResp, and an ad with no responses ignores the click;
        // everything else goes through the generic content navigation.
        view.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (item.isAdv == 1) {
                if (item.advertisResps == null || item.advertisResps.isEmpty()) return;
                AdvertisResp info = item.advertisResps.get(0);
                NavigateUtils.navigate2Ad(view.getContext(), info);
            } else {
                NavigateUtils.navigate(view.getContext(), item);
            }
        });

        String imagePath = null;
        // For an ad without responses, imagePath stays null and the title is left as inflated.
        if (item.isAdv == 1) {
            if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                imagePath = item.advertisResps.get(0).getResource_url();
                if (showTitle) {
                    titleText.setText(getAdTitle(titleText.getContext(), item.advertisResps.get(0).getName(), item.advertisResps.get(0).getTag()));
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        } else {
            if ("fslive".equals(item.moduleName)) {//直播
                setLive(item, liveState, liveDownTime);
            } else {
                liveState.setVisibility(View.GONE);
                liveDownTime.setVisibility(View.GONE);
            }
            if (showTitle) {
                NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
                // Pinned items (top == 1) and items without a navigate type show the bare title.
                // Others get a prefix: type name "Video" and title "Flood" give "[Video]Flood".
                if (type != null && item.top != 1) {
                    titleText.setText("[" + type.name + "]" + item.informationTitle);
                } else {
                    titleText.setText(item.informationTitle);
                }
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // informationImg may hold several URLs joined by commas, and only the first is shown,
            // so "a.jpg,b.jpg" loads "a.jpg".
            if (!TextUtils.isEmpty(item.informationImg) && item.informationImg.contains(",")) {
                imagePath = item.informationImg.split(",")[0];
            } else {
                imagePath = item.informationImg;
            }
        }
        Glide.with(img).load(imagePath).into(img);
        // The tag label needs all four conditions: an ad, the tag flag enabled, at least one
        // response, and a non-empty tag on the first response.
        if (item.isAdv == 1 && mEnableAdTag && item.advertisResps != null && !item.advertisResps.isEmpty()
                && !TextUtils.isEmpty(item.advertisResps.get(0).getTag())) {
            adView.setText(item.advertisResps.get(0).getTag());
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        return view;
    }

    private void setLive(Information item, TextView liveState, TextView liveDownTime) {
        LiveModuleInfo liveModuleInfo = item.moduleInfo;
        if (liveModuleInfo != null) {
            liveState.setVisibility(View.VISIBLE);
            String message = UIUtils.getLiveState(liveState.getContext(), liveModuleInfo.startTime, liveModuleInfo.endTime);
            liveState.setText(message);
            // mutate() gives this view its own drawable state, so recoloring does not reach other
            // views sharing the same background. The cast requires the layout's background to be a
            // GradientDrawable.
            GradientDrawable background = (GradientDrawable) liveState.getBackground().mutate();
            // The state is recognised by comparing the text from UIUtils.getLiveState with these
            // string resources, so the two must produce identical strings.
            if (TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_after), message)) {//未开始
                background.setColor(Color.parseColor("#F65656"));
                try {
                    // Runs for 86400000 ms with a tick every 1000 ms. Each tick recomputes the
                    // remaining time from startTime rather than using millisUntilFinished.
                    CountDownTimer timer = new CountDownTimer(86400000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String reMainTime = UIUtils.getRemainingTime(liveModuleInfo.startTime, liveDownTime.getContext());
                            if (reMainTime.contains("00:00:00")) {
                                liveDownTime.setVisibility(View.GONE);
                            } else {
                                liveDownTime.setText(reMainTime);
                                if (liveDownTime.getVisibility() != View.VISIBLE) {
                                    liveDownTime.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    UIUtils.runWhileAttached(liveDownTime, timer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_now), message)) {//进行中
                background.setColor(ServerConfig.getThemeColor(liveState.getContext()));

            } else {//已结束
                // Ended streams use the configured help color when one is set, and otherwise fall
                // back to the theme color like the live state.
                if (config != null && !TextUtils.isEmpty(config.helpColor)) {
                    background.setColor(Color.parseColor(config.helpColor));
                } else {
                    background.setColor(ServerConfig.getThemeColor(liveState.getContext()));
                }
            }
        } else {
            liveState.setVisibility(View.GONE);
            liveDownTime.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the tag followed directly by the title, so tag "Sale" and title "Tips" give
     * "SaleTips" with the span over 0..4. With a null or empty tag only the title is returned.
     */
    public SpannableString getAdTitle(Context context, String title, String tag) {
        SpannableString string1;
        if (!TextUtils.isEmpty(tag)) {
            string1 = new SpannableString(tag + title);
            // The rounded span covers the tag part of tag + title, e.g. tag "AD".
            string1.setSpan(new RoundBackgroundColorSpan(context, Color.parseColor("#cc000000"), Color.parseColor("#ffffff")), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            string1 = new SpannableString(title);
        }
        return string1;
    }

}
