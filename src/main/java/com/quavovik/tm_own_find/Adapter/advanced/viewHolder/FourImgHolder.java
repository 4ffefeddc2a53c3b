/*
 * Binds a section laid out as four fixed image slots, filling slot n from the section's n-th
 * entry. All four slots share one set of request options that center-crops and rounds the images.
 * Each filled slot gets its own click handler, which reports its entry and the holder's parent
 * position. Slots two to four that have no entry are made invisible and lose their handler. The
 * holder does not call BaseViewHolder.convert and marks the row as not clickable, so only taps on
 * the images count.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;

import java.util.List;

public class FourImgHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public FourImgHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {
        ImageView ivImage1 = itemView.findViewById(R.id.ivImage1);
        ImageView ivImage2 = itemView.findViewById(R.id.ivImage2);
        ImageView ivImage3 = itemView.findViewById(R.id.ivImage3);
        ImageView ivImage4 = itemView.findViewById(R.id.ivImage4);
        // The click handlers below capture this list and look up their entry by fixed index when a
        // tap happens.
        final List<AdvancedStyleData.DataBean> discoverModelLists = item.getData();
        // Cropping comes before rounding so the rounded corners survive; the radius comes from
        // TMDensity.dipToPx(context, 5f).
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 5f))));

        if (discoverModelLists.size() > 0) {
            String url = CommonUtil.transferUrl(discoverModelLists.get(0).getImg_src());
            // thumbnail(0.3f) first shows a copy at 30 percent of the view's size, for example 45
            // by 45 pixels for a 150 by 150 slot, and then swaps in the full image.
            Glide.with(context).load(url).thumbnail(0.3f).apply(options).into(ivImage1);
            ivImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (getOnDiscoverAdvancedItemClickListener() != null) {
                        getOnDiscoverAdvancedItemClickListener().onItemClick(discoverModelLists.get(0), getParentPosition());
                    }
                }
            });
        }
        // Slot two is shown only when a second entry exists; with three entries, for example,
        // slots one to three are filled and slot four falls to its else branch.
        if (discoverModelLists.size() > 1) {
            ivImage2.setVisibility(View.VISIBLE);
            String url = CommonUtil.transferUrl(discoverModelLists.get(1).getImg_src());
            Glide.with(context).load(url).thumbnail(0.3f).apply(options).into(ivImage2);
            ivImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (getOnDiscoverAdvancedItemClickListener() != null) {
                        getOnDiscoverAdvancedItemClickListener().onItemClick(discoverModelLists.get(1), getParentPosition());
                    }
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the slot's space in the layout. Clearing the listener
            // stops a recycled holder from reporting an entry it no longer shows.
            ivImage2.setVisibility(View.INVISIBLE);
            ivImage2.setOnClickListener(null);
        }
        if (discoverModelLists.size() > 2) {
            ivImage3.setVisibility(View.VISIBLE);
            String url = CommonUtil.transferUrl(discoverModelLists.get(2).getImg_src());
            Glide.with(context).load(url).thumbnail(0.3f).apply(options).into(ivImage3);
            ivImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (getOnDiscoverAdvancedItemClickListener() != null) {
                        getOnDiscoverAdvancedItemClickListener().onItemClick(discoverModelLists.get(2), getParentPosition());
                    }
                }
            });
        } else {
            ivImage3.setVisibility(View.INVISIBLE);
            ivImage3.setOnClickListener(null);
        }
        if (discoverModelLists.size() > 3) {
            ivImage4.setVisibility(View.VISIBLE);
            String url = CommonUtil.transferUrl(discoverModelLists.get(3).getImg_src());
            Glide.with(context).load(url).apply(options).into(ivImage4);
            ivImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (getOnDiscoverAdvancedItemClickListener() != null) {
                        getOnDiscoverAdvancedItemClickListener().onItemClick(discoverModelLists.get(3), getParentPosition());
                    }
                }
            });
        } else {
            ivImage4.setVisibility(View.INVISIBLE);
            ivImage4.setOnClickListener(null);
        }
        itemView.setClickable(false);
    }
}
