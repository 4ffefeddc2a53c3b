/*
 * Rotates hot-comment cards every five seconds, each card showing the commenter's round avatar,
 * name, like count, comment text and source article title. setDatas rebuilds the cards only when
 * given a non-empty list that differs from the stored copy. needUpdate lets callers check that
 * same difference beforehand.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentFlipper extends ViewFlipper {
    private List<Information> mDatas = new ArrayList<>();

    public CommentFlipper(Context context) {
        super(context);
        initView(context);
    }

    public CommentFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setFlipInterval(5000);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_out);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.tm_qing_news_notify_in);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * True when nothing is stored, the sizes differ or an item is missing by equals; with [A,B]
     * stored, [A,B,C] gives true and [B,A] gives false. The list must not be null.
     */
    public boolean needUpdate(List<Information> informations) {
        if (mDatas.size() <= 0 ||
                mDatas.size() != informations.size() ||
                !mDatas.containsAll(informations)) {
            return true;
        }
        return false;
    }

    public void setDatas(List<Information> informations) {
        // Rebuilds only for a non-empty, different list. Null or empty input keeps the current
        // cards.
        if (mDatas == null
                || (informations != null
                && !informations.isEmpty()
                && informations != mDatas
                && (informations.size() != mDatas.size()
                || !mDatas.containsAll(informations)))) {
            // Example: [B,A] over stored [A,B] is skipped because size and contents match, so the
            // cards keep their old order.
            removeAllViews();
            // Copied, so a caller refilling its list is seen as a change.
            mDatas = new ArrayList<>(informations);

            for (int i = 0; i < informations.size(); i++) {
                Information information = informations.get(i);
                // One card per item in list order, so each child index matches the item's position
                // in mDatas.
                View child = createContentView(information);
                addView(child, new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    private View createContentView(Information information) {
        // Inflated against this flipper without attaching, so the layout root's params are
        // resolved, then replaced by full-size params in setDatas.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.tm_qing_news_item_hot_comment, this, false);

        ImageView imvHead = itemView.findViewById(R.id.imv_head);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvLikeNum = itemView.findViewById(R.id.tv_like_num);
        TextView tvArticle = itemView.findViewById(R.id.tv_article);
        TextView tvContent = itemView.findViewById(R.id.tv_content);

        // The avatar is cropped to a circle, and the default head image shows until it loads.
        GlideApp.with(this)
                .load(information.headPic)
                .placeholder(R.mipmap.tm_qing_news_default_head)
                .transform(new CropCircleTransformation())
                .into(imvHead);
        tvName.setText(information.memberNickname);
        // String.valueOf makes the count text, so a numeric count is not taken by setText as a
        // string resource id.
        tvLikeNum.setText(String.valueOf(information.thumbsUpNumFront));
        tvContent.setText(information.commentContent);
        // Prefixes the article title with a fixed label; a null title prints as "null".
        tvArticle.setText(String.format(Locale.CHINESE, "原文：%s", information.informationTitle));
        return itemView;
    }
}
