/*
 * Shows one plate's services as a horizontally paged grid of two rows by four columns, with a dot
 * indicator below it. The layout manager's page listener writes the current page into the bound
 * plate's discoverPageIndex and moves the dots. onBindViewHolder reads that index back so the dots
 * match the plate's saved page after recycling. The holder's item field links the two, so it must
 * be set before the page listener fires for that plate.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.DiscoverAdapter;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * @description: 发现
 */
public class DiscoverViewBinder extends ItemViewBinder<Plates.Plate,DiscoverViewBinder.ViewHolder>{

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_discover_style_two_layout, parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // The page listener in the constructor writes through this reference, so it has to point
        // at the plate being shown.
        holder.item = item;

        if (null != item.serviceLists) {
            holder.adapter.setDatas(item.serviceLists);

            int pages = 0;
            int length = null != item.serviceLists ? item.serviceLists.size() : 0;
            final int pageSize = 8;
            // Ceiling division by eight cells per page. For example, 9 services gives (9 + 7) / 8
            // = 2 pages and shows the dots, while 8 services gives (8 + 7) / 8 = 1 page and hides
            // them.
            pages = (length + (pageSize - 1)) / pageSize;
            if (pages > 1) {
                holder.navigator.setCircleCount(pages);
                // Restores the page this plate was last on, so a recycled row does not reset its
                // dots to the first page.
                holder.navigator.onPageSelected(item.discoverPageIndex);
                holder.magicIndicator.setVisibility(View.VISIBLE);
            }else {
                holder.magicIndicator.setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private DiscoverAdapter adapter;
        private MagicIndicator magicIndicator;
        private DotNavigator navigator;
        private Plates.Plate item;

        ViewHolder(View itemView) {
            super(itemView);
            final Context context = itemView.getContext();
            final int themeColor = ServerConfig.getThemeColor(context);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            magicIndicator = itemView.findViewById(R.id.magic_indicator);
            navigator = new DotNavigator(context);
            navigator.setCircleColor(themeColor);
            magicIndicator.setNavigator(navigator);
            // Two rows times four columns is eight cells, which matches the pageSize of 8 used in
            // onBindViewHolder. Changing either one means changing the other.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL);
            // 设置滚动辅助工具
            recyclerView.setLayoutManager(layoutManager);
            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(recyclerView);
            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int pageSize) {
                    // 页数发生变化
                }

                @Override
                public void onPageSelect(int pageIndex) {
                    // Saving the index on the plate, not on the holder, keeps it with the data
                    // after the holder is recycled for another plate.
                    item.discoverPageIndex = pageIndex;
                    magicIndicator.onPageSelected(pageIndex);
                }
            });
            adapter = new DiscoverAdapter();
            recyclerView.setAdapter(adapter);
        }

    }

}
