/*
 * Shows a list of AreaResp entries as rows of city names and reports which entry was tapped.
 * setList replaces the whole contents and refreshes every row. A tap on the name text passes that
 * row's AreaResp to the registered listener, and taps are ignored while no listener is set.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;

import java.util.ArrayList;
import java.util.List;

public class AreaCityAdapter extends RecyclerView.Adapter<AreaCityAdapter.AreaCityViewHolder> {
    private List<AreaResp> childrenBeanList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the adapter's own list, not a copy, and changing it directly does not notify the
     * RecyclerView.
     */
    public List<AreaResp> getChildrenBeanList() {
        return childrenBeanList;
    }

    @NonNull
    @Override
    public AreaCityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AreaCityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_area_city, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AreaCityViewHolder holder, final int position) {
        holder.tvCityName.setText(childrenBeanList.get(position).name);
        holder.tvCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(childrenBeanList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return childrenBeanList.size();
    }

    /**
     * The old rows are cleared before the new ones are copied in, so an empty argument leaves no
     * rows. A null argument throws NullPointerException from addAll after the old rows have
     * already been cleared.
     */
    public void setList(List<AreaResp> childrenBeans) {
        childrenBeanList.clear();
        childrenBeanList.addAll(childrenBeans);
        notifyDataSetChanged();
    }

    /**
     * Holds the single TextView that both shows the name and receives the click.
     */
    static class AreaCityViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCityName;

        public AreaCityViewHolder(View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(AreaResp area);
    }
}
