/*
 * Binds an Information item to a news row that shows a title, a date and an optional source. The
 * holder finds the views, hides the source, prepares the title and attaches a click listener that
 * navigates with the currently bound item. Each bind records that item, reports its id to
 * Track.showItem, and sets the three text views, with LabelHelper.showTopTitle filling the title.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class LocationTack0Binder extends ItemViewBinder<Information, LocationTack0Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // This must be set before any click so that navigation uses the row's current item. It is
        // null until the first bind.
        holder.item = item;
        Track.showItem(item.informationId);
        // Visibility is set in both branches. A recycled holder that showed a source for one item
        // therefore hides it for the next item if that item has none.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        // The title is filled by LabelHelper.showTopTitle instead of a plain setText, and it
        // receives the whole item along with the value 0.
        LabelHelper.showTopTitle(holder.title, item, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            // The source starts hidden, and onBindViewHolder shows it only when the item has a
            // resource.
            newsSource.setVisibility(View.GONE);
            CommonUtils.setTextSpance(title);
            // The listener reads the item field at click time, not when the listener is created,
            // so it follows whatever was bound last.
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
            });

        }
    }
}
