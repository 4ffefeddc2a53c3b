/*
 * Binds services into a grid whose cells show an icon and a name. It keeps its own copy of the
 * list, refreshed through setDatas. Icons load through Glide, and tapping a cell opens the service
 * through NavigateUtils.
 */
package com.pelnelix.ventures.tm_discover.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页宫格中的服务：图标和名称，点击打开服务
 */
public class PagerGridAdapter extends RecyclerView.Adapter<PagerGridAdapter.ViewHolder> {

    /**
     * Owned by the adapter; callers' lists are copied in, never kept.
     */
    private final List<Plates.Service> datas = new ArrayList<>();

    /**
     * Replaces the contents and redraws the whole grid; a null list leaves the grid empty.
     */
    public void setDatas(List<Plates.Service> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_service3_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The service is read once and captured by the click lambda below, so a tap opens the
        // service shown in that cell.
        Plates.Service service = datas.get(position);
        holder.title.setText(service.serviceName);
        // Loads asynchronously into the icon view; a reused holder gets a new request for its new
        // service.
        Glide.with(holder.itemView.getContext()).load(service.img).into(holder.icon);
        holder.itemView.setOnClickListener(v -> NavigateUtils.navigate(v.getContext(), service));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
