/*
 * Shows one plate's serviceLists as a single horizontally paged row of four cells. A nested
 * RecyclerView, its layout manager, snap helper and DiscoverAdapter are created once per holder.
 * Each bind then only swaps the adapter's data, or hides the list when the plate has no services.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.DiscoverAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverOneViewBinder extends ItemViewBinder<Plates.Plate,DiscoverOneViewBinder.ViewHolder>{

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_discover_style_one_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // A null serviceLists leaves the adapter holding whatever the previously bound plate put
        // there, since holders are recycled, so the list is hidden for such a plate.
        View recyclerView = holder.itemView.findViewById(R.id.recycler_view);
        // When the list is present it is also made visible again, because an earlier bind on this
        // recycled holder may have set it to GONE.
        if (null != item.serviceLists) {
            holder.adapter.setDatas(item.serviceLists);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }



    static class ViewHolder extends RecyclerView.ViewHolder{

        private DiscoverAdapter adapter;

        ViewHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            // One row by four columns per page, scrolled horizontally, so a plate with six
            // services spans two pages: four cells, then two.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 4, PagerGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // The snap helper makes a fling settle on a whole page instead of stopping partway
            // through the grid.
            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(recyclerView);
            // Each holder owns one adapter, and every bind reuses it by calling setDatas.
            adapter = new DiscoverAdapter();
            recyclerView.setAdapter(adapter);
        }
    }
}
