/*
 * Lists plain strings in a RecyclerView and reports a tap on a row's text, passing that string and
 * its position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTxtAdapter extends RecyclerView.Adapter<SearchTxtAdapter.ViewHolder> {
    private List<String> strings = new ArrayList<>();
    /**
     * Each holder captures this when it is created, so it must be set before rows are created to
     * reach them.
     */
    private OnItemClickListener<String> listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_search_txt_item, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = strings.get(position);
        holder.item = item;
        // Stored for the click handler, which has no other access to the bound position.
        holder.mPosition = holder.getAdapterPosition();
        holder.tv.setText(item);
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    public void setDatas(List<String> datas) {
        // Copies the strings into the internal list, so the caller's list can change afterwards;
        // null or empty input clears the list.
        this.strings.clear();
        if (datas != null && !datas.isEmpty()) {
            this.strings.addAll(datas);
        }
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private String item;
        private int mPosition;
        ViewHolder(View itemView, OnItemClickListener<String> listener) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            // Only the text view reacts to taps, though the whole row view is what gets passed to
            // the listener.
            tv.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(itemView, item, mPosition);
                }
            });
        }
    }
}
