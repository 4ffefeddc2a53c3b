/*
 * Binds a news item to a card row with one thumbnail. onCreateViewHolder inflates the card and the
 * holder looks up its views once; onBindViewHolder then fills source, date, title, pin tag,
 * thumbnail, live state, type badge and tag labels for each item shown. Since holders are
 * recycled, each bind sets every view's state in both branches. The row click listener, set once
 * in the constructor, reads the holder's item field to navigate and record the click in history.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem1Binder extends ItemViewBinder<Information, CardNewsItem1Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_style_card_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Must run on each bind: the holder's click listener reads this field when tapped, so
        // without it a recycled row would open the item it showed before.
        holder.item = item;

        // Called on every bind, so an item scrolled away and back is reported again.
        Track.showItem(item.informationId);

        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.title);
        holder.title.setText(item.informationTitle);
        if (item.top == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }

        // Only the first comma-separated entry is shown: "a.jpg,b.jpg" loads "a.jpg", and a value
        // with no comma loads as a whole.
        String[] thumbnails = item.thumbnail.split(",");
        GlideApp.with(holder.newsThumbnail).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(holder.newsThumbnail);

        if ("fslive".equals(item.moduleName)) {
            holder.moduleInfo = item.moduleInfo;
            holder.setLive();
        } else {
            // Non-live items hide the live indicator and reset the live-down state with false, so
            // a holder that last showed an "fslive" item does not keep its live views.
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        if (type == null) {
            // INVISIBLE rather than GONE keeps the badge's space, so the rest of the line stays in
            // place when there is no type.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // getCompoundDrawables returns left, top, right, bottom; only the left drawable is
            // replaced and the other three are passed back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

        // Cleared first because the holder is reused; without it, labels from earlier items would
        // pile up.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            // The pipe sits in a character class because split takes a regex, where a bare "|"
            // matches the empty string; "hot|local" gives two labels, and split drops trailing
            // empty parts.
            String[] items = item.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = view.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private TextView tvTop;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            tvTop = itemView.findViewById(R.id.news_top);
            tvTop.setTextColor(ServerConfig.getThemeColor(itemView.getContext()));
            linearLabel =  itemView.findViewById(R.id.linear_label);
            CommonUtils.setTextSpance(title);
            // Created once per holder; it reads item at click time, and navigation runs before the
            // history record.
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
                HistoryHelper.clickInformation(item, title);
            });
        }
    }
}
