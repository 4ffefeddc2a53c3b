/*
 * Builds one banner page view per Information item for the carousel that the Adapter base class
 * drives. getItemView handles ad items (isAdv == 1), which take image, title and tag from the
 * first AdvertisResp, and other items, which use informationImg and informationTitle. It then
 * applies the style chosen in the constructor. Items whose moduleName is "fslive" also go through
 * setLive, which colours a state badge and may start a per-view countdown. A caller can use
 * needUpdate to compare a fresh list with the held items before reloading.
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
import com.bravanex.android.banner.Adapter;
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

public class BannerAdapter extends Adapter<Information> {

    /**
     * When false, neither title text is set and banner_title_text is hidden. Style 4 still makes
     * other_title visible, so it shows empty there. Only the three-argument constructor can change
     * it.
     */
    private boolean showTitle = true;

    /**
     * 轮播图样式
     * 1 普通样式
     * 2 卡片样式
     * 3 渐变样式
     * 4 文字样式
     */
    private int mStyle;

    /**
     * Off by default. When on, ad items whose first response has a non-empty tag show that tag in
     * the ad_tag view.
     */
    private boolean mEnableAdTag;

    /**
     * Rounded-corner transform built only for style 2 and stays null otherwise. The other styles
     * load images without it.
     */
    private RequestOptions options;

    /**
     * Read by setLive for helpColor. Only the two-argument constructor fills it; when it is null,
     * the last branch of setLive uses the theme colour instead.
     */
    private AppConfig.Config config;

    /**
     * The 5 dp corner radius is turned into pixels with CommonUtils.dip2px against this context
     * before the transform is built.
     */
    public BannerAdapter(Context context,int style){
        mStyle = style;
        if (mStyle == 2) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
        }
        config = AppConfiger.getInstance().getConfig(context);
    }

    /**
     * Same style handling as the two-argument form, plus showTitle. It leaves config unset, so
     * setLive never uses helpColor for adapters built here.
     */
    public BannerAdapter(Context context,int style,boolean showTitle){
        mStyle = style;
        if (mStyle == 2) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
        }
        this.showTitle = showTitle;
    }

    /**
     * 是否启用广告角标
     */
    public void enableAdTag(boolean enable) {
        mEnableAdTag = enable;
    }

    /**
     * Returns true when the held list is empty, the sizes differ, or any item of data is missing
     * from it; containsAll goes by Information.equals. Order is ignored: held [A,B] and data [B,A]
     * give false, while data [A,C] gives true. Duplicates can hide a change: held [A,B] and data
     * [A,A] give false.
     */
    public boolean needUpdate(List<Information> data) {
        List<Information> banners = getItems();
        if (banners.size() <= 0 || banners.size() != data.size() || !banners.containsAll(data))
            return true;
        return false;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup container, @NonNull final Information item, int position) {
        // Runs on every build of this page, so the same item id is reported again whenever the
        // carousel recreates the view.
        Track.showItem(item.informationId);
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tm_qing_news_banner_item, container, false);
        ImageView img = view.findViewById(R.id.banner_image);
        TextView titleText = view.findViewById(R.id.banner_title_text);
        TextView adView = view.findViewById(R.id.ad_tag);
        TextView liveState = view.findViewById(R.id.live_state);
        TextView liveDownTime = view.findViewById(R.id.live_down_time);
        TextView other_title = view.findViewById(R.id.other_title);

        CommonUtils.setTextSpance(titleText);
        CommonUtils.setTextSpance(other_title);

        // An ad item opens its first AdvertisResp and does nothing when the list is null or empty.
        // Every other item goes through NavigateUtils.navigate.
        view.setOnClickListener(v -> {
            if (item.isAdv == 1) {
                if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                    AdvertisResp info = item.advertisResps.get(0);
                    NavigateUtils.navigate2Ad(view.getContext(), info);
                }
            } else {
                NavigateUtils.navigate(view.getContext(), item);
            }
        });
        // Stays null for an ad item without responses, and that null is what Glide is given below.
        String img_url = null;
        if (item.isAdv == 1) {
            if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                img_url = item.advertisResps.get(0).getResource_url();
                // Both title views get the same text. Which one is actually shown is decided later
                // by the style branch.
                if (showTitle){
                    titleText.setText(
                            getAdTitle(
                                    titleText.getContext(),
                                    item.advertisResps.get(0).getName(),
                                    item.advertisResps.get(0).getTag()
                            )
                    );
                    other_title.setText(
                            getAdTitle(
                                    titleText.getContext(),
                                    item.advertisResps.get(0).getName(),
                                    item.advertisResps.get(0).getTag()
                            )
                    );
                    titleText.setVisibility(View.VISIBLE);
                }else{
                    titleText.setVisibility(View.GONE);
                }
            }
        } else {
            // Only "fslive" items get the state badge and countdown. All other items hide both
            // views.
            if ("fslive".equals(item.moduleName)) {
                setLive(item, liveState, liveDownTime);
            } else {
                liveState.setVisibility(View.GONE);
                liveDownTime.setVisibility(View.GONE);
            }
            if (showTitle){
                NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
                // Items with top == 1, or with no navigate type, show the bare title. Otherwise
                // the type name is prefixed: type name "X" and title "Y" give "[X]Y".
                if (type != null && item.top != 1) {
                    titleText.setText("[" + type.name + "]" + item.informationTitle);
                    other_title.setText("[" + type.name + "]" + item.informationTitle);
                } else {
                    titleText.setText(item.informationTitle);
                    other_title.setText(item.informationTitle);
                }
                titleText.setVisibility(View.VISIBLE);
            }else{
                titleText.setVisibility(View.GONE);
            }
            // Only the first entry of a comma-separated list is loaded: "a.jpg,b.jpg" gives
            // "a.jpg". An empty or null value is passed through unchanged.
            if (!TextUtils.isEmpty(item.informationImg) && item.informationImg.contains(",")) {
                img_url = item.informationImg.split(",")[0];
            } else {
                img_url = item.informationImg;
            }
        }
        // Card style: a rounded image, a drawable behind the title, and the page scaled to 90% of
        // its height.
        if (mStyle == 2) {
            titleText.setBackgroundResource(R.drawable.tm_qing_news_banner_title_bg);
            Glide.with(img)
                    .load(img_url)
                    .apply(options)
                    .into(img);
            view.setScaleY(0.9f);
        } else if (mStyle == 4) {
            // INVISIBLE keeps the layout space of banner_title_text while other_title carries the
            // text.
            titleText.setVisibility(View.INVISIBLE);
            other_title.setVisibility(View.VISIBLE);
            Glide.with(img)
                    .load(img_url)
                    .into(img);
        } else {
            // Styles 1, 3 and any unlisted value load the image unrounded. Style 3 puts a gradient
            // drawable behind the title; the rest use flat black at alpha 136 of 255, about 53%
            // opaque.
            if (mStyle == 3) {
                titleText.setBackgroundResource(R.drawable.tm_qing_news_banner_title_angle_gradient_bg);
            } else {
                titleText.setBackgroundColor(Color.argb(136, 0, 0, 0));
            }
            Glide.with(img)
                    .load(img_url)
                    .into(img);
        }
        // The tag is shown only when all of these hold: it is an ad item, tags are enabled, a
        // first response exists, and its tag is non-empty. Otherwise ad_tag is hidden.
        if (item.isAdv == 1 && mEnableAdTag && item.advertisResps != null && !item.advertisResps.isEmpty()
                && !TextUtils.isEmpty(item.advertisResps.get(0).getTag())) {
            adView.setText(item.advertisResps.get(0).getTag());
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Sets the badge text from UIUtils.getLiveState and picks its colour by comparing that text
     * with string resources. The two must therefore produce identical strings for a branch to
     * match. A null moduleInfo hides both views.
     */
    private void setLive(Information item, TextView liveState, TextView liveDownTime) {
        LiveModuleInfo liveModuleInfo = item.moduleInfo;
        if (liveModuleInfo != null) {
            liveState.setVisibility(View.VISIBLE);
            String state = UIUtils.getLiveState(liveState.getContext(), liveModuleInfo.startTime, liveModuleInfo.endTime);
            liveState.setText(state);
            // mutate() gives this view its own drawable state, so recolouring one page does not
            // recolour other badges that share the same background. The cast requires the
            // live_state background to be a GradientDrawable.
            GradientDrawable background = (GradientDrawable) liveState.getBackground().mutate();
            if (TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_after), state)) {
                background.setColor(Color.parseColor("#F65656"));
                try {
                    // Counts down to startTime for up to 24 hours (1000*60*60*24 = 86,400,000 ms),
                    // refreshing every 1000 ms. After that the text stops updating. Each built
                    // view runs its own timer while it is attached to a window.
                    CountDownTimer timer = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
                        @Override
                        public void onTick(long l) {
                            String reMainTime = UIUtils.getRemainingTime(liveModuleInfo.startTime, liveDownTime.getContext());
                            // A remaining time containing "00:00:00" hides the countdown. Any
                            // other value is written and made visible on each tick.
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
            } else if (TextUtils.equals(liveState.getResources().getString(R.string.tm_qing_news_live_state_now), state)) {
                // The "now" state always uses the theme colour.
                background.setColor(ServerConfig.getThemeColor(liveState.getContext()));
            } else {
                // For other states, helpColor wins when config exists and the value is non-empty.
                // Color.parseColor throws IllegalArgumentException for a malformed value, and this
                // branch has no catch.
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
     * 获取广告标题
     */
    public SpannableString getAdTitle(Context context, String title, String tag) {
        // Puts the tag before the title and styles only the tag characters. Tag "AD" with title
        // "Sale" gives "ADSale", with the span on indices 0 to 2. An empty or null tag returns
        // just the title, unstyled.
        SpannableString spannableString;
        if (!TextUtils.isEmpty(tag)) {
            spannableString = new SpannableString(tag + title);
            RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(context,
                    Color.parseColor("#cc000000"), Color.parseColor("#ffffff"));
            spannableString.setSpan(span, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString(title);
        }
        return spannableString;
    }
}
