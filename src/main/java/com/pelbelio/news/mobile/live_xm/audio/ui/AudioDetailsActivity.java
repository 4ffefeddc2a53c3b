/*
 * Shows a detail screen for one audio item and drives the shared MusicPlayer singleton from it.
 * onCreate either builds a one-entry playlist from a VideoItem passed in the intent, or, when none
 * is passed, takes the player's current list, fetches the item by audioId through getVideoDetail
 * and plays at the given index. setView fills the title, collection, praise, comment and album
 * widgets from videoItem, and when index is negative it hands the player a new single-entry list
 * and plays it. The activity registers for player callbacks, login changes and EventBus comment
 * events in onCreate and removes all of them in onDestroy, where the Rx subscriptions in
 * disposables are also cleared.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.AudioEventData;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.FootprintUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.CustomSeekBar;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements all five player listener interfaces; only music change, progress and status callbacks
 * do work, while buffering and click callbacks are empty.
 */
public class AudioDetailsActivity extends TMActivity implements BaseMusicPlayer.OnBufferingListener, BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnMusicClickListener, BaseMusicPlayer.OnProgressListener, BaseMusicPlayer.OnStatusChangeListener {

    private VideoItem videoItem;
    private TextView tvTitle, tvPraiseNum, commentNum;
    private ImageView imageAlbum, imageLast, imagePlay, imageNext,imageComment, imageShare;
    private CheckBox imageCollection, imagePraise;
    /**
     * maxProgress, progress and cacheProgress count whole seconds, while the player reports
     * milliseconds.
     */
    private int audioId, maxProgress, progress, cacheProgress = 0;
    /**
     * Last duration in milliseconds seen by onProgress, kept so the seek bar maximum is only reset
     * when the duration changes.
     */
    private long longMaxPro;
    private CustomSeekBar customSeekBar;
    /**
     * Collects every Rx subscription this screen starts so onDestroy can clear them together.
     */
    private Disposables disposables = new Disposables();
    /**
     * -1 when the intent has no "index" extra; a negative value makes setView build and play a
     * single-entry list, a non-negative one is a position in the player's list.
     */
    private int index;
    /**
     * Starts as a fresh empty list, but in the no-item branch of onCreate it is replaced by the
     * player's own list.
     */
    private List<Music> musicList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_live_xm_audio_details);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.biz_live_xm_audio_bg);
        FrameLayout frameLayout = findViewById(R.id.audio_head_frame);
        CommonUtils.initTitleBarBitMap(this, frameLayout, bitmap);
        // On login the details are fetched again, which refreshes the star and like state for that
        // user.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        findViewById(R.id.image_back).setOnClickListener(v -> {
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);
        imageAlbum = findViewById(R.id.image_album);
        imageLast = findViewById(R.id.image_last);
        imagePlay = findViewById(R.id.image_play);
        imageNext = findViewById(R.id.image_next);
        customSeekBar = findViewById(R.id.seekbar);
        imageCollection = findViewById(R.id.image_love);
        imagePraise = findViewById(R.id.image_praise);
        tvPraiseNum = findViewById(R.id.tv_praise_num);
        imageComment = findViewById(R.id.image_comment);
        commentNum = findViewById(R.id.comment_num);
        imageShare = findViewById(R.id.image_share);

        // Registration needs the @Subscribe method upDateComment; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // Must run after the findViewById calls above, because initView configures customSeekBar.
        initView();
        videoItem = (VideoItem) getIntent().getParcelableExtra("detail");
        audioId = getIntent().getIntExtra("video_id", 0);
        index = getIntent().getIntExtra("index", -1);
        String comeType = getIntent().getStringExtra("come_type");
        if (videoItem != null) {
            // With an empty or missing come_type, a new one-entry list is built from the passed
            // item; otherwise the player's existing list is kept and musicList stays empty here.
            if(TextUtils.isEmpty(comeType)){
                Music music = new Music();
                music.setUrl(videoItem.getVideo_src());
                music.setMusicId(String.valueOf(videoItem.getVideo_id()));
                music.setTitle(videoItem.getVideo_title());
                music.setThumbnail(videoItem.getThumbnail());
                music.setSummary(videoItem.getVideo_title());
                musicList.add(music);
                MusicPlayer.getInstance().setMusicList(musicList);
            }
            setView();
        } else {
            musicList = MusicPlayer.getInstance().getMusicList();
            // The fetch is asynchronous, so setView only runs later, once the response arrives on
            // the main thread.
            getVideoDetail(false);
            // A non-empty player list starts playback at once and shows the pause icon; an empty
            // one shows the play icon.
            if (musicList.size() > 0) {
                imagePlay.setImageResource(R.mipmap.live_xm_audio_pause);
                MusicPlayer.getInstance().play(index);
            } else {
                imagePlay.setImageResource(R.mipmap.live_xm_audio_play);
            }

        }
        // Turned off while this screen is shown; onStart turns it off again and onPause turns it
        // back on.
        MusicPlayer.getInstance().setEnable(false);
        setListener();

    }

    /**
     * 增加浏览次数
     *
     * @param video_id 视频id
     */
    private void incVideoScan(int video_id) {
        // Counts one view under the "scan_num" counter; the returned subscription is kept so
        // onDestroy can clear it.
        Disposable disposable = IncVideoUtils.incVideoScan(this, video_id, "scan_num");
        disposables.add(disposable);
    }

    @Override
    protected void onStart() {
        MusicPlayer.getInstance().setEnable(false);
        super.onStart();
    }

    @Override
    public void onPause() {
        MusicPlayer.getInstance().setEnable(true);
        super.onPause();
    }

    private void initView() {
        // The player is initialized with this activity before the five listeners below are
        // registered.
        MusicPlayer.initialize(this);
        MusicPlayer.getInstance().registerBuffingListener(this);
        MusicPlayer.getInstance().registerMusicChangeListener(this);
        MusicPlayer.getInstance().registerMusicClickListener(this);
        MusicPlayer.getInstance().registerProgressListener(this);
        MusicPlayer.getInstance().registerStatusChangeListener(this);
        customSeekBar.setProgressBarHeight(1);
        customSeekBar.setCacheProgressBarHeight(1.5f);
        customSeekBar.setTextSize(10);
        // The seek bar works in whole seconds and setSeek takes milliseconds, so 90 becomes 90000.
        // Every seek is forwarded and moves cacheProgress to the new position.
        customSeekBar.setProgressListener(progress -> {
            this.progress = progress;
            cacheProgress = this.progress;
            customSeekBar.cacheProgress(cacheProgress);
            MusicPlayer.getInstance().setSeek(cacheProgress * 1000);
        });
    }

    /**
     * Wires the playback, praise, collection, share, previous, next and comment controls; called
     * once at the end of onCreate.
     */
    private void setListener() {
        //播放控制
        imagePlay.setOnClickListener(v -> {
            // Toggles playback: a playing player is paused, otherwise playback starts.
            if (MusicPlayer.getInstance().isPlaying()) {
                MusicPlayer.getInstance().pause();
            } else {
                // Playback only starts when requestNotification returns false; a true result shows
                // a toast asking for notification permission instead.
                if (!MusicPlayer.getInstance().requestNotification()) {
                    // Without an index the player resumes its current entry; with one it plays
                    // that list position.
                    if(index < 0) {
                        MusicPlayer.getInstance().play();
                    } else  {
                        MusicPlayer.getInstance().play(index);
                    }
                } else {
                    ToastUtil.showToast("请开启允许通知权限");
                }
            }
        });

        imagePraise.setOnClickListener(v -> {
            // The checkbox is disabled before the request and handed to it together with
            // tvPraiseNum; nothing in this class re-enables it.
            imagePraise.setEnabled(false);
            VideoPlayRequest videoPlayRequest = new VideoPlayRequest(this, videoItem);
            videoPlayRequest.videoPraiseRequest(imagePraise.isChecked(), imagePraise, tvPraiseNum, "音频");
        });

        imageCollection.setOnClickListener(v -> {
            VideoPlayRequest videoPlayRequest = new VideoPlayRequest(this, videoItem);
            // Passes whether star_id equals 1 as the current collection state.
            videoPlayRequest.starVideo(videoItem.getStar_id() == 1, imageCollection, videoItem, "音频");
        });

        imageShare.setOnClickListener(v -> {
            VideoUtils.hookShare(AudioDetailsActivity.this, videoItem, "音频");
        });

        //播放控制上一首
        imageLast.setOnClickListener(v -> MusicPlayer.getInstance().playPrevious());

        //播放控制下一首
        imageNext.setOnClickListener(v -> MusicPlayer.getInstance().playNext());

        // Reads videoItem, so it relies on the item having been set by onCreate or getVideoDetail.
        imageComment.setOnClickListener(v -> {
            Intent intent = new Intent(this, AudioCommentActivity.class);
            intent.putExtra("video_id", videoItem.getVideo_id());
            startActivity(intent);
        });
    }

    /**
     * isLoginReturn is true only for the refetch after login, which skips adding a footprint
     * entry.
     */
    private void getVideoDetail(boolean isLoginReturn) {
        TMUser user = TMSharedPUtil.getTMUser(this);
        // userId is only set for a logged-in member with a non-zero id; otherwise it keeps its
        // previous value, null on first use.
        if (user != null && user.getMember_id() != 0) {
            userId = user.getMember_id();
        }
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the views can be touched.
        Disposable disposable = Api.getInstance().service.getVideoDetail(audioId, userId, "0", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDetailRes -> {
                    videoItem = videoDetailRes.videoItem;
                    // A response without an item shows a toast and closes the screen, while a
                    // failed request only shows the toast and leaves the screen open.
                    if(videoItem == null){
                        ToastUtil.showToast("无法获取到该音频");
                        finish();
                    } else {
                        setView();
                        if(!isLoginReturn) {
                            //加入到足迹
                            FootprintUtils.addFcvideoFootprint(this, audioId, videoItem.getVideo_title(),
                                    videoItem.getVideo_title(), videoItem.getThumbnail());
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("无法获取到该音频");
                });
        disposables.add(disposable);
    }

    /**
     * Null until a logged-in member is found; it is then reused by later fetches.
     */
    private Integer userId = null;

    /**
     * Runs each time details arrive, so every call also counts a view, including the refetch after
     * login.
     */
    private void setView() {
        incVideoScan(videoItem.getVideo_id());
        tvTitle.setText(videoItem.getVideo_title());
        // Shown count is the default base plus real praises, for example 10 plus 3 shows 13; a
        // total of 0 hides the text.
        int praiseNum = videoItem.getDefault_thumbs_up_num() + videoItem.getThumbs_up_num();
        // Color.parseColor throws on an unparsable theme color string; the catch lets the counts,
        // album and playback below still run.
        try {
            if (videoItem.getStar_id() != 0) {
                // The icon is tinted with the theme color using SRC_ATOP, so it keeps its shape
                // and takes the theme color.
                int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getApplicationContext()));
                Drawable drawableCollect = getResources().getDrawable(R.mipmap.live_xm_audio_like);
                drawableCollect.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                imageCollection.setBackground(drawableCollect);
                imageCollection.setChecked(true);
            } else {
                Drawable drawableCollect = getResources().getDrawable(R.mipmap.live_xm_audio_like_default);
                imageCollection.setBackground(drawableCollect);
                imageCollection.setChecked(false);
            }
            if (videoItem.getLike_id() != 0) {
                int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getApplicationContext()));
                Drawable drawablePraise = getResources().getDrawable(R.mipmap.live_xm_audio_paraise);
                drawablePraise.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                imagePraise.setBackground(drawablePraise);
                imagePraise.setChecked(true);
            } else {
                Drawable drawablePraise = getResources().getDrawable(R.mipmap.live_xm_audio_paraise_default);
                imagePraise.setBackground(drawablePraise);
                imagePraise.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(praiseNum > 0) {
            tvPraiseNum.setText(String.valueOf(praiseNum));
            tvPraiseNum.setVisibility(View.VISIBLE);
        } else {
            tvPraiseNum.setVisibility(View.GONE);
        }
        if(videoItem.getComment_count() > 0) {
            commentNum.setText(String.valueOf(videoItem.getComment_count()));
            commentNum.setVisibility(View.VISIBLE);
        } else {
            commentNum.setVisibility(View.GONE);
        }
        // The thumbnail is loaded into the album view cropped to a circle.
        Glide.with(this).load(videoItem.getThumbnail()).apply(new RequestOptions().circleCrop()).into(imageAlbum);
        // With exactly one entry the previous and next buttons get their grey icons; longer lists
        // keep the layout's icons.
        if (musicList.size() == 1) {
            imageLast.setImageResource(R.mipmap.live_xm_audio_last_default);
            imageNext.setImageResource(R.mipmap.live_xm_audio_next_default);
        }
        // A negative index means no list position was given, so a new one-entry list is passed to
        // the player and played immediately.
        if(index < 0) {
            List<Music> musics = new ArrayList<>();
            Music music = new Music();
            music.setUrl(videoItem.getVideo_src());
            music.setMusicId(String.valueOf(videoItem.getVideo_id()));
            music.setTitle(videoItem.getVideo_title());
            music.setThumbnail(videoItem.getThumbnail());
            music.setSummary(videoItem.getVideo_title());
            musics.add(music);
            MusicPlayer.getInstance().setMusicList(musics);
            imagePlay.setImageResource(R.mipmap.live_xm_audio_pause);
            MusicPlayer.getInstance().play();
        }
    }

    /**
     * Only login triggers work, by refetching without a new footprint; logout does nothing.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getVideoDetail(true);
        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters everything onCreate and initView registered, so the singleton player and
        // login manager keep no reference to this finished activity.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        MusicPlayer.getInstance().unregisterBuffingListener(this);
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterMusicClickListener(this);
        MusicPlayer.getInstance().unregisterProgressListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        // After leaving the screen, the player's floating view is shown for this activity.
        MusicPlayer.getInstance().showFloatingView(this);
        EventBus.getDefault().unregister(this);
        // Clears pending detail, view-count and other subscriptions so their callbacks no longer
        // reach this activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onMusicChange(int lastMusicIndex, int playMusicIndex) {
        // Only reacts when the screen was opened with a list position; it reloads details for the
        // entry at lastMusicIndex, and Integer.parseInt throws if that entry's id is not a decimal
        // integer.
        if(index >= 0){
            Music music = MusicPlayer.getInstance().getMusic(lastMusicIndex);
            audioId = Integer.parseInt(music.getMusicId());
            getVideoDetail(false);
        }
    }

    @Override
    public void onMusicClick(Music music, int position) {

    }

    @Override
    public void onProgress(long current, long max, int percent) {
        // Durations of 1000 ms or less are ignored; a new duration such as 185400 ms sets the seek
        // bar maximum to 185 seconds after notifyUI.
        if (max != longMaxPro && max > 1000) {
            customSeekBar.notifyUI();
            longMaxPro = max;
            maxProgress = (int) (max / 1000);
            customSeekBar.setMaxProgress(maxProgress);
        }
        try {
            // Integer division drops partial seconds, so 61999 ms shows as 61.
            progress = (int) (current / 1000);
            // The cache marker follows playback only while below maxProgress; once it reaches the
            // maximum it stops moving until a seek resets it.
            if (cacheProgress < maxProgress) {
                cacheProgress = this.progress;
                customSeekBar.cacheProgress(cacheProgress);
            }
            customSeekBar.progress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChange(int state) {
        // State 1 shows the pause icon, states 2 and 4 show the play icon, and any other state
        // leaves the icon unchanged.
        if (state == 1) {
            imagePlay.setImageResource(R.mipmap.live_xm_audio_pause);
        } else if (state == 2 || state == 4) {
            imagePlay.setImageResource(R.mipmap.live_xm_audio_play);
        }
    }

    /**
     * Comment count events are handled on the main thread; unlike setView, the count is shown even
     * when it is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDateComment(AudioEventData eventData) {
        commentNum.setText(String.valueOf(eventData.getCommentCount()));
        commentNum.setVisibility(View.VISIBLE);
    }
}
