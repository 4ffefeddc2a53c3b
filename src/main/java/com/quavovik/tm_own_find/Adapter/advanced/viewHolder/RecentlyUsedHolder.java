/*
 * Shows an optional text or image title above a grid of the section's history list, not its data
 * list, using row_num columns. Unlike the other grid sections, the list is passed through whole,
 * with no cap and no "more" entry. The text title also keeps its default font style. The column
 * count, spacing and base class's click listener all go to DiscoverAdvancedRecentlyUsedAdapter.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedRecentlyUsedAdapter;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.utils.GridSpacingItemDecoration;

/**
 * 最近使用
*/
public class RecentlyUsedHolder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public RecentlyUsedHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        TextView tvTypeName = itemView.findViewById(R.id.tvTypeName);
        ImageView ivTypeName = itemView.findViewById(R.id.ivTypeName);
        RecyclerView rvGridChild = itemView.findViewById(R.id.rvGridChild);//grid
        // Both title views are hidden first so a recycled view drops its old title. A title_type
        // other than 1 or 2 shows neither.
        tvTypeName.setVisibility(View.GONE);
        ivTypeName.setVisibility(View.GONE);

        //标题处理
        if (item.getTitle_type() == 1){
            //文字标题
            tvTypeName.setVisibility(View.VISIBLE);
            tvTypeName.setText(item.getTitle_text());
        } else if (item.getTitle_type() == 2){
            ivTypeName.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getTitle_img()).into(ivTypeName);
        }


        //最近使用
         DiscoverAdvancedRecentlyUsedAdapter advancedRecentlyUsedAdapter = new DiscoverAdvancedRecentlyUsedAdapter(context, item.getHistory_list(), item.getRow_num(), this.getOnDiscoverAdvancedItemClickListener());
         // The layout manager is given the same row_num as the adapter, so both agree on the
         // number of columns.
         rvGridChild.setLayoutManager(new GridLayoutManager(context, item.getRow_num()));
         // Only the first decoration is removed, and at most one is added below. This keeps
         // rebinding from piling up spacing.
         if (rvGridChild.getItemDecorationCount() > 0){
                rvGridChild.removeItemDecorationAt(0);
            }

            // Spacing in dp depends on the column count: 6 columns give 5, 5 give 8, and any other
            // count gives 10. It is converted to pixels when the decoration is built.
            int spacing = 10;
            if (item.getRow_num() == 6){
                spacing = 5;
            } else if (item.getRow_num() == 5){
                spacing = 8;
            }

         rvGridChild.addItemDecoration(new GridSpacingItemDecoration(item.getRow_num(), CommonUtil.dip2px(context, spacing), false,false));

         // Nested scrolling is off so the grid moves with its parent list instead of on its own.
         rvGridChild.setNestedScrollingEnabled(false);
         rvGridChild.setAdapter(advancedRecentlyUsedAdapter);
    }
}
