/*
 * Turns one section into an optional title (text or image) above a nested grid of entries that has
 * row_num columns. The section's data list is copied into a new list. When the holder is not in
 * its expanded state and the section has more entries than max_row_num × row_num cells, the copy
 * is cut short and a synthetic "more" entry fills the last cell. The list, position, column count
 * and the base class's click listener go to DiscoverAdvancedGrid1Adapter. Item spacing depends on
 * the column count.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedGrid1Adapter;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.utils.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class Grid1Holder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;
    /**
     * Fixed at construction. When true, the full data list is always shown and no "more" entry is
     * added.
     */
    private final boolean isMore;

    public Grid1Holder(Context context, View itemView,boolean isMore) {
        super(itemView);
        this.context = context;
        this.isMore = isMore;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {
        TextView tvTypeName = itemView.findViewById(R.id.tvTypeName);
        ImageView ivTypeName = itemView.findViewById(R.id.ivTypeName);
        RecyclerView rvGridChild = itemView.findViewById(R.id.rvGridChild);

        // Both title views are hidden first, so a recycled view does not keep an earlier title. A
        // title_type other than 1 or 2 leaves both hidden.
        tvTypeName.setVisibility(View.GONE);
        ivTypeName.setVisibility(View.GONE);
        //标题处理
        if (item.getTitle_type() == 1){
            //文字标题
            tvTypeName.setVisibility(View.VISIBLE);
            tvTypeName.setText(item.getTitle_text());

            TMFontUtil.getInstance().setTextStyle(context,tvTypeName, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_BOLD);
        } else if (item.getTitle_type() == 2){
            ivTypeName.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getTitle_img()).into(ivTypeName);
        }

        List<AdvancedStyleData.DataBean> dataBeanList = new ArrayList<>();
        // Truncation needs a positive max_row_num and more entries than the grid holds. Example:
        // max_row_num 2, row_num 4 gives 8 cells. With 10 entries, subList(0, 7) keeps entries 0
        // to 6, and the "more" entry becomes the 8th cell.
        if (item.getData() != null && item.getMax_row_num() > 0 && item.getData().size() > item.getMax_row_num() * item.getRow_num() && !isMore) {
            //当前图片数量大于展示的最大设置数量 并且当前不扩展状态
            dataBeanList.addAll(item.getData().subList(0, item.getMax_row_num() * item.getRow_num() - 1));

            // The placeholder is built fresh on each bind and is added only to the local copy,
            // never to item.getData().
            AdvancedStyleData.DataBean moreDataBean = new AdvancedStyleData.DataBean();
            moreDataBean.setText("更多");
            moreDataBean.setComponent_id("more");
            moreDataBean.setImg_src("more");
            dataBeanList.add(moreDataBean);
        } else if (item.getData() != null) {
            dataBeanList.addAll(item.getData());
        }

        DiscoverAdvancedGrid1Adapter discoverAdvancedGrid1Adapter = new DiscoverAdvancedGrid1Adapter(context, dataBeanList, position, item.getRow_num(), this.getOnDiscoverAdvancedItemClickListener());
        rvGridChild.setLayoutManager(new GridLayoutManager(context, item.getRow_num()));

            // Any earlier decoration is removed before one is added. Rebinding a recycled view
            // would otherwise stack a new spacing on top of the old one.
            if (rvGridChild.getItemDecorationCount() > 0){
                rvGridChild.removeItemDecorationAt(0);
            }

            // Spacing in dp depends on the column count: 6 columns give 5, 5 give 8, and any other
            // count gives 10. The value is then converted to pixels.
            int spacing = 10;
            if (item.getRow_num() == 6){
                spacing = 5;
            } else if (item.getRow_num() == 5){
                spacing = 8;
            }

            rvGridChild.addItemDecoration(new GridSpacingItemDecoration(item.getRow_num(), CommonUtil.dip2px(context, spacing), false,false));


        // Nested scrolling is turned off so the inner grid does not scroll apart from its parent
        // list.
        rvGridChild.setNestedScrollingEnabled(false);
        rvGridChild.setAdapter(discoverAdvancedGrid1Adapter);
    }
}
