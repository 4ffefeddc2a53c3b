/*
 * Shows a fixed list of Information items, given once to the constructor, as image-and-title rows.
 * Each row picks a cover: the thumbnail if it is non-empty, otherwise the first comma-separated
 * entry of informationImg, otherwise null. Clicking a row navigates to the item bound to that
 * holder.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class photosAboutAdapter extends RecyclerView.Adapter<photosAboutAdapter.ViewHolder> {


    private List<Information> items = new ArrayList<>();

    public photosAboutAdapter(List<Information> datas) {
        // A null or empty argument yields an empty adapter. Items are copied into the adapter's
        // own list, so later changes to the caller's list do not alter it.
        if (datas != null && !datas.isEmpty()) {
            items.addAll(datas);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tm_qing_news_photos_about_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Information item = items.get(position);
        holder.item = item;
        // Example: empty thumbnail and informationImg "a.jpg,b.jpg" give cover "a.jpg". If both
        // are empty, cover stays null and the row shows the placeholder image, which is also the
        // error image.
        String cover = null;
        if (TextUtils.isEmpty(item.thumbnail)){
            if (!TextUtils.isEmpty(item.informationImg)){
                cover = item.informationImg.split(",")[0];
            }
        }else {
            cover = item.thumbnail;
        }

        GlideApp
                .with(holder.imv)
                .load(cover)
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.imv);
        holder.tvTitle.setText(item.informationTitle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        Information item;
        ImageView imv;
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            imv = itemView.findViewById(R.id.imv);
            tvTitle = itemView.findViewById(R.id.title);
            // The lambda reads item when clicked, so it follows whatever onBindViewHolder last
            // assigned.
            itemView.setOnClickListener(v ->
                    NavigateUtils.navigate(itemView.getContext(), item));
        }
    }
}
