/*
 * Shows a RecommendInfo as a list row with a title, source, date, three thumbnails and a type
 * badge, and opens the item when the row is tapped. onCreateViewHolder inflates the layout and
 * builds a ViewHolder, which finds its views once, prepares a RoundTransformation option and reads
 * the app config. onBindViewHolder records a show event through Track and then calls bind, which
 * stores the item for the click listener. bind works out the thumbnail aspect ratio from the
 * config's picProportion string, and that ratio also decides whether the images get the
 * RoundTransformation option.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class Recommend3Binder extends ItemViewBinder<RecommendInfo, Recommend3Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo item) {
        // This runs on every bind, so a recycled row that scrolls back into view records another
        // show event.
        Track.showItem(item.getItemId());
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by each bind and read by the click listener, so a tap navigates with the item bound
         * most recently.
         */
        private RecommendInfo item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private RatioImageView iv1;
        private RatioImageView iv2;
        private RatioImageView iv3;
        private TextView tvType;
        private RequestOptions options;
        private AppConfig.Config config;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            // The tag view is hidden once here and nothing in this holder shows it again.
            TextView tag = itemView.findViewById(R.id.tag);
            tag.setVisibility(View.GONE);
            CommonUtils.setTextSpance(title);
            // The 6dp radius is converted to pixels once per holder and reused for every image
            // this holder loads.
            options = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6.0F)));
            // Read once when the holder is created; every later bind uses this same config object
            // for picProportion.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            itemView.setOnClickListener((View v) -> {
                onItemClick(itemView, v);
            });
        }

        final void onItemClick(View itemView, View v) {
            NavigateUtils.recommNnavigate(itemView.getContext(), item);
        }

        void bind(RecommendInfo item) {
            this.item = item;

            if (TextUtils.isEmpty(item.getResource())) {
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.getResource());
            }
            // Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so
            // 1,600,000,000 becomes 1,600,000,000,000 without int overflow.
            newsDate.setText(UIUtils.getTimeFormatText(item.getPublishTime() * 1000L));
            title.setText(item.getTitle());

            // Entries 0 and 1 are indexed directly below, so coverUrl needs at least two
            // comma-separated URLs.
            String[] thumbnails = item.getCoverUrl().split(",");
            // Default ratio. The catch below keeps it when picProportion is null, the config is
            // null or a part is not a number, and the length check keeps it unless there is
            // exactly one colon. For example, "4:3" gives 4 / 3 ≈ 1.33.
            float pic_proportion = 1.77f;
            try {
                String[] proportionItems = config.picProportion.split(":");
                if (proportionItems.length == 2) {
                    pic_proportion = Float.parseFloat(proportionItems[0]) / Float.parseFloat(proportionItems[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All three frames get the same ratio so the images line up at equal height.
            iv1.setRatio(pic_proportion);
            iv2.setRatio(pic_proportion);
            iv3.setRatio(pic_proportion);

            // Only a ratio below 1.77 uses the RoundTransformation option. For example, "4:3"
            // (1.33) takes this branch, while "16:9" (1.777…) and the 1.77 default load without
            // it.
            if (pic_proportion < 1.77f) { //加载圆角图片
                loadImage(thumbnails[0], iv1, options);
                loadImage(thumbnails[1], iv2, options);
            } else {
                loadImage(thumbnails[0], iv1, null);
                loadImage(thumbnails[1], iv2, null);
            }

            // A list of three or more entries fills the third frame; two entries leave it
            // null. Glide then shows the placeholder, which also replaces an image left on a
            // recycled row.
            String img3 = null;
            if (thumbnails.length >= 3) {
                img3 = thumbnails[2];
            }

            if (pic_proportion < 1.77f) {
                loadImage(img3, iv3, options);
            } else{
                loadImage(img3, iv3, null);
            }

            // A null type hides the badge with INVISIBLE, so the badge keeps its space in the
            // layout.
            NavigateUtils.Type type = NavigateUtils.getRecommendType(item);
            if (type == null) {
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable d = tvType.getContext().getDrawable(type.resId);
                // Only the left drawable is replaced; the current top, right and bottom drawables
                // are passed back so they are kept.
                tvType.setCompoundDrawablesWithIntrinsicBounds(d, tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2], tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }
        }

        /**
         * The placeholder covers both loading and failure; a null ops loads the image without any
         * transformation.
         */
        private void loadImage(String url, RatioImageView image, RequestOptions ops) {
            if(ops != null) {
                GlideApp.with(image).load(url)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder)
                        .apply(ops)
                        .into(image);
            }else{
                GlideApp.with(image).load(url)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder)
                        .into(image);
            }
        }
    }

}
