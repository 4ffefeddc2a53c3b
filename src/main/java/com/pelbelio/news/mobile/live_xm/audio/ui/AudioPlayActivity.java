/*
 * Shows an album of audio or video items identified by the theme_id intent extra. onCreate starts
 * two RxJava requests on the io scheduler: one for the album header and one for the first page of
 * items. Both deliver results on the main thread and are kept in disposables, which onDestroy
 * clears. Item pages are appended to videoItems, which backs the adapter. A tap on an item or on
 * play-all opens a video screen or an audio screen depending on the item's type. For audio, the
 * item list is loaded into the shared MusicPlayer, and this activity registers as its listener so
 * onMusicChange keeps each item's playing flag in step with the current track.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AlbumListAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频和视频专辑页
 */
public class AudioPlayActivity extends TMActivity implements BaseMusicPlayer.OnMusicChangeListener {

    private ImageView albumCover;
    private ImageView imageShare;
    private TextView tvTitle;
    private View viewPlaceholder;
    private TextView tvAlbumName;
    private TextView creatUser;
    private TextView albumSynopsis;
    private TextView mediaNums;
    private RecyclerView recycler;

    /**
     * Built in onCreate over videoItems, so every change to that list is followed by
     * notifyDataSetChanged.
     */
    private AlbumListAdapter listAdapter;
    private FrameLayout frameHead;
    private FrameLayout frameBackground;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout linearPlayAll;
    /**
     * Holds the header and list subscriptions so onDestroy can drop any that are still pending
     * when the screen closes.
     */
    private Disposables disposables = new Disposables();
    /**
     * Next page to request; it starts at 1 and loadAlbumList increments it only after a non-empty
     * response.
     */
    private int mPage = 1;

    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Music entries last built from videoItems and handed to MusicPlayer; isSample compares
     * against it so an unchanged list is not rebuilt.
     */
    private List<Music> musicList = new ArrayList<>();
    private int themeId;
    /**
     * Stays null until loadHead succeeds; setHeadView and showDialog check for null, and the share
     * click passes it on as it is.
     */
    private AlbumHeadResp.AlbumHeadData headResp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_live_xm_audio_play);

        // Initializes the video module first, because the share click later goes through
        // VideoUtils.
        VideoUtils.initModule(this);

        // Calls quitFloatWindow before the layout is wired, so this screen opens without the
        // floating player window.
        FloatWindow.quitFloatWindow();
        ImageView imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(this::onBackClick);
        tvTitle = findViewById(R.id.tv_title);
        imageShare = findViewById(R.id.image_share);
        albumCover = findViewById(R.id.album_cover);
        tvAlbumName = findViewById(R.id.tv_album_name);
        creatUser = findViewById(R.id.creat_user);
        albumSynopsis = findViewById(R.id.album_synopsis);
        frameHead = findViewById(R.id.fram_head);
        frameBackground = findViewById(R.id.frame_background);
        linearPlayAll = findViewById(R.id.linear_play_all);
        viewPlaceholder = findViewById(R.id.view_Placeholder);
        CommonUtils.setImageColor(imageShare);
        CommonUtils.setImageColor(imageBack);
        // The blurred header background is sized to the status bar height plus 268dp, so the image
        // also fills the area behind the status bar.
        final ViewGroup.LayoutParams layoutParams = frameBackground.getLayoutParams();
        int height = (int) CommonUtils.getStatusBarHeight(AudioPlayActivity.this);
        height += CommonUtils.dip2px(AudioPlayActivity.this, 268);
        layoutParams.height =height;
        frameBackground.setLayoutParams(layoutParams);

        mediaNums = findViewById(R.id.media_nums);
        recycler = findViewById(R.id.recycler_media);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-down refresh is turned off; only load-more is used, and it reuses loadAlbumList
        // with the current mPage.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadAlbumList());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is disabled so the list scrolls together with its parent container
        // instead of separately.
        recycler.setNestedScrollingEnabled(false);


        // A missing or non-positive theme_id gives 0 or less, which shows an error toast and
        // closes the screen.
        themeId = getIntent().getIntExtra("theme_id", 0);
        if (themeId <= 0) {
            ToastUtil.showToast("参数错误");
            finish();
        }

        listAdapter = new AlbumListAdapter(this, videoItems);
        recycler.setAdapter(listAdapter);

        setListener();
        loadHead();
        loadAlbumList();
    }

    void onBackClick(View v) {
        finish();
    }

    private void setListener() {
        // The size check keeps a tap from calling gotoPlay while the list is still empty.
        listAdapter.setItemListener(position -> {
            if (videoItems.size() > 0) {
                gotoPlay(position);
            }
        });
        linearPlayAll.setOnClickListener(this::onPlayAllClick);
        imageShare.setOnClickListener(this::onShareClick);
        // The placeholder view over the header records the click for tracking, then shows the full
        // description in a dialog.
        viewPlaceholder.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            showDialog();
        });
    }

    void onPlayAllClick(View v) {
        if (videoItems.size() > 0) {
            gotoPlay(0);
        }
    }

    void onShareClick(View v) {
        VideoUtils.shareAudiio(AudioPlayActivity.this, headResp);
    }

    /**
     * Type 1 opens the video player with the item and the theme id. Type 2 marks only the tapped
     * item as playing, clears or initializes MusicPlayer, and registers this activity for track
     * changes. It then rebuilds the player's list unless isSample finds it unchanged, and opens
     * the audio details screen at the tapped index. Any other type does nothing.
     */
    private void gotoPlay(int position) {
        VideoItem videoItem = videoItems.get(position);
        Intent intent = new Intent();
        if (videoItem.getType() == 1) {
            intent.setClass(this, VideoPlayActivity.class);
            intent.putExtra("detail", videoItem);
            intent.putExtra("moduleName", "视频");
            intent.putExtra("video_id", videoItem.getVideo_id());
            intent.putExtra("theme_id", themeId);
            startActivity(intent);
        } else if (videoItem.getType() == 2) {
            for (int i = 0; i < videoItems.size(); i++) {
                if (i == position) {
                    videoItems.get(i).setPlaying(true);
                } else {
                    videoItems.get(i).setPlaying(false);
                }
            }
            // An existing player's list is emptied so the album's tracks replace it; the first use
            // creates the singleton instead.
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().getMusicList().clear();
            } else {
                MusicPlayer.initialize(this);
            }
            listAdapter.notifyDataSetChanged();
            MusicPlayer.getInstance().registerMusicChangeListener(this);

            if (!isSample()) {
                musicList.clear();
                for (VideoItem item : videoItems) {
                    Music music = new Music();
                    music.setUrl(item.getVideo_src());
                    music.setMusicId(String.valueOf(item.getVideo_id()));
                    music.setTitle(item.getVideo_title());
                    music.setThumbnail(item.getThumbnail());
                    music.setSummary(item.getVideo_title());
                    musicList.add(music);
                }

                MusicPlayer.getInstance().setMusicList(musicList);

            }
            intent.setClass(this, AudioDetailsActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("video_id", videoItems.get(position).getVideo_id());
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the player's list is non-empty, has the same size as videoItems,
     * musicList is non-empty, and each position has the same music id in both lists. It returns
     * false at the first mismatch. For example, player ids "5","7" against musicList ids "5","8"
     * gives false at index 1.
     */
    private boolean isSample() {
        boolean same = false;
        List<Music> list = MusicPlayer.getInstance().getMusicList();
        if (list != null && !list.isEmpty() && list.size() == videoItems.size() && !musicList.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Music origin = list.get(i);
                Music now = musicList.get(i);
                if (!TextUtils.equals(origin.getMusicId(), now.getMusicId())) return same;
            }
            same = true;
        }
        return same;
    }

    @Override
    protected void initTheme() {

    }

    /**
     * Requests the album's items for themeId and mPage; the 999 argument is passed through
     * unchanged.
     */
    private void loadAlbumList() {
        Disposable d = Api.getInstance().service.listsFront(themeId, 999, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumList -> {
                    if (albumList.baseRep != null && albumList.baseRep.getData() != null
                            && !albumList.baseRep.getData().isEmpty()) {
                        // Page 1 replaces the list and ends the refresh state; later pages append
                        // and end load-more.
                        if (mPage == 1) {
                            refreshLayout.finishRefresh();
                            videoItems.clear();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        videoItems.addAll(albumList.baseRep.getData());
                        // Shows the total item count reported by the server, not the number loaded
                        // so far.
                        String contens = String.format(getResources().getString(R.string.media_album_length_numbers), albumList.baseRep.getTotal());
                        mediaNums.setText(contens);

                        // If the player is already running with tracks, the item whose id matches
                        // the playing track is flagged. This way a list reopened during playback
                        // highlights the current track.
                        if (MusicPlayer.isInitialize()) {
                            List<Music> musics = MusicPlayer.getInstance().getMusicList();
                            if (MusicPlayer.getInstance().isRunningPlayService() && musics.size() > 0) {
                                int index = MusicPlayer.getInstance().getPlayingIndex();
                                Music music = MusicPlayer.getInstance().getMusic(index);
                                String musicId = music.getMusicId();
                                for (VideoItem item : videoItems) {
                                    if (musicId.equals(String.valueOf(item.getVideo_id()))) {
                                        item.setPlaying(true);
                                    } else {
                                        item.setPlaying(false);
                                    }
                                }
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                        mPage++;
                    } else {
                        // An empty or missing page is treated as the end of the list, so load-more
                        // stops offering further pages.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure mPage is not advanced, so the next load-more retries the same
                    // page.
                    if (mPage == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                });
        disposables.add(d);
    }

    /**
     * Fetches the album header once; errors are only printed, leaving the header views as the
     * layout defines them.
     */
    private void loadHead() {
        Disposable d = Api.getInstance().service.themeInfoFront(themeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumHeadResp -> {
                    headResp = albumHeadResp.headData;
                    setHeadView();

                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * Header type 1 labels the page as a video album and any other type as an audio album. The
     * cover is shown with Glide using a 6-unit rounded transform, and the same image feeds the
     * blurred background.
     */
    private void setHeadView() {
        if (headResp != null) {
            tvAlbumName.setText(headResp.getTheme_name());
            creatUser.setText(headResp.getCreator());
            albumSynopsis.setText(headResp.getDescription());
            Glide.with(this)
                    .load(headResp.getTheme_img())
                    .apply(new RequestOptions().transform(new GlideRoundTransform(this, 6)))
                    .into(albumCover);
            setHeadBg(headResp.getTheme_img());
            if (headResp.getType() == 1) {
                tvTitle.setText("视频专辑");
            } else {
                tvTitle.setText("音频专辑");
            }
            //可转载（is_reprint == 1）时显示分享按钮
            if (headResp.getIs_reprint() == 1) {
                imageShare.setVisibility(View.VISIBLE);
            } else {
                imageShare.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Kept in a field so onDestroy can cancel a download that is still running.
     */
    private AsyncTask<Void, Void, Bitmap> mAsyncTask;

    @SuppressLint("StaticFieldLeak")
    private void setHeadBg(final String url) {
        mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... unuseds) {
                Bitmap bitmap = null;
                try {
                    bitmap = Glide.with(AudioPlayActivity.this)
                            .asBitmap()
                            .load(url)
                            .submit(120, 120)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    CommonUtils.initTitleBarBitMap(AudioPlayActivity.this, frameHead,Bitmap.createBitmap( bitmap));
                    frameBackground.setBackground(new BitmapDrawable(getResources(),
                            CommonUtils.rsBlur(AudioPlayActivity.this, Bitmap.createBitmap( bitmap), 25)));

                }
            }
        }.execute();

    }

    /**
     * Unregisters from the player only if it was created, cancels the header image task, and
     * disposes pending requests before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        }
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onMusicChange(int position, int extra) {
        if (MusicPlayer.isInitialize()) {
            Music music = MusicPlayer.getInstance().getMusic(position);
            int videoId = Integer.parseInt(music.getMusicId());
            for (VideoItem item : videoItems) {
                if (item.getVideo_id() == videoId) {
                    item.setPlaying(true);
                } else {
                    item.setPlaying(false);
                }
            }
            listAdapter.notifyDataSetChanged();
            IncVideoUtils.incVideoScan(AudioPlayActivity.this, videoId, "scan_num");
        }
    }


    /**
     * Does nothing until the header has loaded with a non-empty description; the dialog closes on
     * a touch outside it.
     */
    private void showDialog() {
        if (headResp != null && !TextUtils.isEmpty(headResp.getDescription())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(headResp.getDescription());
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


}
