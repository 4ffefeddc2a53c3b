/*
 * Binds an Information item as a section title row. The text is the item's title, and a prefix
 * view beside it is tinted with the server theme color once, when the holder is created. Each bind
 * also reports the item's id to Track.showItem.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class LeaderTitleBinder extends ItemViewBinder<Information, LeaderTitleBinder.ViewHolder> {


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_leader_title_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // This runs on every bind, so a row that scrolls back into view is reported again.
        Track.showItem(item.informationId);
        holder.title.setText(item.informationTitle);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            View groupPrefix = itemView.findViewById(R.id.group_prefix);
            // The color is set once per holder, not per bind. It therefore reflects the theme
            // color at the time the holder was created.
            groupPrefix.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
        }
    }
}
