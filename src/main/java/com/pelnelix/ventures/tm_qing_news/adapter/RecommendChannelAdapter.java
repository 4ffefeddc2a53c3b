/*
 * Shows recommended channels in a RecyclerView list that can switch into an operation mode, where
 * each name gets a "+" prefix instead of a space. setData copies the given channels into an
 * internal list and refreshes it. Clicks report the channel and the position captured at bind
 * time.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelAdapter extends RecyclerView.Adapter<RecommendChannelAdapter.ViewHolder> {
    private List<PCategory.Category> datas = new ArrayList<>();
    /**
     * Passed to each holder when the holder is created, so it must be set before the list creates
     * views; holders made earlier keep the old listener.
     */
    private OnItemClickListener<PCategory.Category> listener;
    private boolean isOperation;

    public void setData(List<PCategory.Category> datas) {
        this.datas.clear();
        if (datas != null && !datas.isEmpty()) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }
    @NonNull
    public List<PCategory.Category> getData() {
        // Returns the internal list itself, so edits by the caller change the adapter's contents
        // without a refresh.
        return datas;
    }
    public void setOnItemClickListener(OnItemClickListener<PCategory.Category> listener) {
        this.listener = listener;
    }
    public void trigger() {
        this.isOperation = !isOperation;
        notifyDataSetChanged();
    }
    public void setOperationEnable(boolean enable) {
        // Unlike trigger, this does not refresh, so existing rows keep their prefix until they are
        // rebound.
        this.isOperation = enable;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_channel_recommend_item, parent, false);
        return new ViewHolder(view, listener);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder keeps its item and position so that the click listener, set once in the
        // constructor, reports the current binding.
        holder.mPosition = holder.getAdapterPosition();
        PCategory.Category channel = datas.get(position);
        holder.item = channel;
        if (isOperation) {
            holder.content.setText("+" + channel.plateName);
        }else {
            holder.content.setText(" " + channel.plateName);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private PCategory.Category item;
        private int mPosition;
        private TextView content;

        ViewHolder(View itemView, OnItemClickListener<PCategory.Category> listener) {
            super(itemView);
            content = itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(itemView, item, mPosition);
                }
            });
        }
    }
}
