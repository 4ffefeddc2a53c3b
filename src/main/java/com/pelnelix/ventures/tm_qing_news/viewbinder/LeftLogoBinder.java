/*
 * Binds a Plate to a row whose horizontally scrolling list shows the plate's service items through
 * LeftLogoAdapter, with a drawable divider between the items. Setup happens once in the holder: a
 * layout manager, the divider from getRecyclerViewDivider, and a single adapter. Each bind simply
 * passes plate.serviceLists to that adapter's addList.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.LeftLogoAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class LeftLogoBinder extends ItemViewBinder<Plates.Plate, LeftLogoBinder.LeftLogoViewHolder> {

    @NonNull
    @Override
    protected LeftLogoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_tm_qing_news_left_logo, parent, false);
        return new LeftLogoViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull LeftLogoViewHolder holder, @NonNull Plates.Plate plate) {
        // Every bind reuses the adapter created with the holder and hands it the current plate's
        // list.
        holder.leftLogoAdapter.addList(plate.serviceLists);
    }

    class LeftLogoViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        private LeftLogoAdapter leftLogoAdapter;

        public LeftLogoViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_left);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            // The layout must be horizontal to match the HORIZONTAL divider below. Otherwise the
            // dividers would not sit between the side-by-side items.
            manager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            // The divider is added only when the holder is built. Rebinding never adds another
            // decoration, so dividers do not pile up on recycled rows.
            recyclerView.addItemDecoration(getRecyclerViewDivider(itemView.getContext()));

            leftLogoAdapter = new LeftLogoAdapter();
            recyclerView.setAdapter(leftLogoAdapter);
        }
    }


    /**
     * Builds the divider between the horizontal items.
     *
     * @param mContext context
     */
    public RecyclerView.ItemDecoration getRecyclerViewDivider(Context mContext) {
        // A HORIZONTAL DividerItemDecoration draws the drawable between items placed side by side.
        // The gap is as wide as the drawable's intrinsic width.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.left_logo_recycler_decoration);
        itemDecoration.setDrawable(drawable);
        return itemDecoration;
    }
}
