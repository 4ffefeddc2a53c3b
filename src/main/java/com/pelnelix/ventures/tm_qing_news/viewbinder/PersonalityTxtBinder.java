/*
 * Binds a PersonalityBean to a text-only card with title, category, source and friendly date, and
 * loads no image. A holder skips rebinding when the item id matches its last bean. A click opens
 * the item's url, minus any trailing "/undefined", in an H5 page.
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

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;

import me.drakeet.multitype.ItemViewBinder;

public class PersonalityTxtBinder extends ItemViewBinder<PersonalityBean, PersonalityTxtBinder.TxtViewHolder> {
    @NonNull
    @Override
    protected TxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return new TxtViewHolder(inflater.inflate(R.layout.item_personality_txt, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TxtViewHolder holder, @NonNull PersonalityBean item) {
        // A repeated item id leaves the holder as it is, avoiding needless text resets during
        // scrolling.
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
        // Publish time is shown through UIUtils.toFrendlyDate, as in the other personality cards.
        holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));
        holder.personality_title.setText(item.getTitle());
    }

    class TxtViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind that changes item; the click listener reads the url and other fields
         * from it.
         */
        PersonalityBean personalityBean;

        TextView personality_title;

        TextView personality_type;

        TextView personality_source;

        TextView personality_date;

        public TxtViewHolder(View itemView) {
            super(itemView);
            personality_title = itemView.findViewById(R.id.personality_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    String url = personalityBean.getUrl();
                    // The suffix is 10 characters, so a/b/undefined becomes a/b before navigation;
                    // an empty url is left unchanged.
                    if (!TextUtils.isEmpty(url) && url.endsWith("/undefined")) {
                        url = url.substring(0, url.length() - 10);
                    }
                    // The cover_url is still passed on even though this card shows no image.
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
