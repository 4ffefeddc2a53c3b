/*
 * Turns one section into an optional text or image title above a nested grid that always has two
 * columns. The section's data is copied into a new list. When the holder is not expanded and there
 * are more entries than max_row_num × 2 cells, the list is cut short and a synthetic "more" entry
 * is added. That list goes to DiscoverAdvancedGrid2Adapter along with the position and the base
 * class's click listener.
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
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedGrid2Adapter;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.utils.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class Grid2Holder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;
    /**
     * Set once. When true, the full list is shown with no "more" entry.
     */
    private final boolean isMore;

    public Grid2Holder(Context context, View itemView,boolean isMore) {
        super(itemView);
        this.context = context;
        this.isMore = isMore;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        TextView tvTypeName = itemView.findViewById(R.id.tvTypeName);
        ImageView ivTypeName = itemView.findViewById(R.id.ivTypeName);
        RecyclerView rvGridChild  = itemView.findViewById(R.id.rvGridChild);

        // Both title views are reset to hidden so a recycled view drops its old title. A
        // title_type other than 1 or 2 shows neither.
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
        // Example: max_row_num 3 gives 6 cells. With 9 entries, subList(0, 5) keeps entries 0 to
        // 4, and the "more" entry becomes the sixth cell. If max_row_num is 0 or less, truncation
        // is skipped and everything is shown.
        if (item.getData() != null && item.getMax_row_num() > 0 && item.getData().size() > item.getMax_row_num() * 2 && !isMore) {
            //当前图片数量大于展示的最大设置数量 并且当前不扩展状态
            dataBeanList.addAll(item.getData().subList(0, item.getMax_row_num() * 2 - 1));

            AdvancedStyleData.DataBean moreDataBean = new AdvancedStyleData.DataBean();
            moreDataBean.setText("更多");
            moreDataBean.setComponent_id("more");
            moreDataBean.setImg_src("more");
            dataBeanList.add(moreDataBean);
        } else if (item.getData() != null) {
            dataBeanList.addAll(item.getData());
        }

        // The adapter gets no column count; the layout manager below fixes it at 2.
        DiscoverAdvancedGrid2Adapter discoverAdvancedGrid2Adapter = new DiscoverAdvancedGrid2Adapter(context, dataBeanList, position, this.getOnDiscoverAdvancedItemClickListener());
        rvGridChild.setLayoutManager(new GridLayoutManager(context, 2));
        // Column count and spacing never change here, so a decoration is added only the first
        // time. Later binds reuse it instead of stacking another.
        if (rvGridChild.getItemDecorationCount() <= 0){
            rvGridChild.addItemDecoration(new GridSpacingItemDecoration(2, CommonUtil.dip2px(context, 10), false,false));
        }
        rvGridChild.setNestedScrollingEnabled(false);
        rvGridChild.setAdapter(discoverAdvancedGrid2Adapter);
    }
}
