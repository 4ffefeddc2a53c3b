/*
 * Binds a Plates.Plate to a cycling banner whose side pages peek in and shrink, with the current
 * page's title shown in a TextView outside the banner. The holder sets up sizing, paging and a
 * BannerAdapter once. A page-change listener rewrites the title from the plate stored in the
 * holder. onBindViewHolder stores that plate, refreshes the adapter only when needUpdate allows,
 * and writes the first page's title itself.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class BannerOutTitleBinder extends ItemViewBinder<Plates.Plate, BannerOutTitleBinder.OutTitleBannerViewHoder> {
    @NonNull
    @Override
    protected OutTitleBannerViewHoder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.tm_qing_news_banner_out_title, viewGroup, false);
        return new OutTitleBannerViewHoder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull OutTitleBannerViewHoder outTitleBannerViewHoder, @NonNull Plates.Plate item) {
        if (outTitleBannerViewHoder.adapter.needUpdate(item.serviceLists)) {
            // Stored so the listener registered in the constructor reads this plate's list on
            // later selections.
            outTitleBannerViewHoder.item = item;
            outTitleBannerViewHoder.adapter.setData(item.serviceLists);
            outTitleBannerViewHoder.adapter.notifyDataSetChanged();
            outTitleBannerViewHoder.banner.autoPay();
            // Page 0's title is set here because the listener only runs on a selection. Here an ad
            // shows its first advert's plain name, while the listener formats ads through
            // getAdTitle with the advert's tag.
            if (item.serviceLists.size() > 0) {
                if (item.serviceLists.get(0).isAdv == 1 && item.serviceLists.get(0).advertisResps != null) {
                    outTitleBannerViewHoder.tvTitle.setText(item.serviceLists.get(0).advertisResps.get(0).getName());
                } else {
                    outTitleBannerViewHoder.tvTitle.setText(item.serviceLists.get(0).informationTitle);
                }

            }
        }
    }

    class OutTitleBannerViewHoder extends RecyclerView.ViewHolder {
        Banner banner;
        TextView tvTitle;
        Plates.Plate item;
        private BannerAdapter adapter;

        public OutTitleBannerViewHoder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_out_title);
            tvTitle = itemView.findViewById(R.id.banner_title);
            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // Fixed 1.77:1 ratio: a 1080 px window gives 610 px, kept for the holder's lifetime.
            layoutParams.height = (int) (width / 1.77);
            banner.setLayoutParams(layoutParams);

            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(8);

            // With clipping off, the 16dp side padding and 8dp page margin leave room for
            // neighbouring pages at the edges. The offscreen limit of 10 keeps those pages
            // attached so the transformer can scale them.
            banner.setOffscreenPageLimit(10);
            banner.setClipToPadding(false);
            banner.setPadding(CommonUtils.dip2px(itemView.getContext(), 16), 0, CommonUtils.dip2px(itemView.getContext(), 16), 0);
            banner.setPageMargin(CommonUtils.dip2px(itemView.getContext(), 8));
            banner.setPageTransformer(true, new ScalePageTransformer());

            adapter = new BannerAdapter(itemView.getContext(), 2, false);
            banner.setAdapter(adapter);
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (item.serviceLists.get(position).isAdv == 1 && item.serviceLists.get(position).advertisResps != null) {
                        AdvertisResp advertisResp = item.serviceLists.get(position).advertisResps.get(0);
                        // Ad pages take their title from the adapter's getAdTitle, built from the
                        // advert's name and tag, rather than from the bare name.
                        tvTitle.setText(adapter.getAdTitle(tvTitle.getContext(), advertisResp.getName(), advertisResp.getTag()));
                    } else {
                        tvTitle.setText(item.serviceLists.get(position).informationTitle);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    /**
     * Shrinks pages vertically, by at most 10%, as they move off centre; pages beyond ±1.2 keep
     * the scale they last had.
     */
    private static class ScalePageTransformer implements ViewPager.PageTransformer {

        private float MIN_SCALE = 0.9f;

        @Override
        public void transformPage(@NonNull View view, float position) {

            if (position < -1.2 || position > 1.2) {
                ;
            } else {
                // Both branches reduce to 1 − |position| / 4.8. With a 500 px height, vertMargin
                // is about 50, and at position 0.24 hMargin is 2.5, giving a scale of 0.95. The
                // zero check covers a page that has not been measured yet, where dividing by
                // vertMargin would be 0/0.
                float h = view.getHeight();
                float dimensionRatio = 4.8f;
                float vertMargin = h * (1 - MIN_SCALE);
                float hMargin = vertMargin * (1.0f * Math.abs(position) / dimensionRatio);
                float scaleFactor = vertMargin == 0 ? 1 - Math.abs(position) / dimensionRatio : 1 - hMargin / vertMargin;

                // Clamped at 0.9, which is reached at |position| 0.48; pages farther out stay at
                // 0.9.
                scaleFactor = Math.max(scaleFactor, MIN_SCALE);
                view.setScaleY(scaleFactor);

            }
        }
    }
}
