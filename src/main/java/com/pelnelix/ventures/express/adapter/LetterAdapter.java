/*
 * Base RecyclerView adapter for lists grouped by first letter. Subclasses supply only nameOf.
 * Binding shows a letter header above an item only where its letter differs from the item before
 * it, so the list must already be sorted by letter (for example with PinyinComparator) for each
 * letter to form one group. Clicks and long clicks on the name go to the listener with the adapter
 * position.
 */
package com.pelnelix.ventures.express.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.utils.PinyinComparator;

import java.util.List;

/**
 * 按首字母分组的列表（快递公司、省份、城市）：每组第一项上方显示字母
 */
public abstract class LetterAdapter<T extends PinyinComparator.Sortable> extends RecyclerView.Adapter<LetterAdapter.ViewHolder> {

    /**
     * Receives the tapped view and its current adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private Context context;
    private List<T> items;
    private OnItemClickListener listener;

    public LetterAdapter(Context context, List<T> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * 换成筛选后的列表
     */
    public void updateListView(List<T> list) {
        // The given list is stored by reference and fully rebound; later changes to it show only
        // after another notify.
        items = list;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 列表里显示的名称
     */
    protected abstract String nameOf(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tm_letter_list_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T bean = items.get(position);
        // Example: letters [A, A, B] show headers at positions 0 and 2 only. An item whose letter
        // is null throws here.
        boolean first = position == 0 || !bean.getSortLetters().equals(items.get(position - 1).getSortLetters());
        holder.letterTv.setVisibility(first ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled view that shows its header later already
        // has the right letter.
        holder.letterTv.setText(bean.getSortLetters());
        holder.nameTv.setText(nameOf(bean));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView letterTv, nameTv;
        OnItemClickListener listener;

        ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            letterTv = itemView.findViewById(R.id.letter_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
            // Only the name view is clickable, not the whole row or the header.
            nameTv.setOnClickListener(this);
            nameTv.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a change is pending,
                // and this value is passed on as it stands.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
