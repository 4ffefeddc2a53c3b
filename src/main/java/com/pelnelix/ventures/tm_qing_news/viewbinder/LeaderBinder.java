/*
 * Binds an Information item to a card with a picture, a title, a description and a themed button.
 * The holder builds the button background and click handling once in its constructor.
 * onBindViewHolder delegates to ViewHolder.bind, which fills the texts, loads the first thumbnail,
 * and records the item that the click listener navigates with.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;
import me.bravanex.android.devkit.QuickDrawable;
import me.bravanex.android.devkit.utils.SizeUtils;

public class LeaderBinder extends ItemViewBinder<Information, LeaderBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_binder_leader, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imvPic;
        private final TextView tvInfoName;
        private final TextView tvInfoDescription;
        private Information item;

        ViewHolder(View itemView) {
            super(itemView);
            Context ctx = itemView.getContext();
            imvPic = itemView.findViewById(R.id.head_pic);
            tvInfoName = itemView.findViewById(R.id.info_name);
            tvInfoDescription = itemView.findViewById(R.id.info_description);
            TextView tvBtn = itemView.findViewById(R.id.tv_btn);
            int themeColor = ServerConfig.getThemeColor(ctx);
            // The button background is a rounded rectangle with 15 dp corners in the server theme
            // color, built once per holder.
            Drawable d = new QuickDrawable().corner(SizeUtils.dp2px(ctx, 15)).color(themeColor).build();
            tvBtn.setBackground(d);
            // The click is reported to the tracking agent before navigating. The item is read when
            // the click happens, so it is null if the row is clicked before its first bind.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        void bind(Information item) {
            this.item = item;
            tvInfoName.setText(item.informationTitle);
            tvInfoDescription.setText(item.intro);
            // thumbnail holds a comma-separated list, and only the first entry is shown. For
            // example, "a.jpg,b.jpg" gives "a.jpg". A value of just "," splits into zero elements,
            // which leaves pic null.
            String[] thumbnails = item.thumbnail.split(",");
            String pic = null;
            if (thumbnails.length > 0) {
                pic = thumbnails[0];
            }
            // The same placeholder image is used both while loading and on error, so a null pic or
            // a failed load both show it.
            GlideApp.with(itemView)
                    .load(pic)
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(imvPic);
        }

    }
}
