/*
 * Binds a VideoItem carrying ad data to a large image-ad row. Only the first ad in the item's list
 * supplies the title, brand, image and optional tag, and the image's aspect ratio comes from the
 * item's defineNum. The holder keeps that ad, so a click on the row opens its external URL in
 * ExternalH5Activity.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;

import me.drakeet.multitype.ItemViewBinder;

/*********************************************************
 * Tip:           图片类型的大广告位
 *********************************************************/

public class VideoAdBigBinder extends ItemViewBinder<VideoItem, VideoAdBigBinder.AdBingViewHolder> {

    /**
     * Placeholder and error use the same default background, so the image area shows it both while
     * loading and after a failed load.
     */
    private final RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.biz_live_xm_ad_flipper_default_bg)
            .error(R.drawable.biz_live_xm_ad_flipper_default_bg);

    @NonNull
    @Override
    protected AdBingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AdBingViewHolder(inflater.inflate(R.layout.item_biz_live_xm_advertis_big, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AdBingViewHolder holder, @NonNull VideoItem videoItem) {
        // With a null or empty ad list nothing in this block runs, and the holder's views and
        // adResp stay as they were.
        if (videoItem.getAdRespList() != null && !videoItem.getAdRespList().isEmpty()){
            holder.adResp = videoItem.getAdRespList().get(0);
            holder.tvTitle.setText(videoItem.getAdRespList().get(0).getName());
            holder.tvBrand.setText(videoItem.getAdRespList().get(0).getBrand_name());
            // The ratio from VideoUtils.getWidthHeight is set before the image loads, so the view
            // sizes itself to that ratio.
            holder.newsThumbnail.setRatioRequest(VideoUtils.getWidthHeight(videoItem.defineNum));
            Glide.with(holder.itemView.getContext()).load(videoItem.getAdRespList().get(0).getResource_url()).apply(options).into(holder.newsThumbnail);
            // TextUtils.isEmpty treats null and "" alike, so the tag label is hidden in both
            // cases.
            if (!TextUtils.isEmpty(videoItem.getAdRespList().get(0).getTag())){
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(videoItem.getAdRespList().get(0).getTag());
            }else {
                holder.tvType.setVisibility(View.GONE);
            }

        }
    }

    static class AdBingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private XRatioImageView newsThumbnail;
        private TextView tvBrand;
        private TextView tvType;
        /**
         * Set on bind; it stays null until a row with ads has been bound, and the click handler
         * checks for that.
         */
        VideoAdResp adResp;

        public AdBingViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvBrand = itemView.findViewById(R.id.tv_brand);
            tvType = itemView.findViewById(R.id.tv_type);

            // The listener is created once per holder and reads adResp at click time, so it
            // follows rebinding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adResp == null) {
                        return;
                    }
                    Intent intent = new Intent(itemView.getContext(),ExternalH5Activity.class);
                    intent.putExtra("h5_url",adResp.getExternal_url());
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
