/*
 * Shows one information entry as a card with a thumbnail, title and keywords line, and opens the
 * political details screen when tapped. The binder records an exposure each time an entry is
 * bound, and then the holder fills the views. The holder remembers the bound item in a field that
 * its click listener reads, so the tap always uses the item from the latest bind.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalDetailsActivity;

import me.drakeet.multitype.ItemViewBinder;

public class ZhengKuBinder extends ItemViewBinder<Information, ZhengKuBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_zheng_ku_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Exposure is recorded on every bind, so an entry scrolled out and back in is counted
        // again.
        Track.showItem(item.informationId);
        holder.bind(item);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mHeadPic;
        private TextView mTvName;
        private TextView mTvDescription;
        private Information mItem;

        private ViewHolder(View itemView) {
            super(itemView);
            mHeadPic = itemView.findViewById(R.id.head_pic);
            mTvName = itemView.findViewById(R.id.info_name);
            mTvDescription = itemView.findViewById(R.id.info_description);
            // The listener is set once per holder and reads mItem when clicked, so it relies on
            // bind having run before the first tap; it passes the item's used_id, not its
            // informationId.
            itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                TMPoliticalDetailsActivity.start(context, mItem.used_id);
            });
        }

        private void bind(@NonNull Information item) {
            mItem = item;
            mTvDescription.setText(item.keyWords);
            mTvName.setText(item.informationTitle);
            // The thumbnail field may hold several comma-separated paths, and only the first is
            // shown. A value made only of commas splits into no elements, so pic stays null.
            String[] fileList = item.thumbnail.split(",");
            String pic = null;
            if (fileList.length > 0) {
                pic = fileList[0];
            }
            // Loading through Glide bound to itemView ties the request to the view, and a rebind
            // replaces the earlier load into the same ImageView. The same placeholder image covers
            // both loading and failure.
            GlideApp.with(itemView)
                    .load(pic)
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(mHeadPic);
        }
    }

}
