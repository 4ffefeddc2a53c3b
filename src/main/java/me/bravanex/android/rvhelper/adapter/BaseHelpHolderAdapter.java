/*
 * Sits between BaseAdapter and concrete lists: the subclass only wraps the inflated view in its
 * holder and fills it in convert, while this class copies over whichever item listeners are set.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the item layout, gives each new holder the listeners that are set, and binds the
 * position and data before convert.
 */
public abstract class BaseHelpHolderAdapter<T, VH extends BaseHelperHolder<T>> extends BaseAdapter<T, VH> {

    public BaseHelpHolderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @NonNull
    protected abstract VH onCreateHelpHolder(View view);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item the parent's layout
        // params; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        VH holder = onCreateHelpHolder(view);
        // Listeners reach a holder only here, when it is created, so a listener set after holders
        // exist does not reach those holders.
        if (mOnItemClickListener != null) {
            holder.setOnItemClickListener(mOnItemClickListener);
        }
        if (mOnItemLongClickListener != null) {
            holder.setOnItemLongClickListener(mOnItemLongClickListener);
        }
        // Child taps need both the listener and the child id list; either one alone wires nothing.
        if (mOnItemChildClickListener != null && mChildIds != null) {
            holder.setOnItemChildClickListener(mOnItemChildClickListener, mChildIds);
        }
        if (mOnItemChildLongClickListener != null && mChildLongIds != null) {
            holder.setOnItemChildLongClickListener(mOnItemChildLongClickListener, mChildLongIds);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T data = mDatas.get(position);
        holder.bind(position, data);
        convert(holder, position, data);
    }
}
