/*
 * Renders a news Information item as a row with a title, date, optional source, three thumbnails
 * and a type badge. onBindViewHolder reports the item through Track.showItem and then hands all
 * view filling to ViewHolder.bind. bind parses the config's picProportion into one ratio shared by
 * the three images and uses it to choose between rounded and plain loading. loadImage is the one
 * place that builds the Glide request, with or without the holder's rounded-corner options. The
 * holder keeps the bound item, so its click listener, set once in the constructor, navigates to
 * whatever was bound last.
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
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class LocationTack3Binder extends ItemViewBinder<Information, LocationTack3Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_style_right_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Reported before binding, on every bind including those of recycled holders.
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private RatioImageView iv1, iv2, iv3;
        private TextView tvType;
        private RequestOptions options;
        private AppConfig.Config config;

        /**
         * Setup done once per holder: the views, the corner transform built from 6dp converted to
         * pixels, and the config as read at creation time, all of which later binds reuse.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            newsSource.setVisibility(View.GONE);
            CommonUtils.setTextSpance(title);
            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6)));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        void bind(Information item) {
            // Kept for the click listener, which reads it at tap time.
            this.item = item;
            if (TextUtils.isEmpty(item.resource)) {
                // Set in both branches so a recycled holder does not keep the last item's source
                // visible.
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }
            newsDate.setText(item.time);
            LabelHelper.showTopTitle(title, item, 3);
            // The first two comma-separated entries are loaded directly; the third is loaded only
            // if present.
            String[] items = item.thumbnail.split(",");
            // Stays 1.77 if picProportion is null, lacks exactly one colon, or has a part that is
            // not a number, because any exception is caught and printed.
            float pic_proportion = 1.77f;
            try {
                String[] size = this.config.picProportion.split(":");
                if (size.length == 2) {
                    float proportionA = Float.parseFloat(size[0]);
                    float proportionB = Float.parseFloat(size[1]);
                    // For example, "4:3" gives about 1.333 and "16:9" about 1.778.
                    pic_proportion = proportionA / proportionB;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All three images take the same ratio, so the row's frames keep one shape.
            iv1.setRatio(pic_proportion);
            iv2.setRatio(pic_proportion);
            iv3.setRatio(pic_proportion);
            // Below 1.77 the images get rounded corners: "4:3" does, while "16:9" and the default
            // 1.77 load plain.
            if (pic_proportion < 1.77f) {
                loadImage(items[0], iv1, options);
                loadImage(items[1], iv2, options);
            } else {
                loadImage(items[0], iv1, null);
                loadImage(items[1], iv2, null);
            }
            // With only two URLs, img3 stays null; Glide treats a null model as a failed load, so
            // iv3 shows the placeholder set as the error image.
            String img3 = null;
            if (items.length >= 3) {
                img3 = items[2];
            }
            if (pic_proportion < 1.77f) {
                loadImage(img3, iv3, options);
            } else {
                loadImage(img3, iv3, null);
            }
            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                // INVISIBLE keeps the badge's space so the text around it does not move.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable d = tvType.getContext().getDrawable(type.resId);
                // Swaps only the left drawable and passes the existing top, right and bottom
                // drawables back in.
                tvType.setCompoundDrawablesWithIntrinsicBounds(d,
                        tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2],
                        tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }
        }

        /**
         * A null ops loads without any transform; a non-null ops is applied after the shared
         * placeholder and error images.
         */
        private void loadImage(String url, RatioImageView image, RequestOptions ops) {
            if (ops != null) {
                GlideApp.with(image)
                        .load(url)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder)
                        .apply(ops)
                        .into(image);
            } else {
                GlideApp.with(image)
                        .load(url)
                        .placeholder(R.mipmap.tm_qing_news_placeholder)
                        .error(R.mipmap.tm_qing_news_placeholder)
                        .into(image);
            }
        }
    }
}
