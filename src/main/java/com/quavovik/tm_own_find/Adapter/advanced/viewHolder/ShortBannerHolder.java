/*
 * Fills two image slots from the section's data list. The first entry goes into ivImage1 and the
 * second into ivImage2, and any further entries are ignored. Both images share a centre crop, 5dp
 * rounded corners and full disk caching. Each tap is tracked with AutoTrackerAgent, and then the
 * tapped entry and getParentPosition() go to the base class's click listener. ivImage2 is shown
 * only when a second entry exists.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;

import java.util.List;

public class ShortBannerHolder extends BaseViewHolder<AdvancedStyleData>{

    private final Context context;

    public ShortBannerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        ImageView ivImage1 = itemView.findViewById(R.id.ivImage1);

        ImageView ivImage2 = itemView.findViewById(R.id.ivImage2);

            List<AdvancedStyleData.DataBean> discoverModelLists = item.getData();
            // One options object serves both loads, so the two images always get the same crop and
            // corner radius.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 5))));

            // With an empty list, nothing is loaded into ivImage1 and no click handler is attached
            // to it.
            if (discoverModelLists.size() > 0) {
                String url = CommonUtil.transferUrl(discoverModelLists.get(0).getImg_src());
                // Only the first image requests a 30% size thumbnail; the second loads at full
                // size straight away.
                Glide.with(context).load(url)
                        .thumbnail(0.3f)
                        .apply(options).into(ivImage1);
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

            // ivImage2 is made visible only when a second entry exists; otherwise it is hidden
            // and its image and click handler are cleared.
            if (discoverModelLists.size() > 1) {
                // Visibility is set back explicitly, since an earlier bind with one entry may have
                // hidden this view.
                ivImage2.setVisibility(View.VISIBLE);
                String url = CommonUtil.transferUrl(discoverModelLists.get(1).getImg_src());
                Glide.with(context).load(url).apply(options).into(ivImage2);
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
                // Clearing the view also cancels any Glide request still in flight from an earlier
                // bind, so a late image cannot appear on the hidden view.
                Glide.with(context).clear(ivImage2);
                ivImage2.setOnClickListener(null);
                ivImage2.setVisibility(View.GONE);
            }
        // The row is made non-clickable, so only the two images react to taps.
        itemView.setClickable(false);
    }
}
