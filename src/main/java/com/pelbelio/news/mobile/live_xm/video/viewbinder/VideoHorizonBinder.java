/*
 * Shows a plate of videos as one horizontally scrolling row. Each holder's root view is itself a
 * RecyclerView, which gets a horizontal linear layout, a spacing decoration and its own
 * HorizonItemAdapter. Binding passes the plate's videoItemList to that adapter.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.adapter.HorizonItemAdapter;
import com.pelbelio.news.mobile.live_xm.view.LinearSpaceItemDecoration;

import me.drakeet.multitype.ItemViewBinder;

public class VideoHorizonBinder extends ItemViewBinder<VideoPlateResult.VideoPlate, VideoHorizonBinder.HorizonViewHolder> {


    @NonNull
    @Override
    protected HorizonViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new HorizonViewHolder(layoutInflater.inflate(R.layout.item_horizontal, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull HorizonViewHolder viewHolder, @NonNull VideoPlateResult.VideoPlate videoPlate) {
        // The adapter instance created in the holder is kept across binds; only its list is handed
        // new data here.
        viewHolder.itemAdapter.addList(videoPlate.videoItemList);
    }


    class HorizonViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecycler;
        HorizonItemAdapter itemAdapter;

        public HorizonViewHolder(View itemView) {
            super(itemView);
            // The root of item_horizontal must be a RecyclerView, or this cast throws.
            mRecycler = (RecyclerView) itemView;
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(RecyclerView.HORIZONTAL);
            mRecycler.setLayoutManager(manager);

            LinearSpaceItemDecoration decoration = new LinearSpaceItemDecoration(itemView.getContext(), 0, 3);
            // The decoration is added only when none is present, so spacing is not stacked on the
            // view more than once.
            if (mRecycler.getItemDecorationCount() == 0) {
                mRecycler.addItemDecoration(decoration);
            }
            itemAdapter = new HorizonItemAdapter();
            mRecycler.setAdapter(itemAdapter);
        }
    }


}
