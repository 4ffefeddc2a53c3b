/*
 * Lists search hint strings, one per row, and passes the tapped string to the registered
 * SearchIndexClickListener. setData replaces the whole list with a copy of the given strings and
 * redraws every row.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

import java.util.ArrayList;
import java.util.List;

public class DiscountSearchIndexAdapter extends RecyclerView.Adapter<DiscountSearchIndexAdapter.SearchIndexViewHolder> {

    private Context mContext;
    private List<String> titleList;
    private SearchIndexClickListener listener;

    public DiscountSearchIndexAdapter(Context mContext) {
        this.titleList = new ArrayList<>();
        this.mContext = mContext;
    }


    public void setListener(SearchIndexClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears first, so passing an empty list leaves no rows.
     */
    public void setData(List<String> titleList) {
        this.titleList.clear();
        this.titleList.addAll(titleList);
        notifyDataSetChanged();
    }

    @Override
    public SearchIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_discount_search_index_item,parent,false);
        return new SearchIndexViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchIndexViewHolder holder, final int position) {
        holder.title.setText(titleList.get(position));
        // A new listener is attached on every bind, which replaces the one from the row's previous
        // use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // The string is read from the list when the row is tapped, at the position
                // captured when it was bound. With no listener set, the tap is only tracked.
                if (DiscountSearchIndexAdapter.this.listener != null) {
                    DiscountSearchIndexAdapter.this.listener.onSearchIndexClick(titleList.get(position));
                }
            }
        });
    }



    /**
     * Holds the row's single text view.
     */
    class SearchIndexViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public SearchIndexViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discount_search_tv);
        }
    }


    public interface SearchIndexClickListener {
        void onSearchIndexClick(String hintTitle);
    }


}
