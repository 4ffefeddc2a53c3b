/*
 * Fills the inner grid of a grid1 row, turning each DataBean into an icon above a label. The outer
 * row's position and row count are given at construction. onBindViewHolder tags every holder with
 * that outer position, passes the listener and calls convert. convert either shows a bundled
 * "more" icon or loads the image URL with Glide, then sets the label.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BaseViewHolder;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;

import java.util.List;

public class DiscoverAdvancedGrid1Adapter extends RecyclerView.Adapter<BaseViewHolder<AdvancedStyleData.DataBean>> {
    private final List<AdvancedStyleData.DataBean> dataBeanList;
    private final Context context;
    /**
     * Position of the enclosing row in the outer list, shared by every cell in this grid.
     */
    private final int parentPosition;
    private final int rowNum;
    private final OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;

    public DiscoverAdvancedGrid1Adapter(Context context, List<AdvancedStyleData.DataBean> dataBeanList, int parentPosition, int rowNum, OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.parentPosition = parentPosition;
        this.rowNum = rowNum;
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder<AdvancedStyleData.DataBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridHolder(context, LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_advanced_grid_style_1, parent, false), rowNum);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Each cell reports the outer row's position here, while the cell's own index still
        // reaches convert as position.
        holder.setParentPosition(parentPosition);
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        holder.convert(holder.itemView, position, dataBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return null == dataBeanList ? 0 : dataBeanList.size();
    }

    public static class GridHolder extends BaseViewHolder<AdvancedStyleData.DataBean> {
        private final Context context;
        private final int rowNum;

        public GridHolder(Context context, View view, int rowNum) {
            super(view);
            this.context = context;
            this.rowNum = rowNum;
        }

        @Override
        public void convert(View itemView, int position, AdvancedStyleData.DataBean advancedStyleData) {
            super.convert(itemView, position, advancedStyleData);
            ImageView ivMenu = itemView.findViewById(R.id.ivMenu);
            TextView tvMenuName = itemView.findViewById(R.id.tvMenuName);

            TMFontUtil.getInstance().setTextStyle(context, tvMenuName, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_GLOBAL);

            // The literal img_src "more" marks the overflow cell, which shows a local drawable and
            // skips Glide entirely.
            if (advancedStyleData.getImg_src().equals("more")) {
                ivMenu.setImageResource(R.drawable.find_default_more_advanced);
            } else {
                // Real image URLs go through CommonUtil.transferUrl. They load without a thumbnail
                // or transformation, decoded as RGB_565 and cached on disk.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .format(DecodeFormat.PREFER_RGB_565);
                Glide.with(context).load(CommonUtil.transferUrl(advancedStyleData.getImg_src())).apply(requestOptions).into(ivMenu);
            }
            // Label text carries line breaks as the two characters backslash and n. Replacing them
            // means a label sent as Hot, backslash, n, Deals shows Hot and Deals on two lines.
            tvMenuName.setText(advancedStyleData.getText().replace("\\n", "\n"));
        }
    }
}
