/*
 * Binds a platform entry into a list row with a circular logo, a name and a note.
 * onCreateViewHolder inflates the row layout and the ViewHolder looks up its three views once.
 * onBindViewHolder loads the logo through Glide with a circle crop, fills both texts and keeps the
 * entry on the holder. A tap on the row passes that stored entry to NavigateUtils.navigate, so
 * binding must happen before the row can be clicked.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class PlatformViewBinder extends ItemViewBinder<Information, PlatformViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_tm_qing_news_platform_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Kept on the holder because the click listener has no other way to reach the entry shown
        // in this recycled row.
        holder.item = item;
        Glide.with(holder.itemView.getContext())
                .load(item.thumbnail)
                .apply(new RequestOptions().circleCrop())
                .into(holder.imagePlatformLogo);
        holder.tvPlatformName.setText(item.informationTitle);
        holder.tvPlatformNote.setText(item.intro);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePlatformLogo;
        private TextView tvPlatformName;
        private TextView tvPlatformNote;
        /**
         * Replaced on every bind; the click listener reads it at tap time, not at construction
         * time.
         */
        private Information item;

        public ViewHolder(View itemView) {
            super(itemView);
            imagePlatformLogo = (ImageView) itemView.findViewById(R.id.image_platform_logo);
            tvPlatformName = (TextView) itemView.findViewById(R.id.tv_platform_name);
            tvPlatformNote = (TextView) itemView.findViewById(R.id.tv_platform_note);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    NavigateUtils.navigate(itemView.getContext(), item);
                }
            });

        }
    }
}
