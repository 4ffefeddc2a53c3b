/*
 * Binds a plate as a horizontally paged grid of its services, with a dot indicator in the theme
 * colour that follows page changes. The fragment creates one binder with 1 row and one with 2
 * rows, each with 4 columns. A view holder builds its layout manager, snap helper, indicator and
 * list height once, and `bind` feeds in the services and sets the number of dots.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.PagerGridAdapter;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 多布局网格试图渲染器
 */
public class PagerGridViewBinder extends ItemViewBinder<Plates.Plate, PagerGridViewBinder.ViewHolder> {

    /**
     * Grid shape for every holder this binder creates; it is fixed at construction.
     */
    private int columns;
    private int row;

    public PagerGridViewBinder(int row, int columns) {
        this.row = row;
        this.columns = columns;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_pager_grid_layout, parent, false);
        return new ViewHolder(view, row, columns);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final MagicIndicator magicIndicator;
        private final DotNavigator navigator;
        private final PagerGridAdapter adapter;

        ViewHolder(View itemView, int row, int columns) {
            super(itemView);
            Context context = itemView.getContext();
            int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            magicIndicator = itemView.findViewById(R.id.magic_indicator);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setCircleColor(themeColor);
            magicIndicator.setNavigator(navigator);

            // Pages hold `row` × `columns` cells and scroll horizontally, and the snap helper
            // settles scrolling on page boundaries.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(row, columns, PagerGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(recyclerView);
            // Only page selection is forwarded to the indicator; the dot count is set in `bind`
            // instead of from page-size callbacks.
            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int allPageSize) {
                }

                @Override
                public void onPageSelect(int pageIndex) {
                    magicIndicator.onPageSelected(pageIndex);
                }
            });

            adapter = new PagerGridAdapter();
            recyclerView.setAdapter(adapter);

            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();

            //单行时隐藏指示器，多行时加大列表高度并显示指示器
            if (row <= 1){
                params.height = CommonUtils.dip2px(context, 90);
                magicIndicator.setVisibility(View.GONE);
            }else {
                params.height = CommonUtils.dip2px(context, 180);
                magicIndicator.setVisibility(View.VISIBLE);
            }
            recyclerView.setLayoutParams(params);
        }

        private void bind(Plates.Plate item) {
            // A null service list leaves this holder showing the data and indicator state of the
            // previous bind.
            if (item.serviceLists != null) {
                adapter.setDatas(item.serviceLists);

                int size = item.serviceLists != null ? item.serviceLists.size() : 0;
                // Ceiling division by 8, meaning two rows of four, whatever the `row` value is.
                // For example, 9 services give (9 + 7) / 8 = 2 pages and 8 give 1; one-row plates
                // from the fragment's linker have at most 4 services, so their indicator stays
                // hidden.
                int page = (size + 7) / 8;

                if (page > 1){
                    magicIndicator.setVisibility(View.VISIBLE);
                    // Each bind resets the dots to the first page.
                    navigator.setCircleCount(page);
                    navigator.onPageSelected(0);
                } else {
                    magicIndicator.setVisibility(View.GONE);
                }
            }
        }
    }
}
