/*
 * Binds one banner section. The section's entries are filtered by status and handed to an XBanner
 * carousel, and each page is drawn with a rounded image and a caption. The XBannerAdapter callback
 * runs per page and closes over the section item, so the section's banner_show flag decides for
 * every page whether the caption bar and its background are visible. Taps on a page report that
 * page's entry and the holder's parent position to the shared listener. The holder does not call
 * BaseViewHolder.convert, so the row gets no whole-item click handler.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.stx.xhb.xbanner.XBanner;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;

import java.util.ArrayList;
import java.util.List;

public class BannerHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public BannerHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {
        XBanner xBannerDiscover = itemView.findViewById(R.id.xBannerDiscover);
        // only banners with status 1 are shown
        List<AdvancedStyleData.DataBean> bannerDataList = new ArrayList<>();
        // A null data list leaves the filtered list empty instead of failing; entries with
        // statuses 1, 0, 1 yield a list of two.
        if (item.getData() != null) {
            for (AdvancedStyleData.DataBean banner : item.getData()) {
                if (banner.getBanner_status() == 1) {
                    bannerDataList.add(banner);
                }
            }
        }
        xBannerDiscover.setAutoPlayAble(true);
        xBannerDiscover.setIsClipChildrenMode(false);
        xBannerDiscover.setBannerData(item.getData());
        // The filtered list supplies the pages, and each page is inflated from
        // item_advanced_banner.
        xBannerDiscover.setBannerData(R.layout.item_advanced_banner,bannerDataList);
        xBannerDiscover.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                AdvancedStyleData.DataBean bannerModel = (AdvancedStyleData.DataBean) model;
                ImageView ivBanner = view.findViewById(R.id.ivBanner);
                TextView tvBanner = view.findViewById(R.id.tvBanner);
                LinearLayout llBannerTitle = view.findViewById(R.id.llBannerTitle);
                ImageView ivBannerTitleBg = view.findViewById(R.id.ivBannerTitleBg);
                // banner_show is read from the section, not from the page, so all pages of one
                // carousel show or hide their caption together; any value other than 1 hides it.
                if (item.getBanner_show() == 1) {
                    llBannerTitle.setVisibility(View.VISIBLE);
                    ivBannerTitleBg.setVisibility(View.VISIBLE);
                } else {
                    llBannerTitle.setVisibility(View.GONE);
                    ivBannerTitleBg.setVisibility(View.GONE);
                }
                // Pages are center-cropped first and then rounded, with a radius from
                // TMDensity.dipToPx(context, 5f); rounding before cropping would let the crop cut
                // the rounded corners away.
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 5f))));

                Glide.with(context).load(bannerModel.getImg_src()).apply(requestOptions).into(ivBanner);
                tvBanner.setText(bannerModel.getText());
                TMFontUtil.getInstance().setTextStyle(context, tvBanner, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_BOLD);
                // The handler reads the listener and the parent position at tap time, so values
                // set on the holder after this bind still apply.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        if (getOnDiscoverAdvancedItemClickListener() != null) {
                            getOnDiscoverAdvancedItemClickListener().onItemClick(bannerModel, getParentPosition());
                        }
                    }
                });
            }
        });
        // The row itself is not clickable, so taps are handled only by the banner pages.
        itemView.setClickable(false);
    }

}
