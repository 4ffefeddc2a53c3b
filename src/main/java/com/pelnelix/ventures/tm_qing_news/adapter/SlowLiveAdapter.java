/*
 * Shows live items as cards with a cover and a title, each card one third of the usable window
 * width, and reports taps through OnSelectLiveListener. addList replaces the backing list and
 * redraws every row. onBindViewHolder reads each Information's moduleInfo, loads the cover with
 * Glide, sets the title, and picks a bordered or filled overlay depending on isPlaying. The holder
 * fixes card widths once, when it is created, and forwards clicks with its adapter position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class SlowLiveAdapter extends RecyclerView.Adapter<SlowLiveAdapter.SlowListViewHolder> {

    /**
     * The adapter owns this list and addList copies the elements into it, so later changes to the
     * caller's list show up only after addList is called again.
     */
    private List<Information> liveModuleInfos = new ArrayList<>();
    private SlowLiveAdapter.OnSelectLiveListener onSelectLiveListener;

    @NonNull
    @Override
    public SlowListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlowListViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_slow_live_list_layout,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlowListViewHolder holder, int position) {
        Information itemVideoData = liveModuleInfos.get(position);
        LiveModuleInfo liveModuleInfo = itemVideoData.moduleInfo;
        // Items without moduleInfo get no binding, so a reused holder keeps the cover, title and
        // overlay it showed before.
        if (liveModuleInfo != null) {
            Glide.with(holder.itemView).load(liveModuleInfo.liveCover).into(holder.imageCover);
            holder.mTvTitleLive.setText(liveModuleInfo.name);
            // The playing item gets a 2 dp theme-colored stroke and a highlighted title, and the
            // others get a plain fill and the default title color. Each bind builds a new
            // drawable, so holders never share one.
            if (liveModuleInfo.isPlaying) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke(CommonUtils.dip2px(holder.itemView.getContext(), 2), ServerConfig.getThemeColor(holder.itemView.getContext()));
                holder.viewCoverFloor.setBackground(gradientDrawable);
                holder.mTvTitleLive.setTextColor(Color.parseColor("#1983EE"));
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#80000000"));
                holder.viewCoverFloor.setBackground(gradientDrawable);
                holder.mTvTitleLive.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return liveModuleInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only at the same
        // position.
        return position;
    }

    /**
     * Replaces the contents rather than appending to them. serviceLists must be non-null, because
     * addAll throws on null after clear has already emptied the list.
     */
    public void addList(List<Information> serviceLists) {
        liveModuleInfos.clear();
        liveModuleInfos.addAll(serviceLists);
        notifyDataSetChanged();
    }

    public void setOnSelectLiveListener(OnSelectLiveListener onSelectLiveListener) {
        this.onSelectLiveListener = onSelectLiveListener;
    }

    public interface OnSelectLiveListener {
        void onSelected(int postion);
    }

    class SlowListViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageCover;
        private View viewCoverFloor;
        private TextView mTvTitleLive;
        private ConstraintLayout frameLayout;

        public SlowListViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            viewCoverFloor = itemView.findViewById(R.id.view_cover_floor);
            mTvTitleLive = itemView.findViewById(R.id.tv_title_live);
            frameLayout = itemView.findViewById(R.id.frameLayout);
            // The usable width is the window width minus 24 passed through dip2px, and both the
            // card frame and the overlay get a third of it. Example: a 1080 px window with a 72 px
            // margin gives (1080 - 72) / 3 = 336 px.
            int mWindowWidth = UIUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(), 24);
            ViewGroup.LayoutParams params2 = frameLayout.getLayoutParams();
            params2.width = mWindowWidth / 3;
            frameLayout.setLayoutParams(params2);
            ViewGroup.LayoutParams params = viewCoverFloor.getLayoutParams();
            params.width = mWindowWidth / 3;
            viewCoverFloor.setLayoutParams(params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or rebound, so the listener may receive -1.
                    if (onSelectLiveListener != null)
                        onSelectLiveListener.onSelected(getAdapterPosition());
                }
            });
        }
    }
}
