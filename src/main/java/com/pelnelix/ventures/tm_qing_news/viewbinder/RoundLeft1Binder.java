/*
 * Binds one Information item into a news row with a thumbnail, and RoundRight1Binder reuses it
 * with its own layout. Binding follows the big-picture row: source, date, title, first thumbnail,
 * type badge or live state, and tag chips. It also adds a class-name tag that can open a tag list
 * when clicked. The showTag flag goes from the binder into each ViewHolder at creation and decides
 * whether clicking that tag navigates. ViewHolder is an inner class, so other binders in the same
 * package construct it directly.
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
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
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

public class RoundLeft1Binder extends ItemViewBinder<Information, RoundLeft1Binder.ViewHolder> {
    /**
     * Defaults to true. When false, the class tag can still be shown, since its visibility depends
     * on config, but clicking it only records the click.
     */
    protected boolean showTag = true;
    public RoundLeft1Binder(){}
    public RoundLeft1Binder(boolean showTag){
        this.showTag = showTag;
    }
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_round_left_layout, parent, false);
        // showTag is captured per holder at creation, so changing the field later affects only
        // rows created afterwards.
        return new ViewHolder(view, showTag);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Assigned before anything else so the click listener, which reads holder.item, acts on
        // this item and not on the one the recycled row showed before.
        holder.item = item;
        Track.showItem(item.informationId);
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.title);
        LabelHelper.showTopTitle(holder.title, item, 1);
        // Only the first comma-separated URL is loaded.
        String[] thumbnails = item.thumbnail.split(",");
        // holder.config is checked for null here before picking the rounded-corner options.
        if (holder.config != null && "yj".equals(holder.config.picType)) {
            // rounded corners for the "yj" picture style
            GlideApp.with(holder.newsThumbnail).load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options)
                    .into(holder.newsThumbnail);
        } else {
            GlideApp.with(holder.newsThumbnail).load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        // Unlike the big row, items with top == 1 also hide the type badge even when a navigate
        // type exists, and can still show the live state.
        if (type == null || item.top == 1) {
            holder.tvType.setVisibility(View.INVISIBLE);
            if("fslive".equals(item.moduleName)){
                holder.moduleInfo = item.moduleInfo;
                holder.setLive();
            }else {
                holder.liveState.setVisibility(View.GONE);
            }

        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // Only the left compound drawable is replaced; the other three are passed back from
            // getCompoundDrawables.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, holder.tvType.getCompoundDrawables()[1]
                    , holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
        // Cleared first so a recycled row does not keep the previous item's chips.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            // "[|]" is a regex for a literal pipe; for example "a|b" yields chips "a" and "b" in
            // that order.
            String[] tagWords = item.tagWords.split("[|]");
            for (int i = 0; i < tagWords.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = view.findViewById(R.id.lable_type);
                labelType.setText(tagWords[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
        // The class tag appears only when config.isShowClassTag is on and className is non-empty.
        // Otherwise viewMagin is shown in its place, so exactly one of the two is visible after
        // any bind.
        if (holder.config.isShowClassTag && !TextUtils.isEmpty(item.className)) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.viewMagin.setVisibility(View.GONE);
            holder.tvTag.setText(item.className);
        } else {
            holder.tvTag.setVisibility(View.GONE);
            holder.viewMagin.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder extends BaseViewHolder {
        /**
         * Last item bound to this row, read by the row click listener.
         */
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private LinearLayout linearLabel;
        private TextView tvTag;
        /**
         * Spacer that is made visible whenever the class tag is hidden.
         */
        private View viewMagin;
        private RequestOptions options;

        public ViewHolder(View itemView, boolean showTag) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            tvTag = itemView.findViewById(R.id.tag);
            viewMagin = itemView.findViewById(R.id.view_magin);
            // Config is read once per holder and then used by every bind of this row.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            CommonUtils.setTextSpance(title);
            // Rounded-corner options with a 6dp radius in pixels, built once and reused on every
            // bind.
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(
                    itemView.getContext(), 6)));
            // Reads the item field at click time, so it always follows the latest bind. It tracks
            // the click, navigates, then passes the item and title to HistoryHelper.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(itemView.getContext(), item);
                    HistoryHelper.clickInformation(item, title);
                }
            });
            // The tag text set from className on bind is passed to TagListActivity.start. The
            // click is tracked even when showTag is false and nothing opens.
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (showTag) {
                        TagListActivity.start(v.getContext(), tvTag.getText().toString());
                    }
                }
            });
        }
    }
}
