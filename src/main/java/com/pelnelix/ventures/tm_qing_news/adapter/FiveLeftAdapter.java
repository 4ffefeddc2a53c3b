/*
 * Shows a horizontal strip of Information logos, sized so that five fit across the window. addList
 * replaces the whole list and refreshes. Each holder keeps the entry from its last bind, and a tap
 * records the click with AutoTrackerAgent and then opens that entry through NavigateUtils.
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

public class FiveLeftAdapter extends RecyclerView.Adapter<FiveLeftAdapter.FiveLeftViewHolder> {


    private List<Information> serviceList;

    public FiveLeftAdapter(){
        serviceList = new ArrayList<>();
    }

    @NonNull
    @Override
    public FiveLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FiveLeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_left_logo_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FiveLeftViewHolder holder, int position) {
        Information item = serviceList.get(position);
        holder.items = item;
        // Loads informationImg straight into the logo. No placeholder is set, so a recycled row
        // can show its old logo until the new image arrives.
        Glide.with(holder.itemView.getContext()).load(item.informationImg).into(holder.image_logo);
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * Clears the list before adding the new entries, so the same entry is never listed twice
     * across calls.
     */
    public void addList(List<Information> informationList){
        serviceList.clear();
        serviceList.addAll(informationList);
        notifyDataSetChanged();
    }

    class FiveLeftViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_logo;
        private ConstraintLayout constranLayout;
        private Information items;

        public FiveLeftViewHolder(View itemView) {
            super(itemView);
            image_logo = itemView.findViewById(R.id.image_logo);
            constranLayout = itemView.findViewById(R.id.constranLayout);
            int width = UIUtils.getWindowWidth(itemView.getContext());
            // The params exist here because the item was inflated with its parent and attachToRoot
            // false, which gives the view params from that parent.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Width is (window width − 5dp in px) / 5, using integer division. For example, a
            // 1080px window with dip2px returning 15 gives (1080 − 15) / 5 = 213.
            layoutParams.width = (width - UIUtils.dip2px(itemView.getContext(),5))/5;
            constranLayout.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the click before navigating. items holds the entry from the most
                    // recent bind.
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(itemView.getContext(),items);
                }
            });
        }
    }
}
