/*
 * Binds a section that shows an optional text or image title above a vertical nested list of
 * large-image entries. On each bind, the entries and the holder's current click listener are
 * handed to a new DiscoverAdvancedBigImgAdapter, so the listener must be set on the holder before
 * convert runs.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedBigImgAdapter;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;

public class BigImgHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public BigImgHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {
        TextView tvTypeName = itemView.findViewById(R.id.tvTypeName);
        ImageView ivTypeName = itemView.findViewById(R.id.ivTypeName);
        RecyclerView rvGridChild = itemView.findViewById(R.id.rvGridChild);

        // title type 1 shows a text title, type 2 an image title
        tvTypeName.setVisibility(View.GONE);
        ivTypeName.setVisibility(View.GONE);
        // Both title views start hidden so a recycled holder keeps no old title; any other
        // title_type leaves both hidden.
        if (item.getTitle_type() == 1) {
            tvTypeName.setVisibility(View.VISIBLE);
            tvTypeName.setText(item.getTitle_text());
            TMFontUtil.getInstance().setTextStyle(context, tvTypeName, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_BOLD);
        } else if (item.getTitle_type() == 2) {
            ivTypeName.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getTitle_img()).into(ivTypeName);
        }
        // The listener is read now and handed over, so later calls to
        // setOnDiscoverAdvancedItemClickListener on this holder do not reach this adapter; no
        // parent position is passed along.
        DiscoverAdvancedBigImgAdapter discoverAdvancedBigImgAdapter = new DiscoverAdvancedBigImgAdapter(context, item.getData(), getOnDiscoverAdvancedItemClickListener());
        rvGridChild.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, scroll gestures go to the outer list rather than to this
        // inner one.
        rvGridChild.setNestedScrollingEnabled(false);
        rvGridChild.setAdapter(discoverAdvancedBigImgAdapter);
    }
}
