/*
 * Shows the first entry of the section's data as one banner image with a centre crop and 5dp
 * rounded corners. Tapping the image records the click with AutoTrackerAgent and then passes that
 * entry and getParentPosition() to the base class's click listener. Any later entries are ignored.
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

public class LongBannerHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public LongBannerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        ImageView ivImage1 = itemView.findViewById(R.id.ivImage1);//长banner
        List<AdvancedStyleData.DataBean> discoverModelLists = item.getData();
        // Disk caching is set to ALL, and the crop is applied before the rounded corners, so
        // corners are cut from the cropped image.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 5))));

        // With an empty list, nothing is loaded and no click handler is attached.
        if (discoverModelLists.size() > 0) {
            String url = CommonUtil.transferUrl(discoverModelLists.get(0).getImg_src());
            // The thumbnail request loads a copy at 30% size first, which shows until the full
            // image arrives.
            Glide.with(context).load(url)
                    .thumbnail(0.3f)
                    .apply(options).into(ivImage1);
            ivImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // The listener is looked up when the tap happens, not when the view is bound.
                    // A null listener makes the tap do nothing beyond tracking.
                    if (getOnDiscoverAdvancedItemClickListener() != null) {
                        getOnDiscoverAdvancedItemClickListener().onItemClick(discoverModelLists.get(0), getParentPosition());
                    }
                }
            });
        }

        // The row itself is made non-clickable, so only the image reacts to taps.
        itemView.setClickable(false);
    }
}
