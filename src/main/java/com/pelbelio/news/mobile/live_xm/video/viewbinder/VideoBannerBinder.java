/*
 * Binds a VideoPlate to a row holding an auto-scrolling Banner. Each bind rebuilds three parallel
 * lists in the holder (image URLs, titles and the items themselves), so a page position maps to
 * the same index in all three. Ad entries contribute their first ad's image, name and tag, and
 * plain entries contribute their video image and title. The click listener looks up the item at
 * the clicked position and opens an external page, the video player or the audio details screen,
 * and the page-change listener records a show event for the selected page. The row's height is
 * fixed once, at first draw, from its width.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.xw.banner.Banner;
import com.xw.banner.TitleData;
import com.xw.banner.Transformer;
import com.xw.banner.listener.OnBannerListener;
import com.xw.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/*********************************************************
 * Tip:           广告滚动位
 *********************************************************/

public class VideoBannerBinder extends ItemViewBinder<VideoPlateResult.VideoPlate, VideoBannerBinder.BannerViewHolder> {


    @NonNull
    @Override
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BannerViewHolder(inflater.inflate(R.layout.item_banner, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull VideoPlateResult.VideoPlate videoPlate) {
        // Kept for the page-change handler, which indexes into its item list.
        holder.plate = videoPlate;
        // The holder is reused across binds, so the lists are emptied first; otherwise pages from
        // an earlier plate would remain.
        holder.imageList.clear();
        holder.titleList.clear();
        holder.itemList.clear();
        for (int i = 0; i < videoPlate.videoItemList.size(); i++) {
            // An ad entry with a null or empty ad list is left out of all three lists, so there
            // can be fewer pages than plate items; e.g. items [ad with no ads, video] give one
            // page, for the video.
            if (videoPlate.videoItemList.get(i).getIs_adv() == 1) {
                if (videoPlate.videoItemList.get(i).getAdRespList() != null && !videoPlate.videoItemList.get(i).getAdRespList().isEmpty()) {
                    VideoAdResp resp = videoPlate.videoItemList.get(i).getAdRespList().get(0);
                    holder.imageList.add(resp.getResource_url());
                    holder.titleList.add(new TitleData(resp.getName(), 1, resp.getTag()));
                    holder.itemList.add(videoPlate.videoItemList.get(i));
                }
            } else {
                holder.imageList.add(videoPlate.videoItemList.get(i).getVideo_img());
                holder.titleList.add(new TitleData(videoPlate.videoItemList.get(i).getVideo_title()));
                holder.itemList.add(videoPlate.videoItemList.get(i));
            }
            // A show event is tracked for every plate item, including ad entries that were left
            // out.
            VideoUtils.trackShow(videoPlate.videoItemList.get(i).getVideo_id(), "视频");
        }

        //设置图片集合
        holder.mBanner.setImages(holder.imageList);
        //设置标题集合（当banner样式有显示title时）
        holder.mBanner.setBannerTitles(holder.titleList);
        //banner设置方法全部调用完毕时最后调用
        holder.mBanner.start();
    }

    /**
     * Non-static because it creates the binder's inner GlideImageLoader.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        VideoPlateResult.VideoPlate plate;
        /**
         * Image sources handed to the banner, index-aligned with titleList and itemList.
         */
        List<String> imageList = new ArrayList<>();
        List<TitleData> titleList = new ArrayList<>();
        // The items shown as banner pages, in banner order.
        List<VideoItem> itemList = new ArrayList<>();
        Banner mBanner;
        /**
         * Container whose height is set from its width on first draw.
         */
        LinearLayout linear_banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            mBanner = itemView.findViewById(R.id.banner);
            linear_banner = itemView.findViewById(R.id.linear_banner);
            final ViewTreeObserver observer = linear_banner.getViewTreeObserver();
            // One-shot: the listener removes itself on the first pre-draw, when the width is
            // known, and sets the height to width / 1.77, e.g. a width of 1080 gives 610 after the
            // int cast.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    linear_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams layoutParams = linear_banner.getLayoutParams();
                    layoutParams.height = (int) (linear_banner.getWidth() / 1.77);
                    linear_banner.setLayoutParams(layoutParams);
                    if (observer.isAlive()) {
                        observer.removeOnDrawListener(this::onPreDraw);
                    }
                    return true;
                }
            });
            //设置banner样式
            mBanner.setBannerStyle(5);
            //设置图片加载器
            mBanner.setImageLoader(new GlideImageLoader());
            //设置banner动画效果
            mBanner.setBannerAnimation(Transformer.Default);
            //设置轮播时间
            mBanner.setDelayTime(2000);
            //设置指示器位置（当banner模式中有指示器时）
            mBanner.setIndicatorGravity(7);

            // The position indexes itemList, the same list the images were built from, so the
            // clicked page matches its item; ads enter itemList only with a non-empty ad list, so
            // get(0) finds an element.
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    VideoItem detail = itemList.get(position);
                    Context context = itemView.getContext();
                    if (detail.getIs_adv() == 1) {
                        VideoAdResp resp = detail.getAdRespList().get(0);
                        Intent intent = new Intent(context, ExternalH5Activity.class);
                        intent.putExtra("h5_url", resp.getExternal_url());
                        context.startActivity(intent);
                    } else if (detail.getType() == 1) {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("detail", detail);
                        intent.putExtra("video_id", detail.getVideo_id());
                        context.startActivity(intent);
                    } else if (detail.getType() == 2) {
                        Intent intent = new Intent(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", detail);
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id", detail.getVideo_id());
                        context.startActivity(intent);
                    }
                }
            });
            mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Checks for an unbound holder, an empty list and a position past the end of
                    // the list before tracking.
                    if (plate != null && plate.videoItemList.size() > 0 && position < plate.videoItemList.size()) {
                        VideoUtils.trackShow(plate.videoItemList.get(position).getVideo_id(), "视频");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Lets the Banner load each page's image with Glide; path is whatever entry was put in
     * imageList.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path)
                    .into(imageView);
        }
    }
}
