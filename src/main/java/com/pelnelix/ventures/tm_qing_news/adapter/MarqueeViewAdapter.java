/*
 * Shows each Information title as a scrolling marquee line next to an icon whose background is
 * tinted with the theme color, and opens the item when tapped. Binding restarts the scroll for the
 * new title, and detaching a row stops its scroll. addList replaces the whole list and redraws.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.TmMarqueeView;

import java.util.ArrayList;
import java.util.List;

public class MarqueeViewAdapter extends RecyclerView.Adapter<MarqueeViewAdapter.MarqueeViewHolder> {

    private List<Information> informationList;
    private String headIcon;

    public MarqueeViewAdapter(String icon){
        this.headIcon = icon;
        informationList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MarqueeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_marquee_layout, parent, false);
        return new MarqueeViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull MarqueeViewHolder holder, int position) {
        Information information = this.informationList.get(position);
        holder.information = information;
        // Scrolling is stopped first so that a recycled holder drops the scroll left from its
        // earlier item. Then the title is set, the marquee gets the WindowManager through init,
        // and scrolling starts again.
        holder.marqueeView.stopScroll();
        holder.marqueeView.setText(information.informationTitle);
        WindowManager systemService = (WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        holder.marqueeView.init(systemService);
        holder.marqueeView.startScroll();

    }

    @Override
    public int getItemCount() {
        return informationList.size();
    }

    class MarqueeViewHolder extends RecyclerView.ViewHolder {
        private Information information;
        private ImageView viewIcon;
        private TmMarqueeView marqueeView;
        private RequestOptions options;

        public MarqueeViewHolder(View itemView) {
            super(itemView);
            viewIcon = itemView.findViewById(R.id.view_icon);
            marqueeView = itemView.findViewById(R.id.marqueeView);

            options = new RequestOptions().transform(new CircleCrop());
            // The icon's background must be a GradientDrawable or this cast throws; its color is
            // set from ServerConfig's theme color.
            GradientDrawable drawable = (GradientDrawable) viewIcon.getBackground();
            drawable.setColor(ServerConfig.getThemeColor(itemView.getContext()));
            viewIcon.setBackground(drawable);

            itemView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                // The click opens the Information stored at the most recent bind.
                NavigateUtils.navigate(itemView.getContext(),information);
            });

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MarqueeViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.marqueeView.stopScroll();
    }

    /**
     * The list is cleared before adding, so this replaces the content; a null argument makes
     * addAll throw.
     */
    public void addList(List<Information> serviceLists){
        this.informationList.clear();
        this.informationList.addAll(serviceLists);
        notifyDataSetChanged();
    }

}
