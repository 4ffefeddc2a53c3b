/*
 * Shows or hides the count and source views of a video item's menu bar according to four switches
 * in the app config.
 */
package com.pelbelio.news.mobile.live_xm.video.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.devkit.pojo.AppConfig;

public class VideoPlayUtils {
    public static final String TAG = "video_player_list";

    /**
     * Each config flag controls a pair of views: comment icon and count, praise checkbox and
     * count, watch icon and count, source logo and name. A disabled flag sets the pair to GONE, so
     * it takes no layout space. A null config changes nothing, so views keep whatever visibility
     * they had. All eight views are dereferenced once config is non-null, so none may be null
     * then.
     */
    public static void setMenuView(AppConfig.Config config, ImageView ivComment, TextView tvCommentCount, TextView tvPraiseCount, CheckBox cbPraise, TextView tvWatchCount, ImageView imvScan, ImageView imvSource, TextView tvSourceName) {
        if (config != null) {
            if (config.isEnableCommentNum) {
                ivComment.setVisibility(View.VISIBLE);
                tvCommentCount.setVisibility(View.VISIBLE);
            } else {
                ivComment.setVisibility(View.GONE);
                tvCommentCount.setVisibility(View.GONE);
            }


            if (config.isEnableLikeNum) {
                tvPraiseCount.setVisibility(View.VISIBLE);
                cbPraise.setVisibility(View.VISIBLE);
            } else {
                tvPraiseCount.setVisibility(View.GONE);
                cbPraise.setVisibility(View.GONE);
            }


            if (config.isEnableScanNum) {
                tvWatchCount.setVisibility(View.VISIBLE);
                imvScan.setVisibility(View.VISIBLE);
            } else {
                tvWatchCount.setVisibility(View.GONE);
                imvScan.setVisibility(View.GONE);
            }

            if (config.isShowLogoAndName) {
                imvSource.setVisibility(View.VISIBLE);
                tvSourceName.setVisibility(View.VISIBLE);
            } else {
                imvSource.setVisibility(View.GONE);
                tvSourceName.setVisibility(View.GONE);
            }
        }
    }
}
