/*
 * Shows a list of Information entries as title and thumbnail rows. Each bound row is reported to
 * Track.showItem, and a click on a row opens that row's entry through NavigateUtils. setDatas
 * swaps in a new list only when its contents differ from the current list.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    private List<Information> items = new ArrayList<>();

    @NonNull
    @Override
    public DiscoverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_discover_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscoverAdapter.ViewHolder holder, int position) {
        final Information item = items.get(position);
        // Runs on every bind, so a row that scrolls out and back in is reported again.
        Track.showItem(item.informationId);
        holder.bind(item, position);
    }

    /**
     * services must not be null, because its size is read first. The list is skipped when the
     * sizes match and every new entry is already present. For example, replacing [A, B] with [B,
     * A] keeps the old order and causes no refresh.
     */
    public void setDatas(List<Information> services){
        if (items.size() != services.size() || !items.containsAll(services)) {
            items.clear();
            if (!services.isEmpty()) {
                items.addAll(services);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView title;
        private ImageView icon;
        private Information item;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title_tv);
            icon = itemView.findViewById(R.id.icon);
            // Reads the item field when clicked, so it navigates to whatever entry was bound last.
            itemView.setOnClickListener((view)->{
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        private void bind(Information item, int position) {
            this.item = item;
            // A null entry clears the title and the image, so a recycled row does not keep the
            // previous entry's content.
            if (item != null) {
                title.setText(item.informationTitle);
                GlideApp.with(itemView).load(item.thumbnail).into(icon);
            }else{
                title.setText(null);
                icon.setImageBitmap(null);
            }
        }
    }
}
