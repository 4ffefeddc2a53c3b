/*
 * Binds "jgg" grid service cells as single images. Each holder sizes itself to a third of the
 * window width minus 30dp, at a 1.77 aspect ratio, and navigates to the service currently bound
 * when its image is tapped.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.config.ServerConfig;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class NineImageBinder extends ItemViewBinder<Plates.Service, NineImageBinder.NineViewHolder> {


    @NonNull
    @Override
    protected NineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_item_nine_image, parent, false);
        return new NineViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull NineViewHolder holder, @NonNull Plates.Service item) {
        // The click listener set in the holder reads this field, so a recycled holder navigates to
        // the item bound most recently rather than the one it was created for.
        holder.service = item;

        String url;
        // Any image string containing "http" anywhere is used as is, and everything else is
        // treated as a path appended to `VERSION_URL`; a null `img` throws here.
        if (item.img.contains("http")) {
            url = item.img;
        } else {
            url = ServerConfig.VERSION_URL + item.img;
        }

        Glide.with(holder.itemView.getContext()).load(url).into(holder.imageIcon);
    }

    /**
     * 九宫格图片
     */
    class NineViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;
        private LinearLayout linear_image;
        private Plates.Service service;

        public NineViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.image_icon);
            linear_image = itemView.findViewById(R.id.linear_image);
            int width = CommonUtils.getWindowWidth(itemView.getContext());

            // The item view has layout params because it was inflated with its parent; that params
            // object is resized and set on `linear_image`.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // For example, a 1080px window at density 3 gives 30dp as 90px, so the width is (1080
            // - 90) / 3 = 330 and the height is 330 / 1.77, truncated to 186.
            layoutParams.width = (width - CommonUtils.dip2px(itemView.getContext(), 30)) / 3;

            layoutParams.height = (int) (layoutParams.width / 1.77);
            linear_image.setLayoutParams(layoutParams);
            imageIcon.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), service);
            });
        }
    }

}
