/*
 * Lists the replies under one hot comment, each as one line with the replier's name and a colon in
 * blue, followed by the reply text. The adapter keeps its own copy of the list. Callers check
 * needUpdate and then call setDatas, which replaces the copy but does not notify the view, so the
 * caller has to trigger the refresh.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.HotComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under a hot comment: the replier's name, then the reply.
 */
public class HotSubCommentAdapter extends RecyclerView.Adapter<HotSubCommentAdapter.ViewHolder> {
    private final List<HotComment> mDatas = new ArrayList<>();

    /** Whether these replies differ from the ones shown. */
    public boolean needUpdate(List<HotComment> children) {
        // A null list counts as empty, so passing null when nothing is shown reports no change;
        // comparison goes by list order and HotComment.equals.
        List<HotComment> next = children == null ? new ArrayList<>() : children;
        return !mDatas.equals(next);
    }

    public void setDatas(List<HotComment> children) {
        mDatas.clear();
        if (children != null) {
            mDatas.addAll(children);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_hot_sub_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HotComment item = mDatas.get(position);
        String name = item.memberNickname == null ? "" : item.memberNickname;
        // A null name or null content becomes empty text. The colour span covers the name plus the
        // colon: a 4-character name gives a span from 0 to 5, which ends just after the colon.
        SpannableString text = new SpannableString(name + "：" + (item.commentContent == null ? "" : item.commentContent));
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#3F6FB6")), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvContent.setText(text);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
