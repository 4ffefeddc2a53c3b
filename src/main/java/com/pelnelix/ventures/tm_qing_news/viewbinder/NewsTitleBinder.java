/*
 * Binds a NewsTitle to a group header row showing the group name, a background colour and an
 * optional "more" link. The holder paints its prefix bar with the theme colour once at creation
 * and keeps the bound title. A click on "more" then picks a destination from that title's style
 * and URL fields. Two paths start an activity with the title's data as extras, while the
 * "recommend_matrix" style calls a static method looked up by reflection.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsServiceMoreActivity;

import java.lang.reflect.Method;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 新闻分组标题
 */
public class NewsTitleBinder extends ItemViewBinder<NewsTitle, NewsTitleBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_title_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsTitle newsTitle) {
        holder.item = newsTitle;
        holder.title.setText(newsTitle.titleName);
        // An empty value or a bare "#" falls back to the gray resource. Any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on strings it cannot parse.
        if (!TextUtils.isEmpty(newsTitle.backColor) && !"#".equals(newsTitle.backColor)) {
            holder.layoutBack.setBackgroundColor(Color.parseColor(newsTitle.backColor));
        } else {
            holder.layoutBack.setBackgroundColor(holder.itemView.getResources().getColor(R.color.qing_news_item_gray));
        }
        // Only 0 hides the "more" text and its arrow, and any other value shows them. INVISIBLE
        // keeps the header layout from shifting.
        if (newsTitle.isMore == 0) {
            holder.news_group_more.setVisibility(View.INVISIBLE);
            holder.image_right.setVisibility(View.INVISIBLE);
        } else {
            holder.news_group_more.setVisibility(View.VISIBLE);
            holder.image_right.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private NewsTitle item;
        private TextView title;
        private ConstraintLayout layoutBack;
        private TextView news_group_more;
        private ImageView image_right;


        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            layoutBack = itemView.findViewById(R.id.layout_back);
            View groupPrefix = itemView.findViewById(R.id.group_prefix);
            news_group_more = itemView.findViewById(R.id.news_group_more);
            image_right = itemView.findViewById(R.id.image_right);
            // 设置背景颜色
            int currentThemeColor = ServerConfig.getThemeColor(itemView.getContext());
            groupPrefix.setBackgroundColor(currentThemeColor);
            // Only the "more" text has a listener; the rest of the header does not respond to
            // clicks here.
            news_group_more.setOnClickListener(view -> onMoreClick(itemView, view));
        }

        final void onMoreClick(View itemView, View view) {
            Context context =view.getContext();
            // Any style other than "recommend_matrix", null included, takes one of the activity
            // paths.
            if (!"recommend_matrix".equals(item.style)){
                if (!TextUtils.isEmpty(item.moreAndroidUrl)) {
                    // 有 moreAndroidUrl 时打开服务页
                    Intent intent=new Intent(context, TMNewsServiceMoreActivity.class);
                    intent.putExtra("title", item.titleName);
                    intent.putExtra("url", item.moreAndroidUrl);
                    // The same "plate_id" key carries moreAndroidParam here and plateId in the
                    // list branch below.
                    intent.putExtra("plate_id",item.moreAndroidParam);
                    context.startActivity(intent);
                } else {
                    Intent intent=new Intent(context, TMNewsListMoreActivity.class);
                    intent.putExtra("title", item.titleName);
                    // 栏目Id
                    intent.putExtra("plate_id", item.plateId);
                    // 新闻列表样式
                    intent.putExtra("plate_style",item.style);
                    // Passes jxWH and jxRow along unchanged under the jx_banner keys.
                    intent.putExtra("jx_banner_wh",item.jxWH);
                    intent.putExtra("jx_banner_row",item.jxRow);
                    context.startActivity(intent);
                }
            }else {
                try {
                    // The class is looked up by name at runtime, so this module does not need it
                    // to compile. The method must be public, take (Context, int), and is called
                    // with 0.
                    Class<?> aClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                    Method startAttentManager = aClass.getMethod("startAttentManager", Context.class, int.class);
                    startAttentManager.invoke(startAttentManager, itemView.getContext(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(itemView.getContext(),"跳转失败");
                }
            }
        }
    }
}
