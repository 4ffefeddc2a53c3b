/*
 * Generic view holder shared by the discover adapters. It stores the section index and the click
 * listener that adapters assign before binding, and its convert makes the whole item clickable,
 * reporting the bound item and the stored index.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    /**
     * Stays 0 until an adapter calls setParentPosition.
     */
    private int parentPosition = 0;
    private OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void convert(View itemView, int position, T item) {
        // The handler reads the listener and parentPosition when the tap happens, not when convert
        // runs, while item is the value captured at this bind; subclasses that skip super.convert
        // get no whole-item click.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (onDiscoverAdvancedItemClickListener != null) {
                    onDiscoverAdvancedItemClickListener.onItemClick(item, parentPosition);
                }
            }
        });
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public OnDiscoverAdvancedItemClickListener getOnDiscoverAdvancedItemClickListener() {
        return onDiscoverAdvancedItemClickListener;
    }

    public void setOnDiscoverAdvancedItemClickListener(OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }
}
