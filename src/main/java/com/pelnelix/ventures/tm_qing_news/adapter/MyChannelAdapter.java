/*
 * Lists the user's channel categories by name and switches all rows between normal and edit mode,
 * where an x marker shows on each row. Row taps go to a generic item click listener along with the
 * category and its bound position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

public class MyChannelAdapter extends RecyclerView.Adapter<MyChannelAdapter.ViewHolder> {
	private List<PCategory.Category> datas = new ArrayList<>();

	/**
	 * The list is cleared first, so null or empty input leaves the adapter empty, and then all
	 * rows redraw.
	 */
	public void setData(List<PCategory.Category> datas) {
		this.datas.clear();
		if (datas != null && !datas.isEmpty()) {
			this.datas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * The listener is handed to each holder when the holder is created, so set it before rows are
	 * created; holders made earlier keep the listener they received.
	 */
	private OnItemClickListener<PCategory.Category> listener;

	public void setOnItemClickListener(OnItemClickListener<PCategory.Category> listener) {
		this.listener = listener;
	}

	private boolean isOperation;

	/**
	 * This flips edit mode and rebinds every row, so all x markers show or hide together.
	 */
	public void trigger() {
		isOperation = !isOperation;
		notifyDataSetChanged();
	}

	@NonNull
	public List<PCategory.Category> getData() {
		return datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_channel_my_item, parent, false);
		return new ViewHolder(view, listener);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		PCategory.Category channel = datas.get(position);
		holder.item = channel;
		// The position is saved at bind time and passed on click, so it can be out of date if
		// items move without a rebind.
		holder.mPosition = holder.getAdapterPosition();
		holder.content.setText(channel.plateName);

		if (isOperation) {
			holder.xView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the marker but keeps its space, so the row layout does not shift
			// when edit mode changes.
			holder.xView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		private TextView content;
		private View xView;
		private PCategory.Category item;
		private int mPosition;

		ViewHolder(final View itemView, final OnItemClickListener<PCategory.Category> listener) {
			super(itemView);
			content = itemView.findViewById(R.id.tv);
			xView = itemView.findViewById(R.id.imv_x);

			itemView.setOnClickListener(v -> {
				AutoTrackerAgent.onViewClick(v);
				if (listener != null) {
					listener.onItemClick(itemView, item, mPosition);
				}
			});
		}

	}
}
