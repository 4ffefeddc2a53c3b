/*
 * Drives the extra controls of the full-screen player: the danmaku overlay and its toggle, the
 * favourite checkbox, the pause and watermark ad panels, screenshot sharing and a custom loading
 * view. init binds these views from the player and wires their clicks. setParam stores the video
 * item and sets the favourite state, then loadDanmuData fetches comments. On a non-empty response
 * it stores their texts, releases the danmaku view and calls initDanmaku, whose prepared callback
 * starts a thread that queues each stored text. mListDanmu and mDmView are read and written under
 * the delegate's own lock, and release nulls mDmView so that thread stops.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.BitmapUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Implements the player callbacks inherited from BasePlayerDelegate, several of which are left
 * empty here because this layout does not use them.
 */
public class FullPlayerDelegate extends BasePlayerDelegate{
    // 播放器背景弹幕
    private DanmakuView mDmView;
    // 底部弹幕开关
    private CheckBox mCbDM;
    // 底部收藏标识
    private CheckBox mCbStar;
    // 暂停广告
    private View mPauseLayout;
    // 水印广告
    private View mWaterLayout;
    /**
     * Parses to an empty collection, so a freshly prepared view holds no items and every visible
     * item is one passed to addDanmaku.
     */
    private BaseDanmakuParser mParser;
    /**
     * Created only in initDanmaku, so addDanmaku needs initDanmaku to have run first because it
     * takes its factory from this context.
     */
    private DanmakuContext mDanmakuContext;
    private Context mContext;
    // 弹幕数据
    private List<String> mListDanmu ;

    /**
     * Built once and reused for every item to turn comment text into spanned text with emoticon
     * images.
     */
    private XEmoticon xEmoticon;

    private VideoItem mParam;

    private OrientationUtils mOrientationUtils;


    /**
     * Holds the comment request subscription so release can dispose it before the danmaku view
     * goes away.
     */
    private Disposables mDisposables = new Disposables();

    // 客制化loading view
    private PlayerLoadingView loadingView;


