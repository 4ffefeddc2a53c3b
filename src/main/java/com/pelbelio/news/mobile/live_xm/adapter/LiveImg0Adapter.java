/*
 * Binds a GraphicInfo entry as a text-only row for a MultiType list. The strings of every content
 * block are joined into one text, whatever the block's type. The row also shows a title shared by
 * all rows, an author line built from a string resource, a publish time and an edit time. The edit
 * and delete buttons pass the bound entry to GraphicCallBack, and the holder keeps that entry so
 * listeners set once in its constructor use the current row.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImg0Adapter extends ItemViewBinder<GraphicInfo, LiveImg0Adapter.Live0ImgViewHolder> {

    /**
     * May be null, in which case edit and delete taps do nothing.
     */
    private GraphicCallBack graphicCallBack;
    /**
     * The same title is shown on every row this binder renders.
     */
    private String title;

    public LiveImg0Adapter(GraphicCallBack graphicCallBack, String title) {
        this.graphicCallBack = graphicCallBack;
        this.title = title;
    }

    @NonNull
    @Override
    protected Live0ImgViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new Live0ImgViewHolder(inflater.inflate(R.layout.graphic_live_0img_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Live0ImgViewHolder holder, @NonNull GraphicInfo item) {
        holder.mItem = item;
        StringBuilder content = new StringBuilder();
        // Blocks with null or empty content are skipped, and strings are appended with no
        // separator, e.g. blocks ["a","b"] and ["c"] give "abc".
        for (GraphicInfo.ContentBean c : item.getContent()) {
            if (c.getContent() != null && !c.getContent().isEmpty()) {
                for (String s : c.getContent()) {
                        content.append(s);
                }
            }
        }
        holder.mTvContent.setText(content);
        holder.mTvTitle.setText(title);
        // Format string from resources, filled with the author name.
        String p = holder.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        // Prefers getUsername and falls back to getUser_name only when the former is null or
        // empty.
        if(TextUtils.isEmpty(item.getUsername())){
            String s = String.format(p, item.getUser_name());
            holder.mTvPerson.setText(s);
        }else{
            String s = String.format(p, item.getUsername());
            holder.mTvPerson.setText(s);
        }
        // Publish time is add_time when present, otherwise create_time.
        if(!TextUtils.isEmpty(item.getAdd_time())){
            holder.mTvTimePush.setText(item.getAdd_time());
        }else{
            holder.mTvTimePush.setText(item.getCreate_time());
        }
        // The all-zero timestamp is taken to mean the entry was never updated, so add_time is
        // shown instead.
        if("0000-00-00 00:00:00".equals(item.getUpdate_time())) {
            holder.mEtTime.setText(item.getAdd_time());
        } else {
            holder.mEtTime.setText(item.getUpdate_time());
        }

    }


    /**
     * Inner, not static, so the click listeners can reach the binder's graphicCallBack.
     */
    class Live0ImgViewHolder extends RecyclerView.ViewHolder {


        private TextView mTvContent, mTvTitle, mTvPerson, mTvTimePush, mEtTime;
        private GraphicInfo mItem;

        public Live0ImgViewHolder(View itemView) {
            super(itemView);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvPerson = (TextView) itemView.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) itemView.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) itemView.findViewById(R.id.et_time);
            TextView tvDelete = (TextView) itemView.findViewById(R.id.tv_delet);
            TextView tvEditBtn = (TextView) itemView.findViewById(R.id.tv_edit_btn);
            // mItem is read when the tap happens, not when the listener is created.
            tvEditBtn.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });
            tvDelete.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }
}
