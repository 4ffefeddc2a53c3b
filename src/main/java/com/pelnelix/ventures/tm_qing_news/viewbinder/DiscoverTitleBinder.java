/*
 * Binds a DiscoverTitle to a heading row that shows typeName with a theme-tinted icon to its left.
 * A "more" button leads to the discover screen. Tinting and the click handler are set up once per
 * holder, and each bind only changes the text.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverTitleBinder.DiscoverTitlteViewHolder> {

    @Override
    @NonNull
    protected DiscoverTitlteViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DiscoverTitlteViewHolder(inflater.inflate(R.layout.item_tm_qing_new_discover_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DiscoverTitlteViewHolder holder, @NonNull DiscoverTitle item) {
        holder.typeName.setText(item.typeName);
    }

    class DiscoverTitlteViewHolder extends RecyclerView.ViewHolder {
        private TextView typeName;

        private DiscoverTitlteViewHolder(View itemView) {
            super(itemView);
            typeName = itemView.findViewById(R.id.typeName);
            TextView discoverMoreBtn = itemView.findViewById(R.id.discover_more_btn);
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.tm_qing_news_discover_header);
            // An assert only runs when assertions are enabled, so on a normal device a missing
            // drawable is not caught here and fails on the next line instead.
            assert drawable != null;
            // mutate gives this drawable its own state, so tinting it does not recolor other
            // drawables loaded from the same resource.
            Drawable tintDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(tintDrawable, ServerConfig.getThemeColor(itemView.getContext()));
            typeName.setCompoundDrawablesWithIntrinsicBounds(tintDrawable, null, null, null);
            // The handler does not use the bound item, so every heading's button opens the same
            // discover screen.
            discoverMoreBtn.setOnClickListener(v -> {
                TMNewsNavigateActivity.navigate2Discover(itemView.getContext());
            });
        }
    }

}
