/*
 * Binds an Information item to a three-image news row. onBindViewHolder logs the impression and
 * hands all the work to ViewHolder.bind, which sets the source, date, title, three thumbnails,
 * type label, tag-word labels and class tag for each item. The holder reads the app config once in
 * its constructor and keeps it for every later bind. It also stores the bound item so that a row
 * click can navigate and record history. Each visibility is set in both directions because holders
 * are reused across items.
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

/**
 * 新闻 显示三张图
 */
public class NewsItem3Binder extends ItemViewBinder<Information, NewsItem3Binder.ViewHolder> {
    /**
     * Passed to each ViewHolder when it is created, so later changes do not reach holders already
     * built.
     */
    protected boolean showTag = true;

    public NewsItem3Binder() {
    }

    public NewsItem3Binder(boolean showTag) {
        this.showTag = showTag;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_layout, parent, false);
        return new ViewHolder(view,showTag);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information news) {
        // Runs on every bind, so a reused holder logs each item it shows.
        Track.showItem(news.informationId);
        holder.bind(news);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;
        private TextView tvType;
        private LinearLayout linearLabel;
        private TextView tvTag;
        private View viewMagin;
        private RequestOptions options;
        /**
         * Fetched once from AppConfiger during construction, so a holder keeps the config it saw
         * then for all later binds. A null config turns off both the "yj" rounding and the class
         * tag.
         */
        private AppConfig.Config config;

        ViewHolder(View itemView, boolean showTag) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            tvTag = itemView.findViewById(R.id.tag);
            viewMagin = itemView.findViewById(R.id.view_magin);
            // The corner radius is 6dp converted to pixels. It is built once per holder and shared
            // by all three images.
            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6f)));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            CommonUtils.setTextSpance(title);
            // Both listeners read item and tvTag when clicked, so they act on whatever bind last
            // stored.
            itemView.setOnClickListener(view -> navigateItem(itemView, view));
            tvTag.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                openTag(showTag, view);
            });

        }
        /**
         * Opens the item's target first, then records the click through HistoryHelper using the
         * title view.
         */
        final void navigateItem(View itemView, View view) {
            NavigateUtils.navigate(itemView.getContext(), item);
            HistoryHelper.clickInformation(item, title);
        }

        /**
         * With showTag false, a tag click goes no further than the tracking call.
         */
        final void openTag(boolean showTag, View view) {
            // 不显示标签时不能再跳转
            if (showTag) {
                TagListActivity.start(view.getContext(), tvTag.getText().toString());
            }
        }

        void bind(Information item) {
            // Stored before anything else because the click listeners depend on it.
            this.item = item;
            // An empty or null source is hidden with GONE.
            if (TextUtils.isEmpty(item.resource)) {
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }

            newsDate.setText(item.time);
            HistoryHelper.bind(item, title);
            // This row passes 3 as the last argument, where the single-image binder passes 1.
            LabelHelper.showTopTitle(title, item, 3);
            //张图区 显示三张图片
            String[] thumbnails = item.thumbnail.split(",");
            // Needs at least two comma-separated URLs, because thumbnails[1] is read
            // unconditionally. The third is used only when at least three are present: "a,b"
            // leaves img3 null.
            String img3 = null;
            // For "a,b,c,d" the row loads a, b and c, and the fourth URL is ignored.
            if (thumbnails.length >= 3) {
                img3 = thumbnails[2];
            }
            // When picType is "yj", the rounded transformation is applied to all three images;
            // otherwise they load unshaped. Both paths use the same placeholder while loading and
            // on error.
            if (config != null && "yj".equals(config.picType)) {
                GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).apply(options).into(iv1);
                GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).apply(options).into(iv2);
                // Glide treats a null model as a failed load, so iv3 shows the error placeholder
                // when only two URLs are given.
                GlideApp.with(iv3).load(img3).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).apply(options).into(iv3);
            }else {
                GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv1);
                GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv2);
                GlideApp.with(iv3).load(img3).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv3);
            }

            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                // INVISIBLE keeps the type label's space so the row does not shift.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable d = tvType.getContext().getDrawable(type.resId);
                // Only the left compound drawable is replaced; the top, right and bottom drawables
                // are passed back as they were.
                tvType.setCompoundDrawablesWithIntrinsicBounds(d, tvType.getCompoundDrawables()[1], tvType.getCompoundDrawables()[2], tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }
            // Removes the labels from the previous item before new ones are added.
            linearLabel.removeAllViews();
            if (!TextUtils.isEmpty(item.tagWords)) {
                // Splits on a literal pipe, so "hot|local" gives two labels added in order.
                String[] items = item.tagWords.split("[|]");
                for (int i = 0; i < items.length; i++) {
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, linearLabel, false);
                    TextView labelType = (TextView) view.findViewById(R.id.lable_type);
                    labelType.setText(items[i]);
                    TagHelper.setBackGround(view);
                    linearLabel.addView(view, i);
                }
            }
            // Shows either the class tag or the viewMagin spacer. The tag needs a non-null config
            // with isShowClassTag set and a non-empty className.
            if (config != null && config.isShowClassTag&&!TextUtils.isEmpty(item.className)){
                tvTag.setVisibility(View.VISIBLE);
                viewMagin.setVisibility(View.GONE);
                tvTag.setText(item.className);
            }else {
                tvTag.setVisibility(View.GONE);
                viewMagin.setVisibility(View.VISIBLE);
            }
        }

    }
}
