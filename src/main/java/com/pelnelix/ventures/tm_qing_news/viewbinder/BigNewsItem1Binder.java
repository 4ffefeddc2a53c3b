/*
 * Shows a news item as a large single-image card. The card has the source, date, title with read
 * state and top label, the first thumbnail, a live-state area for "fslive" items, a
 * navigation-type badge and a row of tag labels. The view holder prepares rounded-corner image
 * options once, and each bind chooses whether to use them from config.picType. Each bind stores
 * the item in the holder, and the row click records history and navigates using that stored item.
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

import me.drakeet.multitype.ItemViewBinder;

public class BigNewsItem1Binder extends ItemViewBinder<Information, BigNewsItem1Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item1_style_big_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Runs on every bind, so a recycled row that scrolls back into view reports the item
        // again.
        Track.showItem(item.informationId);
        holder.item = item;

        // An empty or null resource hides the source with GONE.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }

        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.title);

        LabelHelper.showTopTitle(holder.title, item, 1);

        // Only the first comma-separated URL is loaded. For example, "a.jpg,b.jpg" loads a.jpg,
        // and a string with no comma is loaded whole.
        final String[] thumbnails = item.thumbnail.split(",");

        //圆角
        if (holder.config != null && "yj".equals(holder.config.picType)) {
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options)
                    .into(holder.newsThumbnail);
        } else {
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }

        if ("fslive".equals(item.moduleName)) {
            // The live module info is stored in the holder before setLive runs. Other modules hide
            // liveState and call setLiveDownViewState(false), so a recycled holder does not keep
            // the previous item's live views.
            holder.moduleInfo = item.moduleInfo;
            holder.setLive();
        } else {
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        // When no navigation type is found, the badge is hidden with INVISIBLE, so its space in
        // the row is kept.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // Only the left compound drawable is replaced with the type icon. The top, right and
            // bottom drawables (indexes 1 to 3) are kept.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

        // Labels are cleared first so a recycled row does not add to the previous item's labels.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            //加载标签
            String[] items = item.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View children = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = (TextView) children.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(children);
                // Inserting at index i keeps the labels in the same order as tagWords.
                holder.linearLabel.addView(children, i);
            }
        }
    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private LinearLayout linearLabel;
        private TextView tvType;
        private RequestOptions options;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);

            // 处理圆角
            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6)));

            CommonUtils.setTextSpance(title);

            // The item field is read when the click happens, so the click always uses the most
            // recently bound item.
            itemView.setOnClickListener(v -> {
                HistoryHelper.clickInformation(item, title);
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }
    }
}
