/*
 * Shows a plate's serviceLists in a two-row grid that scrolls sideways, using TwoLineHoriAdapter.
 * The holder sets up the grid and adapter once, and each bind passes the current plate's list to
 * that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TwoLineHoriAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 两行的横向列表
 */
public class TwoLineHoriBinder extends ItemViewBinder<Plates.Plate, TwoLineHoriBinder.TwoLineViewHolder> {


    @NonNull
    @Override
    protected TwoLineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_tm_qing_news_two_line, parent, false);
        return new TwoLineViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TwoLineViewHolder holder, @NonNull Plates.Plate item) {
        // Called on every bind, so a recycled holder's adapter receives the list of the plate
        // bound now.
        holder.horiAdapter.addList(item.serviceLists);
    }

    class TwoLineViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TwoLineHoriAdapter horiAdapter;

        public TwoLineViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_left);
            // With HORIZONTAL orientation the span count of 2 is the number of rows, and items
            // fill each column top then bottom. Example: five items form columns (0,1), (2,3) and
            // (4).
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            horiAdapter = new TwoLineHoriAdapter();
            recyclerView.setAdapter(horiAdapter);
        }
    }
}
