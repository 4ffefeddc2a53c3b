/*
 * Binds `PlaceholderData` as an empty view whose size comes from the item, so the list can hold
 * blank space of a given height and width.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.pojo.PlaceholderData;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 占位布局试图渲染器
 *
 */
public class PlaceholderBinder extends ItemViewBinder<PlaceholderData, PlaceholderBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_placeholder_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PlaceholderData item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        void bind(PlaceholderData item) {
            // The size is applied only when the item height is non-zero and differs from the
            // view's current height, and the width is applied in the same step. A fresh holder
            // reports height 0 before layout, so any non-zero item height is applied on its first
            // bind.
            if (itemView.getHeight() != item.height && item.height != 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = item.height;
                params.width = item.width;
                itemView.setLayoutParams(params);
            }
        }
    }
}
