/*
 * Shows a plate's service list as one horizontally scrolling RecyclerView row. The holder builds
 * the horizontal LinearLayoutManager and TwoLineHoriAdapter once, when it is created. Each bind
 * only hands the item's serviceLists to that same adapter through addList.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TwoLineHoriAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class OneLineHoriBinder extends ItemViewBinder<Plates.Plate,OneLineHoriBinder.OneLineViewHolder> {

    @NonNull
    @Override
    protected OneLineHoriBinder.OneLineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Inflates the two-line layout; only its recycler_left list is used here.
        return new OneLineHoriBinder.OneLineViewHolder(inflater.inflate(R.layout.item_tm_qing_news_two_line, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull OneLineHoriBinder.OneLineViewHolder holder, @NonNull Plates.Plate item) {
        // The holder's adapter outlives single binds, so what appears depends on how addList
        // treats lists from earlier binds.
        holder.horiAdapter.addList(item.serviceLists);
    }


    static class OneLineViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TwoLineHoriAdapter horiAdapter;

        OneLineViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_left);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            // Horizontal orientation turns the inner list into a sideways-scrolling strip.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            horiAdapter = new TwoLineHoriAdapter();
            recyclerView.setAdapter(horiAdapter);
        }
    }
}
