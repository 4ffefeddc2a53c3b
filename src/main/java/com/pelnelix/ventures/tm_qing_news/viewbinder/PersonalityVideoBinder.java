/*
 * Binds one personality video entry into a list row that shows a category label, a source, a type
 * label, a date, a title and a cover image. onCreateViewHolder inflates the row, and the
 * ViewHolder caches its views and the image request options once per row. onBindViewHolder fills
 * the row from the bean and stores that bean on the holder. The row's click listener reads the
 * stored bean, so a tap always acts on the entry most recently bound to that row.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 展示条目
 */
public class PersonalityVideoBinder extends ItemViewBinder<PersonalityBean, PersonalityVideoBinder.VideoViewHolder> {


    @NonNull
    @Override
    protected VideoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_personality_video, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull VideoViewHolder holder, @NonNull PersonalityBean item) {
        // Skips the whole rebind when this holder already shows an entry with the same item id, so
        // the text and cover are not reloaded. It compares ids rather than object identity, so a
        // fresh bean with an unchanged id is also skipped.
        if (holder.personalityBean != null && holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            Log.i("info", "==展示条目相同==" + item.getTitle());
            return;
        }
        // Must be stored before any click, because the click listener builds its navigation target
        // from this field.
        holder.personalityBean = item;

        // Each optional label is hidden with GONE when its text is empty, so the remaining labels
        // close up instead of leaving blank gaps.
        if (!TextUtils.isEmpty(item.getCategory_id())) {
            holder.personality_type.setText(item.getCategory_id());
            holder.personality_type.setVisibility(View.VISIBLE);
        } else {
            holder.personality_type.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getExtra2())) {
            holder.personality_source.setText(item.getExtra2());
            holder.personality_source.setVisibility(View.VISIBLE);
        } else {
            holder.personality_source.setVisibility(View.GONE);

        }

        if (!TextUtils.isEmpty(item.getExtra1())) {
            holder.type.setText(item.getExtra1());
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));

        holder.news_title.setText(item.getTitle());
        // The shared options show the placeholder while loading, when the cover URL is null
        // (fallback) and when loading fails.
        Glide.with(holder.itemView.getContext()).load(item.getCover_url()).apply(holder.options).into(holder.news_thumbnail);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private RatioImageView news_thumbnail;
        private ImageView image_start;
        private TextView personality_type, personality_source, type, news_title, personality_date;
        private RequestOptions options;
        PersonalityBean personalityBean;

        public VideoViewHolder(View itemView) {
            super(itemView);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            news_title = itemView.findViewById(R.id.news_title);
            type = itemView.findViewById(R.id.type);
            news_thumbnail = itemView.findViewById(R.id.news_thumbnail);
            image_start = itemView.findViewById(R.id.image_start);

            // Built once per holder rather than on every bind, and reused for every cover this row
            // loads.
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    // The item id is split on underscores and its second segment is parsed as the
                    // numeric video id, so an id such as "v_42" opens video 42.
                    String[] informationId = personalityBean.getItem_id().split("_");
                    NavigateUtils.navigate2Video(itemView.getContext(), Integer.parseInt(informationId[1]));
                }
            });
        }
    }
}
