/*
 * Adapter for a grid of recently used entries, each shown as an image with its model name. Each
 * bind hands the shared click listener to the holder. RecentlyUsedHolder.convert then installs the
 * whole-item click handler through BaseViewHolder.convert before loading the image and the name.
 * This adapter never sets a parent position, so clicks report whatever the holder stores, which is
 * 0 for a new holder.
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
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;

import java.util.List;

public class DiscoverAdvancedRecentlyUsedAdapter extends RecyclerView.Adapter<BaseViewHolder<DiscoverModelItem>> {

    private final Context context;
    private final List<DiscoverModelItem> dataBeanList;
    private final OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;
    private final int rowNum;

    public DiscoverAdvancedRecentlyUsedAdapter(Context context, List<DiscoverModelItem> dataBeanList, int rowNum, OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
        this.rowNum = rowNum;
    }

    @NonNull
    @Override
    public BaseViewHolder<DiscoverModelItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder uses the style-1 grid item layout; attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new RecentlyUsedHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_grid_style_1, parent, false), rowNum);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The listener is reassigned on every bind because holders are reused across entries and
        // the click handler reads this field at tap time.
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        holder.convert(holder.itemView, position, dataBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return dataBeanList == null ? 0 : dataBeanList.size();
    }

    public static class RecentlyUsedHolder extends BaseViewHolder<DiscoverModelItem> {
        private final Context context;
        private final int rowNum;
        public RecentlyUsedHolder(Context context, @NonNull View itemView, int rowNum) {
            super(itemView);
            this.context = context;
            this.rowNum = rowNum;
        }

        @Override
        public void convert(View itemView, int position, DiscoverModelItem item) {
            super.convert(itemView, position, item);

            ImageView ivMenu = itemView.findViewById(R.id.ivMenu);
            TextView tvMenuName = itemView.findViewById(R.id.tvMenuName);

            TMFontUtil.getInstance().setTextStyle(context, tvMenuName, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_GLOBAL);

            // These images skip the memory cache, so every bind loads from the disk cache or the
            // network. The disk cache keeps both original and transformed copies, and RGB_565
            // decoding halves per-pixel memory for images without alpha.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565);

            // thumbnail(0.3f) first shows a copy at 30 percent of the target size, for example 60
            // by 60 pixels for a 200 by 200 view, until the full image arrives.
            Glide.with(context).load(CommonUtil.transferUrl(item.getImageUrl())).thumbnail(0.3f).apply(requestOptions).into(ivMenu);
            tvMenuName.setText(item.getModelName());
        }

    }

}
