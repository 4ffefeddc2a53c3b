/*
 * Shows a vertical list of big-image items, each a rounded, center-cropped picture loaded with
 * Glide over a caption. onCreateViewHolder builds a BigImgHolder that stores the item count at
 * that moment. onBindViewHolder passes the listener and the item to convert. convert sizes the row
 * from the screen width and sets its bottom margin, then loads the image and sets the text. Every
 * holder shares the adapter's context and listener.
 */
package com.quavovik.tm_own_find.Adapter.advanced;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BaseViewHolder;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;

import java.util.List;

public class DiscoverAdvancedBigImgAdapter extends RecyclerView.Adapter<BaseViewHolder<AdvancedStyleData.DataBean>> {
    private final List<AdvancedStyleData.DataBean> dataBeanList;
    private final Context context;
    private final OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;

    public DiscoverAdvancedBigImgAdapter(Context context, List<AdvancedStyleData.DataBean> dataBeanList,
                                         OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder<AdvancedStyleData.DataBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemCount is read when the holder is created, so each holder keeps the list size of
        // that moment for its last-item test.
        return new BigImgHolder(context, LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_advanced_big_img_style, parent, false), getItemCount());
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        holder.convert(holder.itemView, position, dataBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return null == dataBeanList ? 0 : dataBeanList.size();
    }

    public static class BigImgHolder extends BaseViewHolder<AdvancedStyleData.DataBean> {
        private final Context context;
        private final int itemCount;
        /**
         * Bottom margin from the inflated layout, saved before convert overwrites the same
         * LayoutParams object, so the last item gets the original value back even on a recycled
         * view.
         */
        private final int bottomMargin;

        public BigImgHolder(Context context, View view, int itemCount) {
            super(view);
            this.context = context;
            this.itemCount = itemCount;
            this.bottomMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
        }

        @Override
        public void convert(View itemView, int position, AdvancedStyleData.DataBean advancedStyleData) {
            super.convert(itemView, position, advancedStyleData);
            int screenWidth = TMAndroid.getDisplayMetrics(context).widthPixels;

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Height is half the screen width after removing 21dp on each side. On a 1080px-wide
            // screen where 21dp is 63px, this gives (1080 - 126) / 2 = 477px.
            layoutParams.height = (screenWidth - CommonUtil.dip2px(context, 21) * 2) / 2;
            // Every item except the last gets 10dp of space below it; the last keeps the layout's.
            if (position != itemCount - 1) {
                layoutParams.bottomMargin = CommonUtil.dip2px(context, 10);
            } else {
                layoutParams.bottomMargin = bottomMargin;
            }
            // Assigning the params again makes the view request a new layout with the changed
            // height and margin.
            itemView.setLayoutParams(layoutParams);

            ImageView ivBanner = itemView.findViewById(R.id.ivBanner);
            TextView tvBanner = itemView.findViewById(R.id.tvBanner);

            TMFontUtil.getInstance().setTextStyle(context, tvBanner, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_MEDIUM);

            // Images are decoded as RGB_565, which uses two bytes per pixel instead of four, and
            // both source and result are cached on disk. They are cropped to the view before 5dp
            // corners are rounded, so the corners fall on the visible edge.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(TMDensity.dipToPx(context, 5))));
            Glide.with(context).load(CommonUtil.transferUrl(advancedStyleData.getImg_src()))
                    .thumbnail(0.3f)
                    .apply(requestOptions)
                    .into(ivBanner);

            tvBanner.setText(advancedStyleData.getText());
        }
    }
}
