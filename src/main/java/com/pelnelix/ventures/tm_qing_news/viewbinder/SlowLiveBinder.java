/*
 * Shows a plate of live rooms as one card: a video player, a title and a horizontal strip of rooms
 * to pick from. onBindViewHolder decides which entry is playing, gives the list to the strip's
 * adapter and calls binderPlayer with isResetPlayer false, which only loads the cover and
 * configures the player. Picking another room in the strip moves the isPlaying flag, updates
 * liveUrl and calls binderPlayer with true, which releases every GSY video and starts the new HLS
 * stream. Tapping the title opens a web page activity with liveUrl. The fullscreen button turns
 * rotation on, and the quit-fullscreen callback turns it off again.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.SlowLiveAdapter;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveStream;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;
import com.pelnelix.ventures.tm_qing_news.widget.SlowPlayer;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 慢直播布局
 */
public class SlowLiveBinder extends ItemViewBinder<Plates.Plate, SlowLiveBinder.SlowLiveViewHolder> {

    /**
     * Passed to the player builder as its play tag, together with the holder's adapter position.
     */
    public static final String TAG = SlowLiveBinder.class.getName();
    public boolean isHaveVoice = false; //是否开启声音

    @NonNull
    @Override
    protected SlowLiveViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Inflated without attaching to the parent, since the RecyclerView attaches item views
        // itself.
        View view = layoutInflater.inflate(R.layout.item_tm_qing_news_slow_live, viewGroup, false);
        return new SlowLiveViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull SlowLiveViewHolder slowLiveViewHolder, @NonNull Plates.Plate plate) {
        // A null or empty list returns at once and leaves the holder showing whatever it was last
        // bound to.
        if (plate.serviceLists == null || plate.serviceLists.isEmpty()) {
            return;
        }
        // Scans the entries for one already flagged as playing; if several are flagged, the index
        // ends at the last of them. The loop writes each flag back with the value it already had,
        // so it changes no flag.
        int isSelectedLivePosition = -1; //正在播放的直播
        for (int i = 0; i < plate.serviceLists.size(); i++) {
            if (plate.serviceLists.get(i).moduleInfo != null) {
                if (plate.serviceLists.get(i).moduleInfo.isPlaying) {
                    isSelectedLivePosition = i;
                    plate.serviceLists.get(i).moduleInfo.isPlaying = true;
                } else {
                    plate.serviceLists.get(i).moduleInfo.isPlaying = false;
                }
            }
        }
        // With no flagged entry, the first one becomes the default. Example: flags false, false,
        // false mark index 0 as playing. If entry 0 has no moduleInfo, nothing is flagged and the
        // title-only branch below runs.
        if (isSelectedLivePosition < 0 && plate.serviceLists.get(0).moduleInfo != null) {
            plate.serviceLists.get(0).moduleInfo.isPlaying = true;
        }
        // The holder keeps the plate's own list, not a copy, so flags the strip listener changes
        // later stay on the plate's Information objects and survive a rebind. binderPlayer reads
        // informationList, so this assignment must come before the call below.
        slowLiveViewHolder.informationList = plate.serviceLists;
        slowLiveViewHolder.slowLiveAdapter.addList(plate.serviceLists);
        // On bind the player is prepared from the playing item with isResetPlayer false, which sets
        // the cover and URL but does not start playback.
        int selectedPosition = isSelectedLivePosition < 0 ? 0 : isSelectedLivePosition;
        if (plate.serviceLists.get(selectedPosition).moduleInfo != null) {
            LiveModuleInfo moduleInfo = plate.serviceLists.get(selectedPosition).moduleInfo;
            // binderPlayer sets liveUrl from entry 0; the next line then overwrites it with the
            // selected entry's URL, so this order matters when the playing entry is not the first.
            slowLiveViewHolder.binderPlayer(moduleInfo, false);
            slowLiveViewHolder.liveUrl = plate.serviceLists.get(selectedPosition).h5url;
        } else {
            // Without moduleInfo the player is left untouched and only entry 0's title is shown.
            slowLiveViewHolder.mTvTitle.setText(plate.serviceLists.get(0).informationTitle);
        }
    }

    /**
     * Each holder owns its player, cover view, option builder and strip adapter; informationList
     * and liveUrl are the state shared by the strip listener, the title listener and binderPlayer.
     */
    class SlowLiveViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private RecyclerView mRecycler;
        private SlowPlayer mSlowPlayer;
        private ImageView mPlayerCover;
        private SlowLiveAdapter slowLiveAdapter;
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        private List<Information> informationList = new ArrayList<>();
        private String liveUrl;
        private OrientationUtils mOrientationUtils;

        public SlowLiveViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mSlowPlayer = itemView.findViewById(R.id.slow_player);
            mRecycler = itemView.findViewById(R.id.recycler_live);
            // The cover view is created here rather than found in the layout; binderPlayer hands
            // it to the option builder as the player's thumbnail.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.FIT_XY);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            //准备播放器
            int ItemWidth = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = mSlowPlayer.getLayoutParams();
            // Sizes the player to the window width at about 16:9. Example: a 1080 px window gives
            // 1080 / 1.77 = 610.17, cast down to 610 px high.
            layoutParams.height = (int) (ItemWidth / 1.77);
            mSlowPlayer.setLayoutParams(layoutParams);
            //recycler准备
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
            LinearSpaceItemDecoration decoration = new LinearSpaceItemDecoration(itemView.getContext(), LinearSpaceItemDecoration.HORIZONTAL_LIST, 4);
            // Adds the 4-unit spacing only when the strip has no decoration yet, so the gap is not
            // doubled.
            if (mRecycler.getItemDecorationCount() == 0) {
                mRecycler.addItemDecoration(decoration);
            }
            slowLiveAdapter = new SlowLiveAdapter();
            mRecycler.setAdapter(slowLiveAdapter);
            //横屏
            if (mOrientationUtils == null) {
                // mOrientationUtils belongs to this holder and is tied to its own player.
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), mSlowPlayer);
                // Rotation does not follow the system setting and stays disabled until the
                // fullscreen button enables it.
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false); //关闭旋转
            }
            //  全屏点击事件 横屏
            mSlowPlayer.getFullscreenButton().setOnClickListener(v -> {
                // Rotation is enabled before entering fullscreen and disabled again in
                // onQuitFullscreen, so orientation changes only while this player is fullscreen.
                mOrientationUtils.setEnable(true); //开启旋转
                // 固定全屏方法
                mSlowPlayer.startWindowFullscreen(itemView.getContext(), false, true);
                // 一直显示返回按钮
                mSlowPlayer.showBackIcon();
            });
            // On leaving fullscreen the screen is first returned to portrait, then rotation is
            // disabled, restoring the state set up earlier in this constructor.
            mSlowPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                //退出全屏时
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    //先返回正常竖屏
                    mOrientationUtils.backToProtVideo();
                    //设置为不旋转
                    mOrientationUtils.setEnable(false);
                    mSlowPlayer.showBackIcon();
                    super.onQuitFullscreen(url, objects);
                }
            });
            //直播间监听
            slowLiveAdapter.setOnSelectLiveListener(position -> {
                // Acts only for an index inside the list whose entry has moduleInfo and is not
                // already playing, so tapping the current room does not restart its stream.
                if (position < informationList.size() && informationList.get(position).moduleInfo != null && !informationList.get(position).moduleInfo.isPlaying) {
                    // Sets exactly one flag true, on the tapped entry, and clears the rest,
                    // skipping entries without moduleInfo. liveUrl is updated here too, so a later
                    // title tap opens the newly chosen room.
                    for (int i = 0; i < informationList.size(); i++) {
                        if (informationList.get(i).moduleInfo != null) {
                            if (i == position) {
                                informationList.get(i).moduleInfo.isPlaying = true;
                                liveUrl = informationList.get(i).h5url;
                                binderPlayer(informationList.get(i).moduleInfo, true);
                            } else {
                                informationList.get(i).moduleInfo.isPlaying = false;
                            }
                        }
                    }
                    // Gives the updated list back to the strip adapter so its items can reflect
                    // the new flags.
                    slowLiveAdapter.addList(informationList);
                }
            });
            //跳转直播H5界面
            mTvTitle.setOnClickListener(v -> {
                Context context = itemView.getContext();
                Intent intent = new Intent();
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    // The target activity is looked up by class name at run time; if it cannot be
                    // loaded, the exception is only printed and the tap does nothing.
                    Class<?> liveH5Activity = Class.forName("com.pelbelio.news.mobile.live_xm.LiveH5Activity");
                    // liveUrl comes from the last bind or selection, so it can be null if no entry
                    // with moduleInfo was bound.
                    intent.putExtra("h5_url", liveUrl);
                    intent.setClass(context, liveH5Activity);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * 初始化播放器
         */
        public void binderPlayer(LiveModuleInfo moduleInfo, boolean isResetPlayer) {
            // A null moduleInfo does nothing. Otherwise the title and player parameters are
            // updated in both modes before the branch.
            if (moduleInfo != null) {
                LabelHelper.showLiveTitle(mTvTitle, moduleInfo); //显示标题
                mSlowPlayer.setParams(moduleInfo); //播放器对设置信息
                if (isResetPlayer) {
                    // In reset mode, a room without streams returns before anything is released,
                    // so the player's current playback goes on.
                    if (moduleInfo.liveStreams == null || moduleInfo.liveStreams.isEmpty()) {
                        return;
                    }
                    // Only the first stream of the room is used.
                    LiveStream liveStream = moduleInfo.liveStreams.get(0);
                    //释放所有
                    GSYVideoManager.releaseAllVideos();
                    //重置dns缓存
                    VideoOptionModel videoOptionModel = new VideoOptionModel(1, "dns_cache_clear", 1);
                    List<VideoOptionModel> list = new ArrayList<>();
                    list.add(videoOptionModel);
                    GSYVideoManager.instance().setOptionModelList(list);
                    // A stream entry without stream data sets the player up with a null URL, and
                    // startPlayLogic still runs.
                    if (liveStream.stream != null) {
                        mSlowPlayer.setUp(liveStream.stream.pull_hls, false, null);
                    } else {
                        mSlowPlayer.setUp(null, false, null);
                    }
                    mSlowPlayer.startPlayLogic();
                } else {
                    //初始化播放器
                    liveUrl = informationList.get(0).h5url;
                    // A View can have only one parent, so the reused cover is detached from
                    // wherever the last build placed it before it is given to the builder again.
                    if (mPlayerCover.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
                        viewGroup.removeView(mPlayerCover);
                    }
                    // The cover image loads even when the room has no streams and the method
                    // returns below.
                    Glide.with(mPlayerCover).load(moduleInfo.liveCover).into(mPlayerCover);
                    if (moduleInfo.liveStreams == null || moduleInfo.liveStreams.isEmpty()) {
                        return;
                    }
                    LiveStream liveStream = moduleInfo.liveStreams.get(0);
                    // Without stream data the builder is not run, so the player keeps the
                    // configuration from its previous build.
                    if (liveStream.stream != null) {
                        // Touch gestures are off in both normal and fullscreen modes, and playback
                        // is not cached. Controls hide after 3000 ms without input, and the
                        // position comes from getAdapterPosition at bind time.
                        gsyVideoOptionBuilder.setThumbImageView(mPlayerCover)
                                .setIsTouchWiget(false)
                                .setIsTouchWigetFull(false)
                                .setCacheWithPlay(false)
                                .setPlayTag(TAG)
                                .setShowFullAnimation(false)
                                .setUrl(liveStream.stream.pull_hls)
                                .setPlayPosition(getAdapterPosition())
                                .setDismissControlTime(3000) //无操作3秒隐藏控制显示
                                .build(mSlowPlayer);
                    }
                }
            }
        }


    }
}
