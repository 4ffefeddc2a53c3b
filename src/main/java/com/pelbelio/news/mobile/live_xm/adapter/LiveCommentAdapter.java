/*
 * Renders live-stream comments with a circular avatar, a user-name label and emoticon-aware
 * content. The constructor builds one XEmoticon with two resolver factories, and all rows share
 * it. displayEmoticon writes each comment's content into that row's text view. Avatars that are
 * not absolute URLs are prefixed with the server base URL. Glide then loads them with a circular
 * crop, using the default head as both placeholder and error image.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.holder.LiveCommentHolder;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.plugins.imagepicker.compresshelper.StringUtil;

import java.util.List;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentHolder> {

    /**
     * Held by reference, so callers must notify the adapter after adding comments.
     */
    private List<LiveCommentRes.Comment> mList;

    private final XEmoticon xEmoticon;

    /**
     * The default head covers both the loading period and a failed load, so each row always shows
     * an avatar-shaped image.
     */
    private RequestOptions options = new RequestOptions()
            .error(R.drawable.default_head)
            .placeholder(R.drawable.default_head)
            .transform(new CropCircleTransformation());

    public LiveCommentAdapter(List<LiveCommentRes.Comment> list) {
        this.mList = list;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())//添加本地资源解析器
                .addResolverFactory(DefResolverFactory.create())//添加本地资源解析器
                .build();

    }

    @Override
    public LiveCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_comment_item_layout,
                parent, false);
        return new LiveCommentHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LiveCommentHolder holder, int position) {
        LiveCommentRes.Comment item = mList.get(position);
        xEmoticon.displayEmoticon(holder.mCommitTv, item.content);
        String username = item.username;
        // An empty name gets a generic user label. Otherwise double quotes are stripped and a
        // full-width colon is appended, so "\"abc\"" becomes "abc：".
        if(StringUtil.isEmpty(username)){
            username = "用户:";
        }else{
            username = username.replace("\"","") + "：";
        }
        holder.mUserNameTv.setText(username);
        String headUrl = item.avatar;
        // An avatar containing "http" anywhere is used as is. A relative path such as "/a.png"
        // becomes TMServerConfig.BASE_URL + "/a.png". A null avatar is passed through unchanged.
        if(headUrl != null && !item.avatar.contains("http")){
            headUrl = TMServerConfig.BASE_URL + headUrl;
        }
        Glide.with(holder.itemView).load(headUrl).apply(options).into(holder.imvHead);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
