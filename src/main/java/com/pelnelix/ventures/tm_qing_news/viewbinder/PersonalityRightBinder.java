/*
 * Binds a PersonalityBean to a card with title, category, source, friendly date and one thumbnail
 * on the right. A holder keeps its last bean and skips rebinding when the item id matches. A click
 * trims a trailing "/undefined" from the url and opens it in an H5 page.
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
 * 人物-右图
 */
public class PersonalityRightBinder extends ItemViewBinder<PersonalityBean, PersonalityRightBinder.RightViewHolder> {

    @NonNull
    @Override
    protected RightViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return new RightViewHolder(inflater.inflate(R.layout.item_personality_right, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RightViewHolder holder, @NonNull PersonalityBean item) {
        // An equal item id is taken to mean the card already shows this content, so nothing is
        // reset or reloaded.
        if (holder.personalityBean != null && holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            Log.i("info", "==展示条目相同==" + item.getTitle());
            return;
        }
        holder.personalityBean = item;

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
        holder.personali_title.setText(item.getTitle());
        //加载图片
        Glide.with(holder.itemView.getContext()).load(item.getCover_url()).apply(holder.options).into(holder.personality_thumbnail);
    }

    class RightViewHolder extends RecyclerView.ViewHolder {

        TextView personali_title;

        TextView personality_type;

        TextView personality_source;

        TextView personality_date;
        RatioImageView personality_thumbnail;

        /**
         * Last bound bean; the bind guard and the click handler both depend on it.
         */
        PersonalityBean personalityBean;
        RequestOptions options;

        public RightViewHolder(View itemView) {
            super(itemView);
            personali_title = itemView.findViewById(R.id.personali_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            personality_thumbnail = itemView.findViewById(R.id.personality_thumbnail);
            // Built once per holder and reused on each bind; there is no corner transformation.
            options = new RequestOptions().placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    String url = personalityBean.getUrl();
                    // Cuts the 10-character "/undefined" suffix, so a/b/undefined opens as a/b;
                    // other urls pass through.
                    if (!TextUtils.isEmpty(url) && url.endsWith("/undefined")) {
                        url = url.substring(0, url.length() - 10);
                    }
                    // Title, content and cover_url go to the H5 page with the cleaned url; the
                    // last argument is 0, as in the other text-style cards.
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
