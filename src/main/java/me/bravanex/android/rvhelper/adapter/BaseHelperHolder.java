/*
 * Holds the position and item last passed to bind, and attaches click and long-click listeners to
 * the item view and to chosen child views. Each listener reads mPosition and mData when the event
 * fires, not when it was attached. Listeners can therefore be set once while bind updates the
 * values each time the holder is reused.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

/**
 * BaseHelperHolder
 */
public abstract class BaseHelperHolder<T> extends RecyclerView.ViewHolder {
    /**
     * These stay 0 and null until bind is first called, so a click before then reports those
     * values.
     */
    protected int mPosition;
    protected T mData;

    public BaseHelperHolder(View itemView) {
        super(itemView);
    }

    /**
     * 设置点击事件
     */
    void setOnItemClickListener(@NonNull final OnItemClickListener<T> onItemClickListener) {
        // Replaces any click listener already set on the item view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is passed to AutoTrackerAgent before the item listener runs.
                AutoTrackerAgent.onViewClick(v);
                onItemClickListener.onItemClick(mPosition, mData, v);
            }
        });
    }

    /**
     * 设置长按点击事件
     */
    void setOnItemLongClickListener(@NonNull final OnItemLongClickListener<T> onItemLongClickListener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener's result goes back to Android: true marks the long press handled,
                // so no click follows it.
                return onItemLongClickListener.onItemLongClick(mPosition, mData, v);
            }
        });
    }

    /**
     * 设置item子view点击事件
     */
    void setOnItemChildClickListener(@NonNull final OnItemChildClickListener<T> onItemChildClickListener, @IdRes @NonNull int... childIds) {
        for (int childId : childIds) {
            View childView = itemView.findViewById(childId);
            // Ids not found inside this item view are skipped without error.
            if (childView != null) {
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        onItemChildClickListener.onItemChildClickListener(mPosition, mData, v);
                    }
                });
            }
        }
    }

    /**
     * 设置item子view长按事件
     */
    void setOnItemChildLongClickListener(@NonNull final OnItemChildLongClickListener<T> onItemChildLongClickListener, @IdRes @NonNull int... childLongIds) {
        for (int childLongId : childLongIds) {
            View childView = itemView.findViewById(childLongId);
            if (childView != null) {
                childView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onItemChildLongClickListener.onItemChildLongClickListener(mPosition, mData, v);
                    }
                });
            }
        }
    }

    /**
     * Must run each time the holder is bound to an item, or the listeners report a stale position
     * and item.
     */
    protected void bind(int position, T data) {
        mPosition = position;
        mData = data;
    }
}
