/*
 * Builds a looping ViewPager carousel from at most the first 10 entries of the section. The page
 * list has a copy of the last used image at the front and a copy of the first image at the end. A
 * second list, padded the same way, holds the data beans, so a page index always points to the
 * matching entry for clicks. When scrolling settles on one of the padded end pages, the pager
 * jumps without animation to the real page it copies, so swiping past either end wraps around.
 * Each page loads its image with a 33dp corner radius and reports taps to the base class's
 * listener with getParentPosition().
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OblateImgHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public OblateImgHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        ViewPager vpOblateImg = itemView.findViewById(R.id.vpOblateImg);

        List<AdvancedStyleData.DataBean> imageDataList = item.getData();
        // With a null or empty list, the pager is left untouched.
        if (imageDataList != null && imageDataList.size() > 0) {

            final List<String> bannerImages = new ArrayList<>();//build后的图片数据
            // Only indices 0 to 9 are taken, so at most 10 real pages are built.
            for (int i = 0; i < imageDataList.size(); i++) {
                if (i < 10) {
                    bannerImages.add(imageDataList.get(i).getImg_src());
                }
            }
            // The first image is appended. The size is then 11 only when 10 or more entries exist,
            // and in that case entry 9 (the last one used) is put in front. Otherwise the true
            // last entry is. Example: entries A, B, C give [C, A, B, C, A]. With 15 entries, the
            // result is [entry 9, entries 0–9, entry 0], which is 12 pages.
            bannerImages.add(imageDataList.get(0).getImg_src());
            if (bannerImages.size() == 11) {
                bannerImages.add(0, imageDataList.get(9).getImg_src());
            } else {
                bannerImages.add(0, imageDataList.get(imageDataList.size() - 1).getImg_src());
            }


            // This bean list is padded exactly like bannerImages, so both lists have the same
            // length and order. A tap on page p then reports tempDiscoverModelItem.get(p).
            final List<AdvancedStyleData.DataBean> tempDiscoverModelItem = new ArrayList<>();//点击取不同的数据时使用
            if (imageDataList.size() <= 10) {
                tempDiscoverModelItem.addAll(imageDataList);
            } else {
                for (int i = 0; i < 10; i++) {
                    tempDiscoverModelItem.add(imageDataList.get(i));
                }
            }
            tempDiscoverModelItem.add(imageDataList.get(0));
            if (tempDiscoverModelItem.size() == 11) {
                tempDiscoverModelItem.add(0, imageDataList.get(9));
            } else {
                tempDiscoverModelItem.add(0, imageDataList.get(imageDataList.size() - 1));
            }

            // An offscreen limit of 11 keeps every page of the largest 12-page list alive, so
            // pages are not rebuilt while the carousel wraps.
            vpOblateImg.setOffscreenPageLimit(11);
            vpOblateImg.setPageMargin(TMDensity.dipToPx(context, 10f));// 设置间距
            vpOblateImg.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return bannerImages.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(@NotNull ViewGroup container, int position) {
                    // A new ImageView and Glide request are made each time a page is created. The
                    // view is added to the container and returned as the page key, which
                    // isViewFromObject compares by identity.
                    RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 33))));
                    ImageView imageView = new ImageView(context);
                    String url = CommonUtil.transferUrl(bannerImages.get(position));
                    Glide.with(context).load(url).apply(options).into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AutoTrackerAgent.onViewClick(v);
                            if (getOnDiscoverAdvancedItemClickListener() != null) {
                                // position is the page index captured when the page was created.
                                // Thanks to the matching padding, it picks the same entry whose
                                // image the page shows.
                                getOnDiscoverAdvancedItemClickListener().onItemClick(tempDiscoverModelItem.get(position), getParentPosition());
                            }
                        }
                    });

                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

            });

            // Starts on index 1, the first real image, without animation, so the front copy is
            // never the opening page.
            vpOblateImg.setCurrentItem(1, false);
            // Listeners from an earlier bind are cleared. Otherwise each rebind would add another
            // wrap-around handler to the same pager.
            vpOblateImg.clearOnPageChangeListeners();
            vpOblateImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Holds the last page reported by onPageSelected and is read once the scroll comes
                // to rest.
                int currentPosition;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The jump waits until scrolling is idle so the swipe animation finishes
                    // first. Example with 3 entries (5 pages): resting on page 0 jumps to page 3,
                    // the real last image, and resting on page 4 jumps to page 1. With one entry,
                    // the list is [A, A, A], and both ends jump to page 1.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (currentPosition == 0) {
                            vpOblateImg.setCurrentItem(bannerImages.size() - 2, false);
                        } else if (currentPosition == bannerImages.size() - 1) {
                            vpOblateImg.setCurrentItem(1, false);
                        }
                    }
                }
            });
        }

        // The row is made non-clickable, so only the page images react to taps.
        itemView.setClickable(false);
    }
}
