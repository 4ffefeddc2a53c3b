/*
 * Builds the page views for a live-oriented banner carousel driven by the Adapter base class, one
 * per Information item. getItemView sorts items into three kinds. Ads use the first AdvertisResp.
 * "fslive" items fill a bottom info row from moduleInfo and get a coloured state label before the
 * title through setLive. Other items get an optional "[type]" prefix. Style 2 writes titles into
 * banner_title_text and every other style into other_title, after which the style branch sets
 * visibility, the header and image loading. The showTitle, isShowHead, icon and plateName setters
 * only affect pages built after they are called.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bravanex.android.banner.Adapter;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RoundBackgroundColorSpan;
import com.pelnelix.ventures.tm_qing_news.widget.label.TopSpan;

import java.util.List;

public class BannerLiveAdapter extends Adapter<Information> {

    /**
     * Read on each page build. When false, both title views are hidden, and in styles 2 and 5 the
     * header logo and name as well. The "fslive" path still writes its text first.
     */
    private boolean showTitle = true;

    /**
     * Only the value 1 shows the circular logo and plateName header, and only in styles 2 and 5.
     * Other values hide them.
     */
    private int isShowHead;
    /**
     * Header logo URL. When it is empty at the first style 2 or 5 page build, it is overwritten
     * with appConfig.siteLogo, and later pages reuse that stored value.
     */
    private String icon;
    /**
     * Shown beside the logo when isShowHead is 1.
     */
    private String plateName;

    /**
     * 轮播图样式
     * 1 普通样式
     * 2 卡片样式
     * 5 圆角样式
     */
    private int mStyle;

    /**
     * Off by default. When on, ad items whose first response has a non-empty tag show it in
     * ad_tag.
     */
    private boolean mEnableAdTag;

    /**
     * Rounded-corner transform with an 8 dp radius, built only for styles 2 and 5. It stays null
     * for other styles, which load images without it.
     */
    private RequestOptions options;

    /**
     * getItemView reads siteLogo from this whenever icon is empty in styles 2 and 5, so it must be
     * non-null there.
     */
    private AppConfig.Config appConfig;

    public BannerLiveAdapter(Context context,int style){
        mStyle = style;
        if (mStyle == 2 || mStyle == 5) {
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(context, 8)));
        }
        appConfig = AppConfiger.getInstance().getConfig(context);
    }

    /**
     * Takes effect on the next page build, not on views already created.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setIsShowHead(int isShowHead) {
        this.isShowHead = isShowHead;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    /**
     * 是否启用广告角标
     */
    public void enableAdTag(boolean enable){
        mEnableAdTag = enable;
    }

    /**
     * Returns true when the held list is empty, the sizes differ, or data holds an item the held
     * list lacks, as judged by Information.equals. Order is ignored: [A,B] against [B,A] gives
     * false. Duplicates can mask a change: held [A,B] and data [A,A] give false.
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
        // Called on every build, so a rebuilt page reports its id again.
        Track.showItem(item.informationId);
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tm_qing_news_banner_live_item, container, false);
        ImageView img = view.findViewById(R.id.banner_image);
        TextView titleText = view.findViewById(R.id.banner_title_text);
        TextView adView = view.findViewById(R.id.ad_tag);
        ImageView type_logo = view.findViewById(R.id.type_logo);
        TextView type_name = view.findViewById(R.id.type_name);
        TextView tv_cls = view.findViewById(R.id.tv_cls);
        TextView tv_comment = view.findViewById(R.id.tv_comment);
        TextView tv_times = view.findViewById(R.id.tv_times);
        TextView tv_scan = view.findViewById(R.id.tv_scan);
        LinearLayout linear_bottom = view.findViewById(R.id.linear_bottom);
        TextView tvOtherTitle = view.findViewById(R.id.other_title);

        CommonUtils.setTextSpance(titleText);
        CommonUtils.setTextSpance(tvOtherTitle);

        // An ad item navigates to its first AdvertisResp and ignores the tap when there is none.
        // Other items use NavigateUtils.navigate.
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
        // Remains null for an ad with no responses, and that null is handed to Glide below.
        String img_url = null;
        if (item.isAdv == 1) {
            // Ad items never show the bottom info row, whatever showTitle is.
            linear_bottom.setVisibility(View.GONE);
            if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                img_url = item.advertisResps.get(0).getResource_url();
                if (showTitle){
                    // Only style 2 writes into banner_title_text. Every other style uses
                    // other_title, and visibility is settled later in the style branch.
                    if (mStyle == 2){
                        titleText.setText(
                                getAdTitle(
                                        titleText.getContext(),
                                        item.advertisResps.get(0).getName(),
                                        item.advertisResps.get(0).getTag()
                                )
                        );
                    }else{
                        tvOtherTitle.setText(
                                getAdTitle(
                                        titleText.getContext(),
                                        item.advertisResps.get(0).getName(),
                                        item.advertisResps.get(0).getTag()
                                )
                        );
                    }
                    linear_bottom.setVisibility(View.GONE);
                }else{
                    titleText.setVisibility(View.GONE);
                    tvOtherTitle.setVisibility(View.GONE);
                }
            }
        } else {
            if ("fslive".equals(item.moduleName)) {
                // Category falls back to the app name when empty. A comment count of 0 or less, or
                // an empty start time, hides its own view instead of showing a blank.
                if (item.moduleInfo != null) {
                    if (!TextUtils.isEmpty(item.moduleInfo.categoryName)) {
                        tv_cls.setText(item.moduleInfo.categoryName);
                    } else {
                        tv_cls.setText(AppInfoUtils.getAppName(view.getContext()));
                    }
                    if (item.moduleInfo.commentCount > 0){
                        tv_comment.setText(UIUtils.getScanNumber(item.moduleInfo.commentCount,"comment"));
                    }else{
                        tv_comment.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.moduleInfo.startTime)){
                        tv_times.setText(UIUtils.getLiveStartTime(item.moduleInfo.startTime));
                    }else{
                        tv_times.setVisibility(View.GONE);
                    }
                    // The row is hidden only when the comment, time and scan views are all not
                    // visible. tv_scan is not changed in this method, so that part depends on its
                    // layout visibility.
                    if (tv_comment.getVisibility() != View.VISIBLE && tv_times.getVisibility() != View.VISIBLE && tv_scan.getVisibility() != View.VISIBLE){
                        linear_bottom.setVisibility(View.GONE);
                    }
                }else{
                    linear_bottom.setVisibility(View.GONE);
                    tv_cls.setText(AppInfoUtils.getAppName(view.getContext()));
                }
                // With moduleInfo, the title gets a state label from its status. Without it, the
                // bare title is written. This text is written even when showTitle is false; the
                // style branch below hides the views afterwards.
                if (item.moduleInfo != null) {
                    if (mStyle == 2){
                        setLive(item.moduleInfo.status, titleText, item.informationTitle);
                    }else{
                        setLive(item.moduleInfo.status, tvOtherTitle, item.informationTitle);
                    }
                }else{
                    if (mStyle == 2){
                        titleText.setText(item.informationTitle);
                    }else{
                        tvOtherTitle.setText(item.informationTitle);
                    }
                }
            } else {
                linear_bottom.setVisibility(View.GONE);
                if (showTitle){
                    // Any item with a navigate type gets the prefix, with no top check: type name
                    // "X" and title "Y" give "[X]Y".
                    NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
                    String title;
                    if (type == null){
                        title = item.informationTitle;
                    }else{
                        title = "[" + type.name + "]" + item.informationTitle;
                    }
                    if (mStyle == 2){
                        titleText.setText(title);
                    }else{
                        tvOtherTitle.setText(title);
                    }
                }else{
                    titleText.setVisibility(View.GONE);
                    tvOtherTitle.setVisibility(View.GONE);
                }
            }
            // Loads only the first entry of a comma-separated list: "a.jpg,b.jpg" gives "a.jpg".
            // An empty or null value passes through.
            if (!TextUtils.isEmpty(item.informationImg) && item.informationImg.contains(",")) {
                img_url = item.informationImg.split(",")[0];
            } else {
                img_url = item.informationImg;
            }
        }
        // Card style: the title goes in banner_title_text, with an optional header, a rounded
        // image and the page scaled to 90% of its height.
        if (mStyle == 2) {
            if (!showTitle){
                type_logo.setVisibility(View.GONE);
                type_name.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                tvOtherTitle.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.VISIBLE);
                tvOtherTitle.setVisibility(View.GONE);
                // This assignment updates the field itself, so the fallback sticks for later pages
                // even if setIcon is never called.
                if (TextUtils.isEmpty(icon)){
                    icon = appConfig.siteLogo;
                }
                if (isShowHead == 1){
                    // The icon is loaded through a circle crop into type_logo. It uses
                    // view.getContext() rather than the ImageView that the banner image load uses.
                    Glide.with(view.getContext())
                            .load(icon)
                            .apply(new RequestOptions().transform(new CropCircleTransformation()))
                            .into(type_logo);
                    type_name.setText(plateName);
                    type_logo.setVisibility(View.VISIBLE);
                    type_name.setVisibility(View.VISIBLE);
                }else{
                    type_logo.setVisibility(View.GONE);
                    type_name.setVisibility(View.GONE);
                }
            }
            Glide.with(img)
                    .load(img_url)
                    .apply(options)
                    .into(img);
            view.setScaleY(0.9f);

        } else if (mStyle == 5){
            if (!showTitle){
                titleText.setVisibility(View.GONE);
                tvOtherTitle.setVisibility(View.GONE);
                type_logo.setVisibility(View.GONE);
                type_name.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.GONE);
                tvOtherTitle.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(icon)){
                    icon = appConfig.siteLogo;
                }
                if (isShowHead == 1){
                    Glide.with(view.getContext())
                            .load(icon)
                            .apply(new RequestOptions().transform(new CropCircleTransformation()))
                            .into(type_logo);
                    type_name.setText(plateName);
                    type_logo.setVisibility(View.VISIBLE);
                    type_name.setVisibility(View.VISIBLE);
                }else{
                    type_logo.setVisibility(View.GONE);
                    type_name.setVisibility(View.GONE);
                }
            }
            Glide.with(img)
                    .load(img_url)
                    .apply(options)
                    .into(img);
        } else {
            // Styles 1 and any unlisted value: no header and an unrounded image. banner_title_text
            // sits on black at alpha 136 of 255, about 53% opaque. When showTitle is true, the
            // titles keep their layout visibility.
            type_logo.setVisibility(View.GONE);
            type_name.setVisibility(View.GONE);
            if (!showTitle){
                titleText.setVisibility(View.GONE);
                tvOtherTitle.setVisibility(View.GONE);
            }
            titleText.setBackgroundColor(Color.argb(136, 0, 0, 0));
            Glide.with(img)
                    .load(img_url)
                    .into(img);
        }
        // The tag is shown only for an ad item with tags enabled, a first response and a non-empty
        // tag. Otherwise ad_tag is hidden.
        if (item.isAdv == 1 && mEnableAdTag && item.advertisResps != null && !item.advertisResps.isEmpty()
                && !TextUtils.isEmpty(item.advertisResps.get(0).getTag())){
            adView.setText(item.advertisResps.get(0).getTag());
            adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Prefixes a state label to the title and applies a TopSpan with white text over just the
     * label characters. The label colour depends on status: 1 uses #F65656, 2 uses the theme
     * colour with a "·" before the label, and any other value uses helpColor from a freshly read
     * config. For example, a one-character label gives a span from 0 to 1.
     */
    private void setLive(int status, TextView view, String informationTitle) {
        String state;
        String live;
        SpannableString spannableString;
        if (status == 1) {
            state = view.getResources().getString(R.string.tm_qing_news_live_state_after);
            live = state + informationTitle;
            spannableString = new SpannableString(live);
            int color = Color.parseColor("#F65656");
            spannableString.setSpan(new TopSpan(
                    view.getContext(),
                    color,
                    Color.WHITE
            ), 0, state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        } else if (status == 2) {
            // The dot is part of state, so the span's end index covers it too: a two-character
            // label gives a span from 0 to 3.
            state = "·"+view.getResources().getString(R.string.tm_qing_news_live_state_now);
            live = state + informationTitle;
            spannableString = new SpannableString(live);
            int color = ServerConfig.getThemeColor(view.getContext());
            spannableString.setSpan(new TopSpan(
                    view.getContext(),
                    color,
                    Color.WHITE
            ), 0, state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        } else {
            state = view.getResources().getString(R.string.tm_qing_news_live_state_before);
            live = state + informationTitle;
            spannableString = new SpannableString(live);
            Context context = view.getContext();
            int color;
            // Any failure here falls back to the theme colour. That includes a null config, a null
            // helpColor or a malformed one, because parseColor throws and the catch takes over.
            try {
                String str = AppConfiger.getInstance().getConfig( context).helpColor;
                color = Color.parseColor(str);
            } catch (Exception e) {
                color = ServerConfig.getThemeColor(view.getContext());
            }
            spannableString.setSpan(new TopSpan(
                    view.getContext(),
                    color,
                    Color.WHITE
            ), 0, state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        }
    }

    /**
     * 获取广告标题
     */
    public SpannableString getAdTitle(Context context,String title,String tag){
        SpannableString spannableString;
        if (!TextUtils.isEmpty(tag)){
            spannableString = new SpannableString(tag+title);
            RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(context,
                    Color.parseColor("#cc000000"), Color.parseColor("#ffffff"));
            spannableString.setSpan(span,0,tag.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannableString = new SpannableString(title);
        }
        return spannableString;
    }
}