    public FullPlayerDelegate(Context context) {
        super(context);
        mContext = context;
        mListDanmu = new ArrayList<>();

        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        mParser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    /**
     * Must run before setParam and the ad methods, since they use the views found here.
     */
    @Override
    protected void init(Context context, FcPlayer playerView) {
        mDmView = playerView.findViewById(R.id.dm_view);
        mCbDM = playerView.findViewById(R.id.cb_danmu);
        mCbStar = playerView.findViewById(R.id.cb_star);
        mPauseLayout = playerView.findViewById(R.id.pause_video_ad_layout);
        mWaterLayout = playerView.findViewById(R.id.water_ad_layout);
        loadingView = playerView.findViewById(R.id.loading_constom);


        // The close label has its own listener, so tapping it only hides the panel and does not
        // also open the panel's link.
        TextView text_close_ad = mPauseLayout.findViewById(R.id.text_close_ad);
        text_close_ad.setOnClickListener(v -> {
            mPauseLayout.setVisibility(View.GONE);
        });
        // Tapping the rest of the pause panel opens the player's pauseExternal address in
        // ExternalH5Activity and hides the panel.
        mPauseLayout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ExternalH5Activity.class);
            intent.putExtra("h5_url", playerView.pauseExternal);
            mContext.startActivity(intent);
            mPauseLayout.setVisibility(View.GONE);
        });

        TextView text_remark_close_ad = mWaterLayout.findViewById(R.id.text_remark_close_ad);
        text_remark_close_ad.setOnClickListener(v -> {
            mWaterLayout.setVisibility(View.GONE);
        });
        // Unlike the pause panel, the watermark panel stays visible after its link is opened.
        mWaterLayout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ExternalH5Activity.class);
            intent.putExtra("h5_url", playerView.waterExternal);
            mContext.startActivity(intent);
        });

        playerView.findViewById(R.id.full_portrait_cut_ib).setOnClickListener(view -> {
            shotImage(playerView);
        });

        playerView.findViewById(R.id.iv_share).setOnClickListener(view -> {
            playerView.onShare();
        });

        // 收藏
        mCbStar.setOnClickListener(view -> {
            playerView.onStar(mCbStar);
        });

        //弹幕开关
        mCbDM.setOnClickListener(view -> {
            // The isShown checks keep a repeated click from resuming or pausing the draw task
            // twice.
            if (mCbDM.isChecked()) {
                if (!mDmView.isShown()) {
                    mDmView.showAndResumeDrawTask(0L);
                }
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_danmu_open);
                // Bounds must be set by hand because setCompoundDrawables draws with the
                // drawable's current bounds and would otherwise draw nothing.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                // Only the open icon is tinted with the theme colour; the closed icon keeps its
                // own colours.
                drawable.setColorFilter(ServerConfig.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                mCbDM.setCompoundDrawables(null, null, drawable, null);//画在右边
                mCbDM.setCompoundDrawablePadding(4);
            } else {
                if (mDmView.isShown()) {
                    mDmView.hideAndPauseDrawTask();
                }
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_danmu_close);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                mCbDM.setCompoundDrawables(null, null, drawable, null);//画在右边
                mCbDM.setCompoundDrawablePadding(4);
            }

        });

        //旋转工具类
        mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(context), playerView);
        //初始化不打开外部的旋转
        mOrientationUtils.setRotateWithSystem(false);
        mOrientationUtils.setEnable(false);

    }

    @Override
    protected void hideCustomLoading() {
        // Null check covers a layout without the custom loading view.
        if(loadingView != null){
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stop();
        }
    }

    @Override
    protected void showCustomLoading() {
        // Stops the view before starting it again, so a repeated show begins from a stopped state.
        hideCustomLoading();
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    protected void setParam(VideoItem param) {
        // Stored before loadDanmuData because that method builds its request from mParam.
        mParam = param;
        loadDanmuData();
        // A non-zero star_id marks the video as favourited.
        if (mParam != null && mParam.getStar_id() != 0) {
            mCbStar.setChecked(true);
            try {
                // If the stored theme colour cannot be parsed, parseColor throws and the catch
                // leaves the box checked with its old background.
                int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(mCbStar.getContext().getApplicationContext()));
                Drawable drawable = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                // 给图片加上主题色的颜色过滤
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                mCbStar.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCbStar.setChecked(false);
            try {
                Drawable drawable = mCbStar.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                mCbStar.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void release() {
        // Disposing first stops a late comment response from calling release and initDanmaku on
        // the view after it is nulled.
        mDisposables.clear();
        mDmView.release();
        // The adder thread checks mDmView under the same lock, so it either finishes its current
        // add or sees null and exits.
        synchronized (this) {
            mDmView = null;
        }
    }

    @Override
    protected void enableTitle(boolean enable) {
    }

    @Override
    protected void changeUiToNormal() {
    }

    @Override
    protected void changeUiToPreparingShow() {
    }

    @Override
    protected void setTimeAndCount(String count, String timeStr) {

    }

    @Override
    protected void showPauseAd(String adPath, String exPath) {
        mPauseLayout.setVisibility(View.VISIBLE);
        ImageView imv = mPauseLayout.findViewById(R.id.image_ad);
        // Glide bound to the panel ties the image load to that view's lifecycle.
        Glide.with(mPauseLayout).load(adPath).into(imv);
    }

    @Override
    protected void hidePauseAD() {
        if (mPauseLayout != null) mPauseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showWaterAd(String adPath, String exPath) {
        // 设置状态界面显示
        mWaterLayout.setVisibility(View.VISIBLE);
        ImageView imv = mWaterLayout.findViewById(R.id.image_remark_ad);
        Glide.with(mWaterLayout).load(adPath).into(imv);
    }

    @Override
    protected void enableListMode() {

    }


    // 截图
    void shotImage(StandardGSYVideoPlayer mPlayer){
        // A null screenshot is dropped and nothing is shared.
        mPlayer.taskShotPic(btm -> {
            if (btm!=null){
                sharePic(mPlayer.getContext(),btm);
            }
        });
    }

    private void sharePic(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            // 图片路径
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Pictures/Screenshots";
            // 图片名称
            String mImagesNname = System.currentTimeMillis() + ".jpg";
            String imagePath = BitmapUtils.saveBitmap(context, path, mImagesNname, bitmap);
            if (imagePath != null) {
                TMPictureShare pictureShare = new TMPictureShare();
                pictureShare.setContent(imagePath);
                TMShareUtil.getInstance(context).shareImagePath(pictureShare);
            }
        }
    }

    // 初始化弹幕
    public void initDanmaku() {

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // 滚动弹幕最大显示5行
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);

        // 允许重叠的弹幕类型
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuContext = DanmakuContext.create();
        // 描边样式，描边宽度3
        mDanmakuContext.setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)// 设置最大显示行数
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(5); // 设置防弹幕覆盖, 以及不同弹幕类型之间的防覆盖;

        mDmView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {
            }

            @Override
            public void drawingFinished() {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmakuItem) {
            }

            @Override
            public void prepared() {
                // Drawing starts but is hidden and paused at once, so queued items stay invisible
                // until the danmaku checkbox calls showAndResumeDrawTask.
                mDmView.start();
                mDmView.hideAndPauseDrawTask();
                generateSomeDanmaku(mListDanmu);// 从接口获取
            }
        });

        // The prepared callback above fires once preparation finishes, and only then are items
        // queued.
        mDmView.prepare(mParser, mDanmakuContext);
        mDmView.showFPS(false);
        mDmView.enableDanmakuDrawingCache(true);
    }

    // 加载弹幕
    private void generateSomeDanmaku(List<String> listDanmu) {
        // A null list queues nothing; the copy is made under the lock so setListDanmu cannot
        // change it mid-copy.
        if (listDanmu != null) {
            // The items are added on a separate thread so the prepared callback returns at once.
            // The thread reads a copy of the list, so later changes to the stored list do not
            // affect the loop.
            final List<String> items;
            synchronized (this) {
                items = new ArrayList<>(listDanmu);
            }
            new Thread(() -> {
                for (int i = 0; i < items.size(); i++) {
                    // Items are spaced 1.5 s apart on the danmaku clock: items 0, 1, 2 land at
                    // now, now+1500 and now+3000 ms, and with the 99-item page the last lands at
                    // now+147000 ms.
                    int ti = i * 1500;
                    synchronized (this) {
                        if (mDmView == null) {
                            return;
                        }
                        // The current time is read again for each item, so the offset is counted
                        // from when that item is added.
                        addDanmaku(items.get(i), mDmView.getCurrentTime() + ti);
                    }
                }
            }).start();
        }
    }

    // 新增弹幕
    public  void addDanmaku(String content, Long time) {

        //参数：type - 弹幕类型, 可以为TYPE_SCROLL_RL,TYPE_SCROLL_LR,TYPE_FIX_TOP, TYPE_FIX_BOTTOM之一
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.padding = 5;
        float textSize = sp2px(20);
        danmaku.textSize = textSize;
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0;
        // A null time places the item at the view's current time.
        if (time == null) {
            danmaku.setTime(mDmView.getCurrentTime());
        } else {
            danmaku.setTime(time);
        }
        // The font height is passed so emoticon images are sized to the text line.
        danmaku.text = xEmoticon.parserContent(mContext, content, getFontHeight(textSize));

        mDmView.addDanmaku(danmaku);

    }

    public  int sp2px( float spValue) {
        // Adding 0.5 before the cast rounds to nearest: with scaledDensity 3.0, 20 sp gives 60.5
        // and becomes 60 px.
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative, so bottom minus top is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    // 获取弹幕数据
    public void loadDanmuData() {
        if (mParam != null) {
            HashMap<String, Object> param = new HashMap<>();
            // Requests the first page with up to 99 comments for this video, with status 1.
            param.put("index", 1);
            param.put("page_size", 99);
            param.put("video_id", mParam.getVideo_id());
            param.put("status", 1);

            TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
            // The member id is sent only for a stored user whose id is non-zero.
            if (tmUser != null && tmUser.getMember_id() != 0) {
                param.put("login_member_id", tmUser.getMember_id());
            }

            // The request runs on a new thread and the result is handled on the main thread, where
            // the view is touched.
            final Disposable d = Api.getInstance().service.getFirstVideoComment(param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRep -> {
                                // A missing or empty list leaves the current danmaku and stored
                                // texts unchanged.
                                if (baseRep != null
                                        && baseRep.getData() != null
                                        && baseRep.getData().getList() != null
                                        && !baseRep.getData().getList().isEmpty()) {
                                    List<String> listDanmu = new ArrayList<>();
                                    for (int i = 0; i < baseRep.getData().getList().size(); i++) {
                                        listDanmu.add(baseRep.getData().getList().get(i).getComment_content());
                                    }
                                    setListDanmu(listDanmu);

                                    // Releasing and calling initDanmaku rebuilds the context and
                                    // prepares the view again, and its prepared callback queues
                                    // the new texts.
                                    mDmView.release();
                                    initDanmaku();
                                }
                            }
                            , Throwable::printStackTrace);
            mDisposables.add(d);
        }
    }

    private void setListDanmu(List<String> list) {
        // A null or empty list is ignored, so the last stored texts remain.
        if (list != null && !list.isEmpty()) {
            synchronized (this) {
                mListDanmu.clear();
                mListDanmu.addAll(list);
            }
        }
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku baseDanmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku baseDanmaku) {

        }
    };

}
