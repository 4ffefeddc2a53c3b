/*
 * Binds an Information item to a single-image news row in a multitype list. onCreateViewHolder
 * inflates the row and builds a ViewHolder, which looks up its views, prepares the rounded-image
 * options and wires the click listeners once. onBindViewHolder then fills every view for each
 * item, so each branch sets visibility both ways because holders are reused across items. The
 * holder keeps the bound item so a row click can record history and navigate, and a tag click
 * opens a tag list only when showTag was true when the holder was created.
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

import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TagListActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 新闻 一张图
 */
public class NewsItem1Binder extends ItemViewBinder<Information, NewsItem1Binder.ViewHolder> {
    /**
     * Read only when a holder is created and captured by that holder's tag listener, so changing
     * it later leaves holders already built unaffected.
     */
    protected boolean showTag = true;

    public NewsItem1Binder() {
    }

    public NewsItem1Binder(boolean showTag) {
        this.showTag = showTag;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_layout, parent, false);
        return new ViewHolder(view, showTag);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information news) {
        // Stored first so that later clicks on this reused holder act on the current item, not on
        // the one bound before it.
        holder.item = news;
        Track.showItem(news.informationId);
        // An empty or null source hides the view with GONE so that it takes no space.
        if (TextUtils.isEmpty(news.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(news.resource);
        }

        holder.newsDate.setText(news.time);

        HistoryHelper.bind(news, holder.title);
        LabelHelper.showTopTitle(holder.title, news, 1);

        // Only the first comma-separated URL is used: "a.jpg,b.jpg" loads "a.jpg", and a value
        // with no comma is loaded whole.
        String[] thumbnails = news.thumbnail.split(",");
        // config is inherited from BaseViewHolder. The rounded transformation built in the
        // constructor is applied only when picType is "yj", and otherwise the image loads
        // unshaped. Both paths use the same placeholder while loading and on error.
        if (holder.config != null && "yj".equals(holder.config.picType)){
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options)
                    .into(holder.newsThumbnail);
        }else {
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }
        // Live items give moduleInfo to the base holder before setLive runs. Other items must hide
        // the live badge explicitly, because a reused holder may still be showing it.
        if ("fslive".equals(news.moduleName)) {
            holder.moduleInfo = news.moduleInfo;
            holder.setLive();
        } else {
            holder.liveState.setVisibility(View.GONE);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(news);
        if (type == null) {
            // INVISIBLE rather than GONE keeps the type label's space, so the row layout does not
            // shift.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // getCompoundDrawables returns left, top, right and bottom. Only the left drawable is
            // replaced, and the other three are passed back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

        // Clears the labels left by the previous item before new ones are added.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(news.tagWords)) {
            // The regex "[|]" splits on a literal pipe, so "hot|local" gives two labels. Java's
            // split drops trailing empty pieces, so "hot|" gives one.
            String[] items = news.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = (TextView) view.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
        // The class tag and the viewMagin spacer are shown one at a time. The tag needs a non-null
        // config with isShowClassTag set and a non-empty className; otherwise the spacer takes its
        // place.
        if (holder.config != null && holder.config.isShowClassTag&&!TextUtils.isEmpty(news.className)){
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.viewMagin.setVisibility(View.GONE);
            holder.tvTag.setText(news.className);
        }else {
            holder.tvTag.setVisibility(View.GONE);
            holder.viewMagin.setVisibility(View.VISIBLE);
        }

    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private LinearLayout linearLabel;
        private TextView tvTag;
        private View viewMagin;
        private RequestOptions options;

        ViewHolder(View itemView, boolean showTag) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            tvTag = itemView.findViewById(R.id.tag);
            viewMagin = itemView.findViewById(R.id.view_magin);
            // The corner radius is 6dp converted to pixels for this context. It is built once per
            // holder and reused on every bind.
            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6f)));
            CommonUtils.setTextSpance(title);
            // Both listeners read item and tvTag when clicked, so they act on whatever the last
            // bind stored.
            itemView.setOnClickListener(view -> navigateItem(itemView, view));
            tvTag.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                openTag(showTag, view);
            });
        }

        /**
         * Records the click through HistoryHelper, using the title view, before opening the item's
         * target.
         */
        final void navigateItem(View itemView, View view) {
            HistoryHelper.clickInformation(item, title);
            NavigateUtils.navigate(itemView.getContext(), item);
        }

        /**
         * The tag text was set from className at bind time and is passed to TagListActivity as the
         * key. With showTag false, a tag click goes no further than the tracking call.
         */
        final void openTag(boolean showTag, View view) {
            // 不显示标签时不能再跳转
            if (showTag) {
                TagListActivity.start(view.getContext(), tvTag.getText().toString());
            }
        }
    }

}
