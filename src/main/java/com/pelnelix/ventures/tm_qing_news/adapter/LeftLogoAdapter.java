/*
 * Shows a list of logo images loaded with Glide, each a quarter of the window wide, and opens the
 * bound Information when a logo is tapped. addList swaps in a whole new list and redraws every
 * row.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class LeftLogoAdapter extends RecyclerView.Adapter<LeftLogoAdapter.LeftViewHolder> {

    private List<Information> serviceList;
    public LeftLogoAdapter(){
        serviceList = new ArrayList<>();
    }

    @NonNull
    @Override
    public LeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_left_logo_layout,parent,false);
        return new LeftViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull LeftViewHolder holder, int position) {
        // The item is stored on the holder so that the click handler opens whatever this holder
        // currently shows.
        Information items = serviceList.get(position);
        holder.items = items;
        Glide.with(holder.itemView.getContext()).load(items.informationImg).into(holder.image_logo);
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    class LeftViewHolder extends RecyclerView.ViewHolder{
        private Information items;
        private ImageView image_logo;
        private ConstraintLayout constranLayout;

        public LeftViewHolder(View itemView) {
            super(itemView);
            image_logo = itemView.findViewById(R.id.image_logo);
            constranLayout = itemView.findViewById(R.id.constranLayout);
            //设置每一个item的宽度为4分1屏幕
            int windowWidth = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Four dp are taken off the window width and the rest is split four ways. For example,
            // with a 1080px window and dip2px returning 12, each item is (1080 - 12) / 4 = 267px
            // wide.
            int itemViewWidth = (windowWidth- UIUtils.dip2px(itemView.getContext(),4)) / 4;
            params.width = itemViewWidth;
            // The item view's own layout params, with the new width, are applied to the inner
            // constranLayout.
            constranLayout.setLayoutParams(params);

            itemView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                NavigateUtils.navigate(itemView.getContext(),items);
            });

        }
    }

    /**
     * The list is cleared before adding, so this replaces the content; a null argument makes
     * addAll throw.
     */
    public void addList(List<Information> informationList){
        this.serviceList.clear();
        this.serviceList.addAll(informationList);
        notifyDataSetChanged();
    }

}
