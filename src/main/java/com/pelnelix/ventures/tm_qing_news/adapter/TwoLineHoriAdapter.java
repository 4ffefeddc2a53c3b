/*
 * Binds Information items into cells that show a Glide-loaded image, with no placeholder or
 * transform, and a title. Each cell's width is fixed when its holder is created. Clicking a cell
 * navigates to the item last bound to that holder. addList swaps in a new list and redraws
 * everything.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class TwoLineHoriAdapter extends RecyclerView.Adapter<TwoLineHoriAdapter.HorizantalTwoLineViewHolder> {

    private List<Information> serviceList = new ArrayList<>();

    @NonNull
    @Override
    public HorizantalTwoLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizantalTwoLineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_two_line_horizatal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HorizantalTwoLineViewHolder holder, int position) {
        Information items = serviceList.get(position);
        // Kept on the holder because the click listener reads it at click time, not at creation.
        holder.items = items;
        Glide.with(holder.itemView.getContext()).load(items.informationImg).into(holder.imageCover);
        holder.tvTitle.setText(items.informationTitle);
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    class HorizantalTwoLineViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageCover;
        private TextView tvTitle;
        private LinearLayout linearTwoLine;
        private Information items;

        public HorizantalTwoLineViewHolder(View itemView) {
            super(itemView);

            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);

            linearTwoLine = itemView.findViewById(R.id.linear_two_line);

            int windowWidth = UIUtils.getWindowWidth(itemView.getContext());

            // These are the item view's own params, set by inflating with the parent, and the
            // computed width is then applied to the inner linear layout. Example: 1080px window,
            // 70dp = 210px at density 3, so (1080 - 210) / 3 = 290px.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (windowWidth - UIUtils.dip2px(itemView.getContext(), 70)) / 3;

            linearTwoLine.setLayoutParams(layoutParams);

            itemView.setOnClickListener(v -> NavigateUtils.navigate(itemView.getContext(), items));
        }

    }

    /**
     * Clears before adding, so the adapter shows exactly the new list; an empty list leaves it
     * blank.
     */
    public void addList(List<Information> informationList) {
        serviceList.clear();
        serviceList.addAll(informationList);
        notifyDataSetChanged();
    }

}
