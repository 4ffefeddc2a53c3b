/*
 * Binds a news item to a card row with three thumbnails. onCreateViewHolder inflates the card, and
 * the holder looks up its views and themes the pin tag once. onBindViewHolder reports the item and
 * hands it to the holder's bind, which fills text, images, type badge and tag labels. The holder
 * stores the bound item for the row click listener set in its constructor, which navigates to it
 * and then records the click in history.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem3Binder extends ItemViewBinder<Information, CardNewsItem3Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_style_card_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {

        // Reported on every bind, before the holder fills its views.
        Track.showItem(item.informationId);

        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;

        private TextView tvType;

        private TextView tvTop;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);

            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);

            tvType = itemView.findViewById(R.id.type);

            tvTop = itemView.findViewById(R.id.news_top);
            // The stored theme colour is a "#RRGGBB" string; replacing "#" with "#33" puts an
            // alpha byte in front. So "#FF5500" becomes "#33FF5500", which parseColor reads as
            // ARGB with alpha 0x33, 51 of 255 or about 20% opacity. This gives a faint tinted
            // background behind the full-colour text.
            String color = TMSharedPUtil.getTMThemeColor(itemView.getContext());
            color = color.replace("#", "#33");
            // The tag's background in the layout must be a GradientDrawable, or this cast throws
            // ClassCastException when the holder is created.
            GradientDrawable drawable = (GradientDrawable) tvTop.getBackground();
            drawable.setColor(Color.parseColor(color));
            tvTop.setTextColor(ServerConfig.getThemeColor(itemView.getContext()));
            linearLabel =  itemView.findViewById(R.id.linear_label);
            CommonUtils.setTextSpance(title);
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
                HistoryHelper.clickInformation(item, title);
            });
        }

        void bind(Information item) {
            // Kept for the click listener, which reads it when tapped rather than when the
            // listener was set.
            this.item = item;
            if (TextUtils.isEmpty(item.resource)) {
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }
            newsDate.setText(item.time);
            HistoryHelper.bind(item, title);
            title.setText(item.informationTitle);
            if (item.top == 1) {
                tvTop.setVisibility(View.VISIBLE);
            } else {
                tvTop.setVisibility(View.GONE);
            }
            // Entries map to iv1, iv2 and iv3 in order; "a,b,c" fills all three.
            String[] thumbnails = item.thumbnail.split(",");
            GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv1);
            GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv2);
            // The third image is taken when there are at least three entries. With only two,
            // img3 stays null. Loading null still clears any image left from a recycled
            // row and shows the placeholder drawable.
            String img3 = null;
            if (thumbnails.length >= 3) {
                img3 = thumbnails[2];
            }
            GlideApp.with(iv3).load(img3).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(iv3);

            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            // INVISIBLE keeps the badge's space so the row layout does not shift when no type
            // applies.
            if (type == null) {
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable d = tvType.getContext().getDrawable(type.resId);
                // Only the left compound drawable changes; top, right and bottom are passed back
                // as they are.
                tvType.setCompoundDrawablesWithIntrinsicBounds(d, tvType.getCompoundDrawables()[1], tvType.getCompoundDrawables()[2], tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }

            // Cleared on every bind so a recycled row does not keep the previous item's labels.
            linearLabel.removeAllViews();
            if (!TextUtils.isEmpty(item.tagWords)) {
                // A literal pipe as the separator: "hot|local" yields two labels, and trailing
                // empty parts are dropped by split.
                String[] items = item.tagWords.split("[|]");
                for (int i = 0; i < items.length; i++) {
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, linearLabel, false);
                    TextView labelType = view.findViewById(R.id.lable_type);
                    labelType.setText(items[i]);
                    TagHelper.setBackGround(view);
                    linearLabel.addView(view, i);
                }
            }
        }
    }
}
