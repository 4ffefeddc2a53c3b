/*
 * Binds a Plate to a row holding an auto-scrolling horizontal list of Information items shown by
 * HorizantalAdapter. The holder creates the layout manager, spacing decoration and adapter once.
 * The adapter is handed the holder's initial list, and later binds push new lists through addList.
 * onBindViewHolder skips work when the holder already shows an equal list, and it applies the
 * plate's size settings before the list is added.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.HorizantalAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.AutoPollRecyclerView;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class HorizatalImgBinder extends ItemViewBinder<Plates.Plate, HorizatalImgBinder.HorizaltalViewHolder> {

    @NonNull
    @Override
    protected HorizaltalViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.tm_qing_news_horizantal_layout, parent, false);
        return new HorizaltalViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull HorizaltalViewHolder holder, @NonNull Plates.Plate item) {
        // Skip rebinding when the same items are already shown
        if (holder.informations.size() > 0 && holder.informations.equals(item.serviceLists)) {
            return;
        }
        // This replaces the reference to the plate's list without copying it. The next skip check
        // therefore compares against the plate's own list.
        holder.informations = item.serviceLists;
        if (item.extendStyle != null) {
            // widthHeight arrives as a string and is parsed as a ratio, so "1.5" becomes 1.5. A
            // null value or non-numeric text throws before the list is added.
            holder.horizantalAdapter.setWidthHeight(Double.parseDouble(item.extendStyle.widthHeight));
            holder.horizantalAdapter.setNumInScreen(item.extendStyle.numInScreen);
        }
        holder.horizantalAdapter.addList(holder.informations);
    }

    static class HorizaltalViewHolder extends RecyclerView.ViewHolder {

        /**
         * This starts as an empty list so the first bind passes the skip check. The same instance
         * is given to the adapter's constructor.
         */
        private List<Information> informations = new ArrayList<>();
        private AutoPollRecyclerView recycler;
        private HorizantalAdapter horizantalAdapter;

        HorizaltalViewHolder(View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.auto_recycler);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler.setLayoutManager(linearLayoutManager);
            // The third argument, 10, is the spacing passed to LinearSpaceItemDecoration for the
            // horizontal list.
            LinearSpaceItemDecoration decoration = new LinearSpaceItemDecoration(itemView.getContext(), LinearSpaceItemDecoration.HORIZONTAL_LIST, 10);
            // Only adds the spacing when the RecyclerView has no decoration yet, so at most one
            // spacing decoration is applied.
            if (recycler.getItemDecorationCount() == 0) {
                recycler.addItemDecoration(decoration);
            }
            horizantalAdapter = new HorizantalAdapter(informations, itemView.getContext());
            recycler.setAdapter(horizantalAdapter);
        }
    }
}
