/*
 * Inflates the shared goods-card layout into this FrameLayout and wires its buy button. setGoods
 * fills in the image, name and price, makes the card visible and stores the external link. hide
 * clears the link again. The click handler reads that stored link, so a button press only opens
 * H5Activity while a non-empty link from the latest setGoods call is present.
 */
package com.pelnelix.ventures.devkit.view.goods;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.R;
import com.pelnelix.ventures.devkit.web.H5Activity;

/**
 * 悬浮商品卡片（与直播间的商品卡片同一布局 elive_anchor_recommend）：图片、名称、价格，
 * 点“购买”打开商品外链
 */
public class FloatingGoods extends FrameLayout {

    private String mExternalUrl;

    public FloatingGoods(Context context) {
        this(context, null);
    }

    public FloatingGoods(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingGoods(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, the layout's views become direct children of this view,
        // so the later findViewById calls resolve against it.
        LayoutInflater.from(context).inflate(R.layout.elive_anchor_recommend, this, true);
        findViewById(R.id.buy_now).setOnClickListener(v -> {
            // Tracking is recorded on every press, even when there is no link to open.
            AutoTrackerAgent.onViewClick(v);
            if (!TextUtils.isEmpty(mExternalUrl)) {
                H5Activity.start(v.getContext(), mExternalUrl);
            }
        });
    }

    /**
     * 显示商品；没有外链时“购买”不响应
     */
    public void setGoods(String name, String price, String img, String externalUrl) {
        setVisibility(View.VISIBLE);
        mExternalUrl = externalUrl;
        // These two views belong to the live-room variant of the shared layout, so they are hidden
        // here on each call.
        findViewById(R.id.icon).setVisibility(View.GONE);
        findViewById(R.id.tv_title_tag).setVisibility(View.GONE);
        // Glide.with(this) ties the image load to this view, so a later call replaces the pending
        // load into the same ImageView.
        Glide.with(this).load(img).into((ImageView) findViewById(R.id.goods_pic));
        ((TextView) findViewById(R.id.title)).setText(name);
        ((TextView) findViewById(R.id.new_price)).setText(String.format("¥%s", price));
    }

    public void hide() {
        setVisibility(View.GONE);
        // Clearing the link stops a hidden card's button from opening the last product.
        mExternalUrl = null;
    }
}
