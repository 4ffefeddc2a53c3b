/*
 * Binds a PersonalityBean to a large-image card with title, optional badge, category, source,
 * friendly date and a rounded cover image. Each holder remembers its last bean, so rebinding it
 * with the same item id does nothing. A click opens a picture view for the numeric part of the
 * item id.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 人物大图
 */
public class PersonalityBigBinder extends ItemViewBinder<PersonalityBean, PersonalityBigBinder.BigViewHolder> {

    @NonNull
    @Override
    protected BigViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return new BigViewHolder(inflater.inflate(R.layout.item_personolity_big, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BigViewHolder holder, @NonNull PersonalityBean item) {
        // Same item id as the bean already shown means the views are current, so text and image
        // loading are skipped.
        if (holder.personalityBean != null && holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            Log.i("info", "==展示条目相同==" + item.getTitle());
            return;
        }
        holder.personalityBean = item;

        holder.news_title.setText(item.getTitle());
        // extra1 is a badge: hidden when null or empty, otherwise shown with its text.
        if (TextUtils.isEmpty(item.getExtra1())) {
            holder.type.setVisibility(View.GONE);
        } else {
            holder.type.setText(item.getExtra1());
            holder.type.setVisibility(View.VISIBLE);
        }

        // 展示类型
        if (!TextUtils.isEmpty(item.getCategory_id())) {
            holder.personality_type.setText(item.getCategory_id());
            holder.personality_type.setVisibility(View.VISIBLE);
        } else {
            holder.personality_type.setVisibility(View.GONE);
        }

        // 来源
        if (!TextUtils.isEmpty(item.getExtra2())) {
            holder.personality_source.setText(item.getExtra2());
            holder.personality_source.setVisibility(View.VISIBLE);
        } else {
            holder.personality_source.setVisibility(View.GONE);
        }
        // Publish time is turned into display text by UIUtils.toFrendlyDate.
        holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));


        //加载图片
        Glide.with(holder.itemView.getContext()).load(item.getCover_url())
                .apply(holder.options).into(holder.news_thumbnail);
    }

    class BigViewHolder extends RecyclerView.ViewHolder {

        TextView personality_type;

        TextView personality_source;

        TextView personality_date;

        TextView news_title;

        TextView type;
        RatioImageView news_thumbnail;

        /**
         * Last bound item; read by the same-item check and by the click handler.
         */
        PersonalityBean personalityBean;

        RequestOptions options;

        public BigViewHolder(View itemView) {
            super(itemView);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            news_title = itemView.findViewById(R.id.news_title);
            type = itemView.findViewById(R.id.type);
            news_thumbnail = itemView.findViewById(R.id.news_thumbnail);

            // One placeholder covers loading, a null URL and a failed load; corner radius is 10 dp
            // converted to pixels for this device.
            options = new RequestOptions().placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 10)));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    String item_id = personalityBean.getItem_id();
                    // Expects an id of the form prefix_number: for prefix_42, substring[1] is "42"
                    // and parseInt gives 42. An id with no "_" throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    String[] substring = item_id.split("_");
                    NavigateUtils.navigate2Pic(itemView.getContext(), Integer.parseInt(substring[1]), 1);
                }
            });
        }
    }
}
