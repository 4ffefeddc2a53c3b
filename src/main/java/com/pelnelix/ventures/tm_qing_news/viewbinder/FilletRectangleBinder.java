/*
 * Binds an Information item to a card with a cover image rounded on its top corners, a title, a
 * circle-cropped source logo, a source name and a status badge. Logo, name and badge color each
 * fall back in turn from the item's moduleInfo, to the app config read when the holder is created,
 * to the app's own icon, name or theme color. Clicking the card navigates with the item stored at
 * bind time.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

import me.drakeet.multitype.ItemViewBinder;

public class FilletRectangleBinder extends ItemViewBinder<Information, FilletRectangleBinder.RectangleViewHolder> {

    @Override
    @NonNull
    protected RectangleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new RectangleViewHolder(inflater.inflate(R.layout.item_tm_qing_news_fillet_rectangle, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RectangleViewHolder holder, @NonNull Information item) {
        // The card's click listener reads this field, so it has to be updated on every bind.
        holder.information = item;
        // options2 rounds only the top corners by 8dp, which suits a cover sitting above the text
        // on the card.
        Glide.with(holder.itemView.getContext()).asBitmap().load(item.informationImg).apply(holder.options2).into(holder.imageLiveCover);

        holder.tvLiveTitle.setText(item.informationTitle);

        // Logo source, first match wins: moduleInfo.sourceLogo, then the config's siteLogo, then
        // the app icon bitmap. All three are cropped to a circle by options1.
        if (null != item.moduleInfo && !TextUtils.isEmpty(item.moduleInfo.sourceLogo)) {
            Glide.with(holder.itemView.getContext()).load(item.moduleInfo.sourceLogo).apply(holder.options1).into(holder.imageLogoSite);
        } else if (null != holder.config && !TextUtils.isEmpty(holder.config.siteLogo)) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(holder.options1).into(holder.imageLogoSite);
        } else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(holder.options1).into(holder.imageLogoSite);
        }

        LiveModuleInfo moduleInfo = item.moduleInfo;
        if (moduleInfo != null) {
            if (!TextUtils.isEmpty(moduleInfo.source)){
                holder.appName.setText(moduleInfo.source);
            }else {
                holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
            }

            holder.tvLiveState.setVisibility(View.VISIBLE);
            // The cast requires the badge background in the layout to be a GradientDrawable.
            // mutate keeps this row's color from spreading to other badges that share the same
            // drawable state.
            GradientDrawable drawable = (GradientDrawable) holder.tvLiveState.getBackground().mutate();
            // Status 1 uses the live_state_after text on a fixed red, status 2 uses live_state_now
            // with a dot prefix on the theme color, and any other value, including 0, uses
            // live_state_before on the config's helpColor or the theme color.
            if (moduleInfo.status == 1) {
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_after));
                drawable.setColor(Color.parseColor("#F65656"));
            } else if (moduleInfo.status == 2) {
                holder.tvLiveState.setText("·" +holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_now));
                drawable.setColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
            } else {
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_before));
                if (null != holder.config && !TextUtils.isEmpty(holder.config.helpColor)){
                    drawable.setColor(Color.parseColor(holder.config.helpColor));
                }else {
                    drawable.setColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
                }
            }
        }else {
            // Without moduleInfo the badge is hidden and the app name is shown. A recycled holder
            // therefore loses the badge it showed for an earlier item.
            holder.tvLiveState.setVisibility(View.GONE);
            holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        }
    }


    class RectangleViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageLiveCover;
        private TextView tvLiveState;
        private TextView tvOnlineNum;
        private ImageView imageLogoSite;
        private TextView tvLiveTitle;
        private Information information;
        private TextView appName;
        /**
         * Read from AppConfiger once per holder, so a config that changes later only reaches
         * holders created after it.
         */
        private AppConfig.Config config;

        private RequestOptions options1;
        private RequestOptions options2;

        public RectangleViewHolder(View itemView) {
            super(itemView);
            imageLiveCover = itemView.findViewById(R.id.image_live_cover);
            tvOnlineNum = itemView.findViewById(R.id.tv_online_num);
            tvLiveState = itemView.findViewById(R.id.tv_live_state);
            tvLiveTitle = itemView.findViewById(R.id.tv_live_title);
            imageLogoSite = itemView.findViewById(R.id.image_logo_site);
            appName = itemView.findViewById(R.id.app_name);
            config = AppConfiger.getInstance().getConfig(itemView.getContext());

            // Both option sets are built once per holder and reused by every bind, so Glide gets
            // the same transformations for each item.
            options1 = new RequestOptions().transform(new CropCircleTransformation());
            RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(itemView.getContext(), CommonUtils.dip2px(itemView.getContext(), 8), RoundedCornersTransform.CornerType.TOP);
            options2 = new RequestOptions().transform(roundedCornersTransform);

            itemView.setOnClickListener(v -> NavigateUtils.navigate(itemView.getContext(), information));

        }
    }
}
