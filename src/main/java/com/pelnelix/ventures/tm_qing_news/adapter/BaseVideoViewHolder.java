/*
 * Sets up an inline list video player for one row. The constructor builds a cover image and an
 * option builder once per holder, sizes the player to a 16:9 height from the screen width, and
 * wires full-screen entry and exit to an OrientationUtils that stays disabled except while full
 * screen. bindView then reuses those same objects for each item. Before the builder hands the
 * shared cover to the player again, bindView detaches it from any earlier parent.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;

public abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder {
    private ImageView mPlayerCover;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;
    private NewsItemPlayer newsPlayer;
    private OrientationUtils mOrientationUtils;
    public static final String TAG = BaseVideoViewHolder.class.getName();


    public BaseVideoViewHolder(View itemView) {
        super(itemView);

        // One cover ImageView lives as long as the holder and is handed to the player through the
        // builder on every bind, so it is created here rather than per item.
        mPlayerCover = new ImageView(itemView.getContext());
        mPlayerCover.setScaleType(ImageView.ScaleType.FIT_XY);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

        newsPlayer = itemView.findViewById(R.id.news_player);
        //初始化旋转
        if (mOrientationUtils == null){
            // Orientation handling is bound to the Activity found from the item's context and
            // starts disabled, so scrolling the list does not rotate the screen; only
            // onFullscreenClick enables it.
            mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), newsPlayer);
            mOrientationUtils.setRotateWithSystem(false);//是否跟随系统默认 滑动中
            mOrientationUtils.setEnable(false);
        }

        WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Player width is the screen width minus 27dp of spacing; if dip2px yields 81px on a
        // 1080px-wide screen, the width is 999px.
        int ItemWidth = wm.getDefaultDisplay().getWidth()- UIUtils.dip2px(itemView.getContext(), 27f);

        //修改高度，使用16:9的比例
        ViewGroup.LayoutParams layoutParams = newsPlayer.getLayoutParams();
        // Dividing by 1.77 approximates 16:9; 999 / 1.77 = 564.4, which the int cast truncates to
        // 564px.
        layoutParams.height = (int) (ItemWidth/1.77);
        newsPlayer.setLayoutParams(layoutParams);

        //当前全屏按钮监听
        newsPlayer.getFullscreenButton().setOnClickListener(view -> onFullscreenClick(itemView, view));

        //点击全屏，关闭以后回调取消旋转
        newsPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // Restores portrait and disables orientation again, returning the row to the state
                // the constructor set up before the default callback runs.
                mOrientationUtils.backToProtVideo();
                mOrientationUtils.setEnable(false);
                newsPlayer.showBackIcon();

                super.onQuitFullscreen(url, objects);
            }
        });
    }


    /**
     * Orientation is enabled only while full screen lasts; the onQuitFullscreen callback
     * registered in the constructor turns it off again.
     */
    final void onFullscreenClick(View itemView, View view){
        //横竖屏切换
        mOrientationUtils.setEnable(true);
        newsPlayer.startWindowFullscreen(itemView.getContext(), false, true);
        newsPlayer.showBackIcon();
    }

    public void bindView(Information information) {
        if (information != null){
            newsPlayer.setParams(information);

            // After an earlier bind of this recycled holder, the cover may still be a child of the
            // player. A View can have only one parent, so it is removed before being handed over
            // again.
            if (mPlayerCover.getParent() != null){
                ViewGroup viewGroup = (ViewGroup) (mPlayerCover.getParent());
                viewGroup.removeView(mPlayerCover);
            }
            Glide.with(mPlayerCover).load(information.informationImg).into(mPlayerCover);
            // With no videoInfo the url stays an empty string rather than null, and the player is
            // still built. TAG is shared by every holder of this class, while the adapter position
            // set below tells rows apart.
            String url = "";
            if (information.videoInfo != null){
               url = information.videoInfo.videoSrc;
            }
            //配置gsyVideoOptionBuilder
            gsyVideoOptionBuilder
                    .setThumbImageView(mPlayerCover)
                    .setIsTouchWiget(false)
                    .setIsTouchWigetFull(false)
                    .setCacheWithPlay(false)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(false)
                    .setUrl(url)
                    .setPlayPosition(getAdapterPosition())
                    .setDismissControlTime(3000)
                    .build(newsPlayer);
        }
    }
}
