/*
 * Shows a web page in an AgentWeb-hosted WebView and lays an inline video player over it when the
 * page asks for one. Page JavaScript calls the bridge registered in loadLazyData, which posts a
 * VideoPlayEvent. playVideo accepts that event only for this fragment's own AgentWeb and a
 * matching page name, then starts PLVideoView. The fragment also acts as the player's media
 * controller: show, hide and a main-thread Handler drive the control bar, refresh the seek bar
 * every second and hide the bar after a timeout. Lifecycle callbacks pause and resume the player
 * and forward pause, resume and destroy to AgentWeb.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tm_qing_news.web.OutChainH5Activity;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the player's listener and controller interfaces itself, so every player callback
 * lands on this fragment and works on its views directly.
 */
public class AgentWebFragment extends LazyFragment implements PLOnPreparedListener, PLOnInfoListener, PLOnCompletionListener
        , PLOnVideoSizeChangedListener, PLOnErrorListener, IMediaController, View.OnClickListener {
    /**
     * Milliseconds the control bar stays visible after show() before a FADE_OUT message hides it.
     */
    private static int sDefaultTimeout = 3000;
    /**
     * Handler message codes: FADE_OUT hides the control bar, SHOW_PROGRESS refreshes the seek bar
     * and the time labels.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Debounce delay for seeks while dragging: only a position held for 200 ms is sent to the
     * player.
     */
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    private View                                      view;
    private AgentWeb                                  mAgentWeb;
    private FrameLayout                               webLl;
    private LinearLayout                              controllerLl;
    private FrameLayout                               videoFl;
    private Context                                   mContext;
    private TextView                                  videoSize;
    private String                                    loadUrl;
    /**
     * True only when onCreateView inflated a new view; loadLazyData builds AgentWeb only then, so
     * a reused view keeps its existing page.
     */
    private boolean                                   needBuild;
    private String                                    videoPath;
    private String                                    title;
    /**
     * When true, seeks happen during the drag (debounced) with sound muted; when false, one seek
     * happens on release.
     */
    private boolean                                   mInstantSeeking = true;
    private PLVideoView                               mVideoView;
    /**
     * Total length in ms, cached by setProgress and used to turn seek bar values on the 0–1000
     * scale back into positions.
     */
    private long                                      mDuration;
    private SeekBar                                   mProgress;
    private TextView                                  mCurrPostion;
    /**
     * The pending debounced seek, kept so the next drag step can cancel it.
     */
    private Runnable                                  mLastSeekBarRunnable;
    private ImageView                                 play;
    /**
     * Set while the user holds the seek bar; it stops setProgress and the periodic refresh from
     * moving the thumb under the finger.
     */
    private boolean                                   mDragging;
    /**
     * True while no video is open; playVideo opens one only then, and closing the video sets it
     * back.
     */
    private boolean                                   first           = true;
    /**
     * Whether the player was running at onPause, so onResume restarts only that case.
     */
    private boolean                                   resumeVideo;
    /**
     * Fetched in onActivityCreated; the seek listener uses it to mute and unmute the music stream.
     */
    private AudioManager                              mAM;

    /**
     * Adds the token as the first query parameter when url has no "?", otherwise as another one,
     * then adds user_id only for a non-zero member id. Example: "a.html" with token t and id 7
     * gives "a.html?token=t&user_id=7"; with id 0 it gives "a.html?token=t".
     */
    private String appendParameter(TMUser user, String url) {
        if (url.contains("?")) {
            url = url + "&token=" + user.getToken();
        } else {
            url = url + "?token=" + user.getToken();
        }
        if (user.getMember_id() != 0) {
            return url + "&user_id=" + user.getMember_id();
        } else {
            return url;
        }
    }

    /**
     * After login, reloads the current page with token parameters, but only when that page passes
     * TMWebFragment.isLoadUrlHost against loadUrl and the stored user has a non-empty token.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {

        @Override
        public void onLogin() {
            // Uses the URL currently shown, not loadUrl, so the reload keeps the user on the page
            // they were viewing.
            String removeUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
            if (!TextUtils.isEmpty(removeUrl) && TMWebFragment.isLoadUrlHost(loadUrl, removeUrl)) {
                TMUser user = TMSharedPUtil.getTMUser(getActivity());
                if (user != null && !TextUtils.isEmpty(user.getToken())) {
                    String url = appendParameter(user, removeUrl);
                    mAgentWeb.getUrlLoader().loadUrl(url);
                }
            }
        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Main-thread handler that runs both the progress loop and the debounced seek runnables, so
     * they never run alongside UI calls.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    // Refreshes only while playing; once paused, the loop ends until show or
                    // onPrepared posts a new message.
                    if (mVideoView.isPlaying()) {
                        pos = setProgress();
                        if (!mDragging && pos != -1L) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // Schedules the next tick at the next whole second of playback: at pos
                            // 30250 ms the delay is 750 ms. No tick is queued while dragging or
                            // when the position is -1.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                            updatePausePlay();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A fixed 100% text zoom and a wide viewport with overview mode fit the page to the screen
     * width whatever the system font size, while pinch zoom stays available.
     */
    private void getSetting() {
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
    }

    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient() {
        // Newer WebViews call this overload; it hands the request URL to the string overload so
        // both entry points share one rule.
        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl() + "";
            return shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the exact initial URL loads in this WebView. Any other navigation opens
            // OutChainH5Activity, and returning true keeps this WebView on the original page.
            if (loadUrl.equals(url)) {
                return false;
            } else {
                // For a user with a member code and a link that passes the host check against
                // loadUrl, appends the member id as user_id before handing the link off.
                if (TMSharedPUtil.getTMUser(mContext).getMember_code() != null && TMWebFragment.isLoadUrlHost(loadUrl, url)) {
                    if (url.contains("?")) {
                        url = url + "&user_id=" + TMSharedPUtil.getTMUser(mContext).getMember_id();
                    } else {
                        url = url + "?user_id=" + TMSharedPUtil.getTMUser(mContext).getMember_id();
                    }

                }
                // The new activity gets this fragment's title along with the URL.
                Intent intent = new Intent(getContext(), OutChainH5Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");

        }

    };

    /**
     * Runs only after onCreateView has set needBuild and webLl. It builds AgentWeb into webLl and
     * loads loadUrl. It then applies settings and registers the bridge under the JavaScript name
     * "android", passing this mAgentWeb so video requests from the page are tied to this fragment.
     */
    @Override
    protected void loadLazyData() {
        if (needBuild) {
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(webLl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(Color.argb(255, 20, 121, 215), 2)
                    .setWebViewClient(mWebViewClient)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()
                    .ready()
                    .go(loadUrl);
            getSetting();
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, getContext()));
        }
    }

    /**
     * Arguments should carry "load_url" and optionally "title"; onCreateView reads both.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pauses playback when the fragment stops being the visible page. The null check covers calls
     * that arrive before onCreateView has set up the player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mVideoView != null && !isVisibleToUser && mVideoView.isPlaying()) {
            // 视频停止播放
            mVideoView.pause();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the view is recreated; all
        // the wiring below is skipped in that case.
        needBuild = view == null;
        if (needBuild) {
            view = inflater.inflate(R.layout.agent_web_fragment, container, false);
            webLl = view.findViewById(R.id.web_ll);
            videoFl = view.findViewById(R.id.video_fl);
            play = view.findViewById(R.id.play_iv);
            // The play, full-screen and close buttons all go to onClick, which tells them apart by
            // view id.
            view.findViewById(R.id.play_btn).setOnClickListener(this);
            view.findViewById(R.id.full_screen).setOnClickListener(this);
            view.findViewById(R.id.close_video).setOnClickListener(this);
            mProgress = view.findViewById(R.id.media_progress);
            controllerLl = view.findViewById(R.id.controller_ll);
            SeekBar.OnSeekBarChangeListener seeklistener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                    // Only user drags seek; changes made by setProgress arrive with fromuser false
                    // and are ignored.
                    if (fromuser) {
                        // Maps the 0–1000 bar to ms: progress 250 on a 120000 ms video gives
                        // 30000.
                        final long newposition = (mDuration * progress) / 1000L;
                        String time = generateTime(newposition);
                        if (mInstantSeeking) {
                            // Cancels the previous pending seek, so only the latest position is
                            // sent once the thumb rests for 200 ms.
                            mHandler.removeCallbacks(mLastSeekBarRunnable);
                            mLastSeekBarRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mVideoView.seekTo(newposition);
                                }
                            };
                            mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
                        }
                        // The time label follows the thumb at once, ahead of the debounced seek.
                        if (mCurrPostion != null) {
                            mCurrPostion.setText(time);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    mDragging = true;
                    mHandler.removeMessages(SHOW_PROGRESS);
                    // Keeps the control bar up for an hour while dragging; onStopTrackingTouch
                    // restores the normal timeout.
                    show(3600000);
                    if (mInstantSeeking) {
                        // Sound stays muted through the burst of seeks and is restored on release.
                        mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    if (!mInstantSeeking) {
                        // Without instant seeking, this single seek uses the final thumb position.
                        mVideoView.seekTo((mDuration * bar.getProgress()) / 1000L);
                    }
                    show(sDefaultTimeout);
                    // Drops any refresh queued during the drag and restarts the loop 1 s later,
                    // after mDragging has been cleared.
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    mDragging = false;
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                }
            };
            mProgress.setOnSeekBarChangeListener(seeklistener);
            mCurrPostion = view.findViewById(R.id.time_total);
            videoSize = view.findViewById(R.id.video_total);
            // Arguments are read only on first inflation, together with the rest of the wiring.
            Bundle bundle = getArguments();
            if (bundle != null) {
                loadUrl = bundle.getString("load_url");
                title = bundle.getString("title", null);
            }
            mVideoView = view.findViewById(R.id.PLVideoView);
            //将当前 Fragment 作为控制器设置到 PLVideoView
            mVideoView.setMediaController(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnVideoSizeChangedListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setDisplayAspectRatio(1);
            mVideoView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Reads the position from the RTMP timestamp and returns 0 without touching any view while
     * dragging or with no player. Example: position 30000 ms and duration 120000 ms set progress
     * 250; a 40% buffer sets secondary progress 400, both on the same 0–1000 scale.
     */
    private long setProgress() {
        long position = 0;
        if (mVideoView == null || mDragging) {
            return position;
        }
        position = mVideoView.getRtmpVideoTimestamp();
        long duration = mVideoView.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            } else {
                // A duration of 0 or below leaves the bar at zero, and the total label below keeps
                // its old text.
                mProgress.setProgress(0);
            }
            int percent = mVideoView.getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }
        // Updated on every refresh, so the seek listener always converts with the latest duration.
        mDuration = duration;
        if (videoSize != null) {
            if (mDuration != 0) {
                videoSize.setText(generateTime(mDuration));
            }
        }
        if (mCurrPostion != null) {
            mCurrPostion.setText(generateTime(position));
        }
        return position;
    }

    /**
     * Formats ms as mm:ss and adds hours only when there are any: 125000 gives "02:05", 3725000
     * gives "01:02:05". Minutes wrap at 60 because the hours carry the rest.
     */
    private static String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The icon shows the available action: pause while playing, play otherwise.
     */
    private void updatePausePlay() {
        if (mVideoView.isPlaying()) {
            play.setImageResource(R.mipmap.btn_pause_gray);
        } else {
            play.setImageResource(R.mipmap.btn_play_gray);
        }
    }

    private void doPauseResume() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
        updatePausePlay();
    }

    /**
     * The player hands itself over here. The fragment keeps working through mVideoView directly
     * and only syncs the icon.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
        updatePausePlay();
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Makes the bar visible and starts the progress loop at once. A timeout of 0 keeps the bar up
     * with no FADE_OUT. Otherwise any earlier FADE_OUT is replaced, so the bar hides i ms after
     * the latest call.
     */
    @Override
    public void show(int i) {
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        controllerLl.setVisibility(View.VISIBLE);
        if (i != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), i);
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void hide() {
        // Stops the progress loop along with hiding, so a hidden bar is not refreshed.
        mHandler.removeMessages(SHOW_PROGRESS);
        controllerLl.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean b) {

    }

    @Override
    public void setAnchorView(View view) {

    }

    /**
     * Stops playback only if it is still running, then unregisters from EventBus to match the
     * registration in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded before pausing, because pausing makes isPlaying return false.
        resumeVideo = mVideoView.isPlaying();
        if (mVideoView.isPlaying()) {// 视频停止播放
            mVideoView.pause();
            // Sets the icon directly, since updatePausePlay is not called on this path.
            play.setImageResource(R.mipmap.btn_play_gray);
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a video that was playing when the screen paused.
        if (videoPath != null && mVideoView != null && resumeVideo) {
            // Cleared so a later resume without a new pause does not restart the video; videoPath
            // is set only by playVideo.
            resumeVideo = false;
            // 视频恢复播放
            mVideoView.start();
            play.setImageResource(R.mipmap.btn_pause_gray);
            show(sDefaultTimeout);
        }
        // AgentWeb is resumed whether or not a video exists.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    /**
     * Returns the stored user as JSON, or an empty string when the conversion yields null, so
     * JavaScript always receives a string.
     */
    @JavascriptInterface
    public String getTMUser() {
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        String text = JsonUtils.toJson(user);
        if (text == null) {
            text = "";
        }
        return text;
    }

    @JavascriptInterface
    public void goToLogin() {
        // The login screen is opened by an implicit action built from the app's package name plus
        // ".usercenter.login".
        String action = getActivity().getPackageName() + ".usercenter.login";
        Intent intent = new Intent(action);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Every click is reported to the tracker first, whatever the view.
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.play_btn) {
            doPauseResume();
            show(sDefaultTimeout);
        } else if (id == R.id.full_screen) {
            // Full screen passes only videoPath, under the "path" extra.
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("path", videoPath);
            startActivity(intent);
        } else if (id == R.id.close_video) {
            videoFl.setVisibility(View.GONE);
            // 视频停止播放
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            // Lets the next VideoPlayEvent open a video again.
            first = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(VideoPlayEvent event) {
        // first blocks a new event from replacing a video already opened. It is reset when the
        // video is closed. The event type must appear in loadUrl, and AndroidInterface sends
        // the name and the AgentWeb of the page the station was tapped on.
        if (first && event.path != null && loadUrl.contains(event.type) && event.agent == mAgentWeb) {
            // onResume checks videoPath, and the full-screen button passes it on.
            videoPath = event.path;
            videoFl.setVisibility(View.VISIBLE);
            // 将 view 放到最前面
            videoFl.bringToFront();
            mVideoView.setVideoPath(event.path);
            // Playback starts at once; the progress loop begins later from onPrepared.
            mVideoView.start();
            first = false;
        }
    }

    /**
     * At the end the icon returns to play and the current-time label resets to 00:00.
     */
    @Override
    public void onCompletion() {
        updatePausePlay();
        mCurrPostion.setText(generateTime(0));
    }

    @Override
    public boolean onError(int i) {
        return false;
    }

    @Override
    public void onInfo(int i, int i1) {
    }

    @Override
    public void onPrepared(int i) {
        // Starts the progress loop 1 s after the stream is ready.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    @Override
    public void onVideoSizeChanged(int i, int i1) {
    }
}
