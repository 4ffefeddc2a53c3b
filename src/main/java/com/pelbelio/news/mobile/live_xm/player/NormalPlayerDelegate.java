/*
 * Binds the overlay controls inside an FcPlayer layout and drives them from the base delegate's
 * callbacks: the back button, star checkbox, DLNA icon, view count and duration, title, loading
 * view, and pause and watermark ads. init finds every view and wires the click listeners, so it
 * has to run before the other callbacks, most of which dereference those views without checks. Two
 * flags change later behaviour: listMode, set by enableListMode, and needTitle, set by
 * enableTitle, together decide whether setParam writes the title. The app config, read once in the
 * constructor, decides at init whether the DLNA icon is shown. Ad clicks read the target URLs from
 * the player's pauseExternal and waterExternal fields at click time.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

public class NormalPlayerDelegate extends BasePlayerDelegate {
    private View mBack;
    private FcPlayer mGSYVideoPlayer;
    private TextView mTvCount;
    private TextView mTvTime;
    private CheckBox mCbStar;
    private View mPauseLayout;
    private View mWaterLayout;
    private ImageView imageDlna;
    /**
     * Read once in the constructor; if it is null or projectionSwitch is false, init hides the
     * DLNA icon.
     */
    private AppConfig.Config config;
    private TextView videoTitle;
    private PlayerLoadingView loadingView;
    /**
     * setParam writes the title only when this and needTitle are both true.
     */
    private boolean listMode = false;
    private boolean needTitle = true;
    private View mCountsTimeLayout;

    public NormalPlayerDelegate(Context context) {
        super(context);
        config = AppConfiger.getInstance().getConfig(context);
    }

    @Override
    protected void init(final Context context, final FcPlayer playerView) {
        mGSYVideoPlayer = playerView;
        mCountsTimeLayout = playerView.findViewById(R.id.ll_counts_time);
        mBack = playerView.findViewById(R.id.back);
        mTvCount = (TextView) playerView.findViewById(R.id.tv_counts);
        mTvTime = (TextView) playerView.findViewById(R.id.tv_time_long);
        mPauseLayout = playerView.findViewById(R.id.pause_video_ad_layout);
        mWaterLayout = playerView.findViewById(R.id.water_ad_layout);
        mCbStar = playerView.findViewById(R.id.cb_star);
        videoTitle = playerView.findViewById(R.id.tv_video_title);
        loadingView = playerView.findViewById(R.id.loading_constom);
        imageDlna = playerView.findViewById(R.id.image_dlna);

        // The click only forwards to the player; the background swap happens in the checked-change
        // listener below.
        mCbStar.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            playerView.onStar(mCbStar);
        });

        imageDlna.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            playerView.onDlna();
        });

        // This check runs only once, during init; enableListMode hides the icon again regardless
        // of the config.
        if (config == null || !config.projectionSwitch) {
            imageDlna.setVisibility(View.GONE);
        }

        mCbStar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                try {
                    // The theme color tints the pressed icon; if parsing or loading throws, the
                    // exception is caught and the background stays as it was.
                    int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(mCbStar.getContext().getApplicationContext()));
                    Drawable drawable = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    mCbStar.setBackground(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Drawable drawable = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                    mCbStar.setBackground(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView text_close_ad = mPauseLayout.findViewById(R.id.text_close_ad);
        text_close_ad.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mPauseLayout.setVisibility(View.GONE);
        });
        // Tapping the ad opens the player's pauseExternal URL and then hides the ad, while the
        // close text only hides it.
        mPauseLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(context, ExternalH5Activity.class);
            intent.putExtra("h5_url", playerView.pauseExternal);
            context.startActivity(intent);
            mPauseLayout.setVisibility(View.GONE);
        });
        TextView text_remark_close_ad = mWaterLayout.findViewById(R.id.text_remark_close_ad);
        text_remark_close_ad.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mWaterLayout.setVisibility(View.GONE);
        });
        // Unlike the pause ad, the watermark ad stays visible after it opens its URL.
        mWaterLayout.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(context, ExternalH5Activity.class);
            intent.putExtra("h5_url", playerView.waterExternal);
            context.startActivity(intent);
        });
    }

    @Override
    public void enableTitle(boolean enable) {
        needTitle = enable;
    }

    @Override
    protected void hideCustomLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stop();
        }
    }

    @Override
    protected void showCustomLoading() {
        // Stopping first means a repeated show call restarts the loading view instead of starting
        // it while it is already running.
        hideCustomLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    protected void setParam(VideoItem param) {
        // A nonzero star_id counts as starred, and a null item clears the star; setChecked
        // triggers the background swap above when the state changes.
        if (param != null && param.getStar_id() != 0) {
            mCbStar.setChecked(true);
        } else {
            mCbStar.setChecked(false);
        }
        // Outside list mode, or when titles are disabled, the title text is left unchanged.
        if (param != null && listMode && needTitle) {
            videoTitle.setText(param.getVideo_title());
        }
    }

    @Override
    protected void release() {

    }

    @Override
    protected void changeUiToNormal() {
        // The count and time row shows only while the player is playing; INVISIBLE keeps its space
        // in the layout.
        if (mGSYVideoPlayer.isInPlayingState()) {
            mCountsTimeLayout.setVisibility(View.VISIBLE);
        } else {
            mCountsTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        mCountsTimeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setTimeAndCount(String count, String timeStr) {
        String countStr = "";
        try {
            // Counts longer than four digits become tens of thousands with one decimal, truncated:
            // "123456" gives "12" + "." + "3", which is 12.3万次, while "1234" stays 1234次.
            if (count.length() > 4) {
                countStr = count.substring(0, count.length() - 4) + "." + count.substring(count.length() - 4, count.length() - 3) + "万次";
            } else {
                countStr = count + "次";
            }
        } catch (Exception e) {

        }
        if (mTvCount != null) {
            mTvCount.setText(countStr);
        }
        if (mTvTime != null) {
            mTvTime.setText(timeStr);
        }
    }

    @Override
    protected void showPauseAd(String adPath, String exPath) {
        mPauseLayout.setVisibility(View.VISIBLE);
        ImageView imv = mPauseLayout.findViewById(R.id.image_ad);
        // Glide ties the image load to the ad layout's lifecycle; the URL opened on click comes
        // from the player, not from exPath.
        Glide.with(mPauseLayout).load(adPath).into(imv);
    }

    @Override
    protected void hidePauseAD() {
        if (mPauseLayout != null) {
            mPauseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showWaterAd(String adPath, String exPath) {
        mWaterLayout.setVisibility(View.VISIBLE);
        ImageView imv = mWaterLayout.findViewById(R.id.image_remark_ad);
        Glide.with(mWaterLayout).load(adPath).into(imv);
    }

    @Override
    protected void enableListMode() {
        // Nothing in this class switches list mode off again or restores the hidden controls.
        listMode = true;
        if (mBack != null) {
            mBack.setVisibility(View.GONE);
        }
        if (mCbStar != null) {
            mCbStar.setVisibility(View.GONE);
        }
        if (imageDlna != null) {
            imageDlna.setVisibility(View.GONE);
        }
    }
}
