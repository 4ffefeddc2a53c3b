/*
 * Binds a PersonalityBean to a title card with category, source, friendly date and three
 * thumbnails taken from one comma-separated cover_url. Like the other personality binders, a
 * holder skips rebinding when the item id matches its last bean. A click opens the item's url in
 * an H5 page.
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
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 人物-图文混排
 */
public class PersonalityImgTxtBinder extends ItemViewBinder<PersonalityBean, PersonalityImgTxtBinder.ImgTxtViewHolder> {

    @NonNull
    @Override
    protected ImgTxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return new ImgTxtViewHolder(inflater.inflate(R.layout.item_personality_imgtxt, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ImgTxtViewHolder holder, @NonNull PersonalityBean item) {
        // A matching item id means the same content, so the views and three image requests are not
        // rebuilt.
        if (holder.personalityBean != null && holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            Log.i("info", "==展示条目相同==" + item.getTitle());
            return;
        }
        holder.personalityBean = item;

        holder.personality_it_title.setText(item.getTitle());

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
        holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));

        //加载图片
        String[] split = item.getCover_url().split(",");
        Glide.with(holder.itemView.getContext()).load(split[0])
                .apply(holder.options).into(holder.personality_it_iv);
        Glide.with(holder.itemView.getContext()).load(split[1])
                .apply(holder.options).into(holder.personality_it2_iv);
        Glide.with(holder.itemView.getContext()).load(split[2])
                .apply(holder.options).into(holder.personality_it3_iv);
    }

    class ImgTxtViewHolder extends RecyclerView.ViewHolder {

        TextView personality_it_title;

        TextView personality_type;

        TextView personality_source;

        TextView personality_date;
        RatioImageView personality_it_iv;
        RatioImageView personality_it2_iv;
        RatioImageView personality_it3_iv;

        /**
         * Holds the bean last shown; the click listener reads url, title, content and cover from
         * it.
         */
        PersonalityBean personalityBean;

        RequestOptions options;

        public ImgTxtViewHolder(View itemView) {
            super(itemView);
            personality_it_title = itemView.findViewById(R.id.personality_it_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            personality_it_iv = itemView.findViewById(R.id.personality_it_iv);
            personality_it2_iv = itemView.findViewById(R.id.personality_it2_iv);
            personality_it3_iv = itemView.findViewById(R.id.personality_it3_iv);

            // No transformation here, unlike the large-image card, so these thumbnails are not
            // rounded by Glide.
            options = new RequestOptions().placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    String url = personalityBean.getUrl();
                    // "/undefined" is 10 characters, so exactly that suffix is cut: a/b/undefined
                    // becomes a/b. A null or empty url is passed on unchanged.
                    if (!TextUtils.isEmpty(url) && url.endsWith("/undefined")) {
                        url = url.substring(0, url.length() - 10);
                    }
                    // The full cover_url string, commas included, goes to the H5 page, not just
                    // its first image.
                    NavigateUtils.navigate2H5(itemView.getContext(),
                            personalityBean.getTitle(),
                            personalityBean.getContent(),
                            url,
                            personalityBean.getCover_url(),
                            0);
                }
            });
        }
    }
}
