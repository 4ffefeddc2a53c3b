/*
 * Binds an Information item to a card that shows a rounded cover image, a title, a circular source
 * logo, a source name and a colored live-state badge. onCreateViewHolder inflates the layout, and
 * the holder constructor looks up the views, reads the app config once and builds two Glide
 * request options. onBindViewHolder then refills those views each time a row is shown. The holder
 * keeps the last bound item, so the click listener, which is attached only once in the
 * constructor, always navigates with the item currently on screen.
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
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class FilletSquareBinder extends ItemViewBinder<Information, FilletSquareBinder.SquareViewHolder> {

    @NonNull
    @Override
    protected SquareViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_tm_qing_news_fillet_square, parent, false);
        return new SquareViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull SquareViewHolder holder, @NonNull Information information) {
        // Stored so that the click listener, created once per holder, uses this item rather than
        // whatever was bound before the holder was recycled.
        holder.information = information;
        // The cover uses options1, so its corners are rounded by 8 dp.
        Glide.with(holder.itemView.getContext())
                .load(information.informationImg)
                .apply(holder.options1)
                .into(holder.imageLiveCover);

        holder.tvLiveTitle.setText(information.informationTitle);

        // The logo falls back in order: first the module's source logo, then the configured site
        // logo, then the app's own icon bitmap from AppInfoUtils. Every branch uses the circular
        // crop options.
        if (information.moduleInfo != null && !TextUtils.isEmpty(information.moduleInfo.sourceLogo)) {
            Glide.with(holder.itemView.getContext())
                    .load(information.moduleInfo.sourceLogo)
                    .apply(holder.options2)
                    .into(holder.imageLogoSite);
        } else {
            if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
                Glide.with(holder.itemView.getContext())
                        .load(holder.config.siteLogo)
                        .apply(holder.options2)
                        .into(holder.imageLogoSite);
            } else {
                Glide.with(holder.itemView.getContext())
                        .load(AppInfoUtils.getBitmap(holder.itemView.getContext()))
                        .apply(holder.options2)
                        .into(holder.imageLogoSite);
            }
        }
        // With no moduleInfo, the badge is hidden and the app name is shown. Otherwise the source
        // name is used, or the app name when the source is empty.
        if (information.moduleInfo != null) {

            if (!TextUtils.isEmpty(information.moduleInfo.source)) {
                holder.appName.setText(information.moduleInfo.source);
            } else {
                holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
            }

            holder.tvLiveState.setVisibility(View.VISIBLE);
            // mutate() gives this view its own copy of the background drawable. Without it,
            // setting the color here would also recolor every other view that shares the same
            // drawable resource.
            GradientDrawable drawable = (GradientDrawable) holder.tvLiveState.getBackground().mutate();
            if (information.moduleInfo.status == 1) {// 1 - after, 2 - now, otherwise before
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_after));
                // The "after" state always uses a fixed red. It ignores both the theme and
                // helpColor.
                drawable.setColor(Color.parseColor("#F65656"));
            } else if (information.moduleInfo.status == 2) {
                // In the "now" state, the text is prefixed with a dot character and drawn on the
                // server theme color.
                holder.tvLiveState.setText("\u00b7" + holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_now));
                drawable.setColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
            } else {
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_before));
                // Every other status, 0 included, uses the configured helpColor when it is set.
                // Color.parseColor throws IllegalArgumentException if that string is not a color
                // it can parse, such as "#RRGGBB".
                if (holder.config != null && !TextUtils.isEmpty(holder.config.helpColor)) {
                    drawable.setColor(Color.parseColor(holder.config.helpColor));
                } else {
                    drawable.setColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
                }

            }
        } else {
            holder.tvLiveState.setVisibility(View.GONE);
            holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        }
    }

    /**
     * An inner, non-static holder that caches the views, the request options and the config for
     * one row.
     */
    class SquareViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageLiveCover;// live cover
        private TextView tvOnlineNum;// online viewer count
        private TextView tvLiveState;// live state
        private TextView tvLiveTitle;// live title
        private ImageView imageLogoSite;// site logo
        private TextView appName;// site app name

        /**
         * This is null until the first bind, so a click before then navigates with null.
         */
        private Information information;
        private RequestOptions options1;
        private RequestOptions options2;
        private AppConfig.Config config;

        public SquareViewHolder(View itemView) {
            super(itemView);
            imageLiveCover = itemView.findViewById(R.id.image_live_cover);
            tvOnlineNum = itemView.findViewById(R.id.tv_online_num);
            tvLiveState = itemView.findViewById(R.id.tv_live_state);
            tvLiveTitle = itemView.findViewById(R.id.tv_live_title);
            imageLogoSite = itemView.findViewById(R.id.image_logo_site);
            appName = itemView.findViewById(R.id.app_name);
            // The config is read once when the holder is created. Holders that already exist keep
            // that snapshot even if the config changes later.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());

            // The 8 dp radius is converted to pixels for the screen density. For example, on a
            // density of 2 it becomes 16 px.
            options1 = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 8)));
            options2 = new RequestOptions().transform(new CropCircleTransformation());

            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), information);
            });
        }
    }
}
