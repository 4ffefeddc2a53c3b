/*
 * Builds one full-size, center-cropped image page per service for the banner. The image loads
 * asynchronously through Glide. Tapping a page opens the service through NavigateUtils.
 */
package com.pelnelix.ventures.tm_discover.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravanex.android.banner.Adapter;
import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

/**
 * 发现页轮播：每页一张服务图片，点击打开该服务
 */
public class BannerAdapter extends Adapter<Plates.Service> {

    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup container, @NonNull Plates.Service item, int position) {
        // A new view is built for each call; nothing is reused between pages here.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(container.getContext()).load(item.img).into(imageView);
        // The lambda captures this page's service, so a tap opens the service that was bound to
        // the page.
        imageView.setOnClickListener(v -> NavigateUtils.navigate(v.getContext(), item));
        return imageView;
    }
}
