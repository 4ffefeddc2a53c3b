/*
 * Binds one Information item into a large-picture news row in a multitype RecyclerView list. The
 * ViewHolder looks up its views once, reads the app config and builds the rounded-corner image
 * options. onBindViewHolder then fills the source, date, title, thumbnail, type badge or live
 * state, and tag chips on every bind. The bound item is stored on the holder, so the one click
 * listener set in the constructor always acts on whatever item was bound last.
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

import me.drakeet.multitype.ItemViewBinder;

public class RoundBigItemBinder extends ItemViewBinder<Information, RoundBigItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With attachToRoot false the RecyclerView adds the row itself, while the row still gets
        // layout params from the parent.
        View view = inflater.inflate(R.layout.tm_qing_news_round_item1_big_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Runs on every bind, so a row scrolled back into view is reported again.
        Track.showItem(item.informationId);
        // Stored first because the click listener reads holder.item; otherwise a recycled row
        // would open the item it showed before.
        holder.item = item;
        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's state.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.title);
        LabelHelper.showTopTitle(holder.title, item, 1);
        // Only the first comma-separated URL is used; for "a.jpg,b.jpg" the row loads a.jpg.
        String[] thumbnails = item.thumbnail.split(",");
        // holder.config is checked for null here; holder.options carries the 6dp
        // RoundTransformation built once in the ViewHolder.
        if (holder.config != null && "yj".equals(holder.config.picType)) {
            // rounded corners for the "yj" picture style
            GlideApp.with(holder.newsThumbnail).load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options).into(holder.newsThumbnail);
        } else {
            // Without apply(options) no corner rounding is added to the thumbnail.
            GlideApp.with(holder.newsThumbnail).load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }

        // A null type means the item gets no badge, and INVISIBLE keeps the badge's space in the
        // layout.
        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
            // Only items whose moduleName is exactly "fslive" get the live state; moduleInfo is
            // assigned to the holder before setLive is called.
            if("fslive".equals(item.moduleName)){
                holder.moduleInfo = item.moduleInfo;
                holder.setLive();
            }else {
                // Clears the live indicator and its down-view state so nothing from a recycled
                // live row stays visible.
                holder.liveState.setVisibility(View.GONE);
                holder.setLiveDownViewState(false);
            }
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // Only the left drawable is replaced; the top, right and bottom ones are read back
            // from indexes 1, 2 and 3 so they survive the call.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, holder.tvType.getCompoundDrawables()[1]
                    , holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

        // Chips are rebuilt on every bind; without clearing, a recycled row would add new labels
        // after the old ones.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            // split takes a regex and "[|]" matches a literal pipe, so "news|hot" gives two chips;
            // a bare "|" would split between every character.
            String[] tagWords = item.tagWords.split("[|]");
            for (int i = 0; i < tagWords.length; i++) {
                // Inflated against the LinearLayout but not attached, so the chip gets its layout
                // params; addView at index i keeps chips in tag order.
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = view.findViewById(R.id.lable_type);
                labelType.setText(tagWords[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
    }

    class ViewHolder extends BaseViewHolder {
        /**
         * Last item bound to this row, written by onBindViewHolder and read by the click listener.
         */
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private LinearLayout linearLabel;
        private RequestOptions options;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            CommonUtils.setTextSpance(title);
            // Read once per holder, so a later config change only affects rows created afterwards.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            // The corner radius is 6dp, converted to pixels for the current screen density.
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(
                    itemView.getContext(), 6)));
            // Each click is reported to the tracker first, then navigates to the bound item, then
            // passes the item and title view to HistoryHelper.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(itemView.getContext(), item);
                    HistoryHelper.clickInformation(item, title);
                }
            });
        }
    }

}
