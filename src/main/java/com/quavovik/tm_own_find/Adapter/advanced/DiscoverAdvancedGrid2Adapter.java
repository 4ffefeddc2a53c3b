/*
 * Adapter for a nested grid that shows one section's entries, each as an icon and a label, and
 * passes taps to a shared click listener. The section's own index in the outer list arrives as
 * parentPosition. It is copied onto every holder at bind time together with the listener, so a
 * click reports both the tapped entry and the section it belongs to. GridHolder.convert first
 * calls BaseViewHolder.convert, which installs the whole-item click handler, and then fills in the
 * icon and the text.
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

public class DiscoverAdvancedGrid2Adapter extends RecyclerView.Adapter<BaseViewHolder<AdvancedStyleData.DataBean>> {

    private final Context context;
    private final List<AdvancedStyleData.DataBean> dataBeanList;
    private final OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;
    /**
     * Index of the enclosing section in the outer list; every entry of this grid reports this same
     * value.
     */
    private final int parentPosition;

    public DiscoverAdvancedGrid2Adapter(Context context, List<AdvancedStyleData.DataBean> dataBeanList, int parentPosition, OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.parentPosition = parentPosition;
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }


    @NonNull
    @Override
    public BaseViewHolder<AdvancedStyleData.DataBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        return new GridHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_grid_style_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Both values are stored on the holder and read by the click handler when a tap happens,
        // so rebinding a recycled holder replaces whatever a previous section left there.
        holder.setParentPosition(parentPosition);
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        holder.convert(holder.itemView, position, dataBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return dataBeanList == null ? 0 : dataBeanList.size();
    }

    public static class GridHolder extends BaseViewHolder<AdvancedStyleData.DataBean> {
        private final Context context;

        public GridHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
        }

        @Override
        public void convert(View itemView, int position, AdvancedStyleData.DataBean item) {
            super.convert(itemView, position, item);

            ImageView ivMenu = itemView.findViewById(R.id.ivMenu);
            TextView tvMenuName = itemView.findViewById(R.id.tvMenuName);

            TMFontUtil.getInstance().setTextStyle(context, tvMenuName, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_GLOBAL);
            // "more" marks the entry that shows the built-in "more" icon instead of a remote image
            if (item.getImg_src().equals("more")) {
                ivMenu.setImageResource(R.drawable.find_default_more_advanced);
            } else {
                // Remote icons are cached on disk in both original and transformed form, and
                // decoded as RGB_565, which Glide uses for images without alpha to halve per-pixel
                // memory compared with ARGB_8888.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .format(DecodeFormat.PREFER_RGB_565);
                Glide.with(context).load(CommonUtil.transferUrl(item.getImg_src())).apply(requestOptions).into(ivMenu);
            }
            // Labels carry the two-character sequence backslash-n where a line break is wanted,
            // and each one becomes a real newline, so a label sent as Hot, backslash-n, Deals is
            // shown as Hot and Deals on two lines.
            tvMenuName.setText(item.getText().replace("\\n", "\n"));
        }

    }
}
