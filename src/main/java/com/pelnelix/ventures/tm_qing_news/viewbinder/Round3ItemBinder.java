/*
 * Shows an Information item as a row with a title, source, date, three thumbnails, a type badge, a
 * strip of tag-word labels and an optional class tag. Each holder finds its views once, reads the
 * app config, prepares a RoundTransformation option and sets click listeners on the row and on the
 * class tag. onBindViewHolder records a show event and calls bind, which stores the item for the
 * row click. A row tap navigates to the item and records it through HistoryHelper. A config
 * picType of "yj" applies the RoundTransformation option to all three images.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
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

public class Round3ItemBinder extends ItemViewBinder<Information, Round3ItemBinder.ViewHolder> {

    /**
     * Read in onCreateViewHolder, so each holder keeps the value this binder had when the holder
     * was created. The value decides whether a tap on the class tag opens TagListActivity.
     */
    private boolean showTag = true;

    public Round3ItemBinder() {
    }

    public Round3ItemBinder(boolean showTag) {
        this.showTag = showTag;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_round_item3_layout, parent, false);
        return new ViewHolder(view, showTag);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title, newsDate, newsSource;
        private ImageView iv1,iv2,iv3;

        private TextView tvType;
        private LinearLayout linearLabel;
        private TextView tvTag;
        private View viewMagin;
        private AppConfig.Config config;

        private RequestOptions options;

        public ViewHolder(View itemView, boolean showTag) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            this.iv1 = itemView.findViewById(R.id.frame1_iv);
            this.iv2 = itemView.findViewById(R.id.frame2_iv);
            this.iv3 = itemView.findViewById(R.id.frame3_iv);
            this.tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            tvTag = itemView.findViewById(R.id.tag);
            this.viewMagin = itemView.findViewById(R.id.view_magin);

            CommonUtils.setTextSpance(title);

            // Read once per holder; bind uses it for picType and isShowClassTag.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6.0F)));
            itemView.setOnClickListener((View v) -> {
                // Both listeners report the click to AutoTrackerAgent before acting on it.
                AutoTrackerAgent.onViewClick(v);
                onItemClick(itemView, v);
            });
            tvTag.setOnClickListener((View v) -> {
                AutoTrackerAgent.onViewClick(v);
                onTagClick(showTag, v);
            });
        }

        /**
         * Navigation happens first; HistoryHelper then gets the item together with the title view.
         */
        final void onItemClick(View itemView, View v) {
            NavigateUtils.navigate(itemView.getContext(), item);
            HistoryHelper.clickInformation(item, title);
        }

        /**
         * The tag name is the tag view's current text, which bind sets to item.className.
         */
        final void onTagClick(boolean showTag, View v) {
            if (showTag) {
                TagListActivity.start(v.getContext(), tvTag.getText().toString());
            }
        }

        void bind(Information item) {
            this.item = item;

            // An empty source uses INVISIBLE, so the source view still takes up its space in the
            // row.
            if (TextUtils.isEmpty(item.resource)) {
                newsSource.setVisibility(View.INVISIBLE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }
            newsDate.setText(item.time);
            HistoryHelper.bind(item, title);
            // Both helpers receive the title view, and showTopTitle runs second, so its changes
            // are applied last.
            LabelHelper.showTopTitle(title, item, 3);

            // Expects at least two comma-separated thumbnails, since entries 0 and 1 are indexed
            // directly. Three or more entries fill the third frame; otherwise img3 is null
            // and Glide shows the placeholder, replacing any image from a recycled row.
            String[] thumbnails = item.thumbnail.split(",");
            String img3 = null;
            if (thumbnails.length >= 3) {
                img3 = thumbnails[2];
            }

            // A null config or any picType other than "yj" takes the plain branch with no
            // RoundTransformation.
            if (config != null && "yj".equals(config.picType)) {
                GlideApp.with(iv1).load(thumbnails[0]).apply(options)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv1);
                GlideApp.with(iv2).load(thumbnails[1]).apply(options)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv2);
                GlideApp.with(iv3).load(img3).apply(options).placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv3);
            } else {
                GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv1);
                GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv2);
                GlideApp.with(iv3).load(img3).placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder).into(iv3);
            }

            // A null type hides the badge with INVISIBLE, keeping its space; otherwise only the
            // left drawable is swapped and the other three are passed back unchanged.
            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable d = tvType.getContext().getDrawable(type.resId);
                tvType.setCompoundDrawablesWithIntrinsicBounds(d, tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2], tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }

            //显示标签
            linearLabel.removeAllViews();
            // The strip was emptied just above, so a recycled row never keeps the previous item's
            // labels. An empty or null tagWords leaves the strip empty.
            if (!TextUtils.isEmpty(item.tagWords)) {
                // The pipe sits in a character class because a bare "|" means alternation in a
                // regex. For example, "a|b|c" gives three labels. "a||b" gives an empty middle
                // label, and trailing empty parts are dropped.
                String[] items = item.tagWords.split("[|]");
                for (int i = 0; i < items.length; i++) {
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, linearLabel, false);
                    TextView labelType = view.findViewById(R.id.lable_type);
                    labelType.setText(items[i]);
                    TagHelper.setBackGround(view);
                    // Inserting at index i keeps the labels in the same order as the tagWords
                    // text.
                    linearLabel.addView(view, i);
                }
            }

            //显示标签
            if (config.isShowClassTag && !TextUtils.isEmpty(item.className)) {
                // The class tag needs both the config flag and a non-empty className. Exactly one
                // of the tag and the viewMagin spacer is visible: the spacer is hidden while the
                // tag shows and shown while the tag is gone.
                tvTag.setVisibility(View.VISIBLE);
                viewMagin.setVisibility(View.GONE);
                tvTag.setText(item.className);
            } else {
                tvTag.setVisibility(View.GONE);
                viewMagin.setVisibility(View.VISIBLE);
            }
        }
    }
}
