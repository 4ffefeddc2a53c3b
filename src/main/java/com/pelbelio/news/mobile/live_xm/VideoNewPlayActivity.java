/*
 * Runs one video room: it reads a live id from the intent, fetches the room details, and bindData
 * picks a stream by liveStatus, starts the player and fills the counters, like and collect icons
 * and tab pages. For status 0 it plays the preview URL and polls refreshLiveStatus every 20
 * seconds until the status changes, then swaps in the real stream. inFull and outFull move the one
 * player view between the header group and the full-portrait overlay, using the overlay's
 * visibility as the full-screen flag. Network subscriptions go into disposables, which onDestroy
 * clears along with the handler's callbacks after sending quitLive.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.chatkeyboard.lib.view.SoftHandleLayout;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.adapter.LiveRoomTabAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.event.EventLiveListRefresh;
import com.pelbelio.news.mobile.live_xm.live.view.LivePlayerController;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AddLiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.RoomTab;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.TabConfig;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.FootprintUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pelbelio.news.mobile.live_xm.util.StatusBarUtil;
import com.pelbelio.news.mobile.live_xm.util.TMPagerNavigator;
import com.pelbelio.news.mobile.live_xm.util.XOrientationListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;

public class VideoNewPlayActivity extends VideoPlayerBaseActivity implements View.OnClickListener, LivePlayCallback {

	/**
	 * Intent extra key for an int live id, read by getLiveId only when neither JSON string extra
	 * is present.
	 */
	public static final String PARAM_LIVE_ID = "PARAM_LIVE_ID";
	/**
	 * Delay between preview status checks; onRestart also re-arms the check with this full delay.
	 */
	private static final long DELAY_MILLIS = 20 * 1000L;

	/**
	 * Fragment class names handed to RoomTab; initIndicatorAndPager picks one per tab key.
	 */
	private static final String FRAGMENT_COMMENT = CommentFragment.class.getName();
	private static final String FRAGMENT_PIC_LIVE = PicLiveFragment.class.getName();
	private static final String FRAGMENT_INTRODUCTION = LiveDetailsFragment.class.getName(); //简介fragment
	private static final String FRAGMENT_LIVE_FEATURE = LiveFeatureFragment.class.getName();//现场fragment

	private LivePlayerController mMediaController;
	/**
	 * True for status 1 or 3, false for status 2, set by bindData and refreshLiveStatus; any other
	 * status leaves it unchanged, so a preview plays with the default false. It chooses the
	 * live-streaming option, hides or keeps the controllers and sets the top bar style in inFull.
	 */
	private boolean mIsLive;
	/**
	 * Assigned only in inFull, always to mVideoTextureView; outFull and the capture button act on
	 * it afterwards.
	 */
	private PLVideoTextureView mCurVideoView;
	/**
	 * The one player view; inFull and outFull move it between mHeaderVideoGroup and
	 * mFullPortraitGroup rather than using a second player.
	 */
	private PLVideoTextureView mVideoTextureView;
	private LivePlayerController mMediaControllerFull;

	private ImageView praise_count_ib, mFullScreenIb;
	private ImageButton sendCommit, mFullPortraitCollectIb, full_portrait_praise_count_iv,mCollectIB;
	private TextView praise_count_tv, full_portrait_praise_count_tv;
	private TextView mFullPortraitOnlineCountTv;
	private FrameLayout mFullPortraitGroup;
	/**
	 * Its visibility serves as the full-screen flag for onBackPressed and onRestart.
	 */
	private View mFullPortraitContainer; //全屏播放器的容器
	private MagicIndicator _magicIndicator;
	private ViewPager _viewPager;
	private View ff_control;
	private EditText etInput;
	private FrameLayout mHeaderVideoGroup;
	/**
	 * Created with the activity on the main thread, so the preview task it runs can touch views
	 * directly.
	 */
	private Handler _handler = new Handler();
	/**
	 * Non-null only while a preview waits to go live; refreshLiveStatus sets it to null once the
	 * status leaves 0, which stops re-posting from onRestart and the error path.
	 */
	private Runnable _checkPreviewTask;
	private TextView mTitleTv;
	private TextView mPublishTimeTv;
	private TextView mWatchCountTv;
	private XOrientationListener orientationListener;
	private View topBarView;
	private SoftHandleLayout softHandleLayout;

	private Kb mKb;
	private XEmoticon xEmoticon;
	private ViewGroup ckbContainer;

	private int themeColor;
	/**
	 * -1 when getLiveId finds no usable id; onCreate then finishes without loading.
	 */
	private int mLiveId;
	/**
	 * Holds the request subscriptions so onDestroy can cancel them together; refreshLiveStatus
	 * also clears it when it grows large.
	 */
	private Disposables disposables = new Disposables();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_new_play);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String color = TMSharedPUtil.getTMThemeColor(getApplicationContext());
		themeColor = Color.parseColor(color);

		orientationListener = new XOrientationListener(this);
		// initView must come before initEmoji, which needs etInput and ckbContainer, and before
		// any bindData call, which writes into these views.
		initView();
		initEmoji();
		mLiveId = getLiveId();
		if (mLiveId == -1) {
			ToastUtil.showToast("参数错误");
			finish();
		} else { //获取直播详情
			// The sign comes from the device code, and userId is null when no user is stored, so a
			// logged-out viewer still gets the details.
			String sign = CommonUtils.getUniqueCode(this);
			Integer userId = getUserId_2();
			Disposable disposable = Api.getInstance().service
					.getLiveDetails(mLiveId, userId, sign)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::bindData, (throwable) -> {
						throwable.printStackTrace();
						ToastUtil.showToast("请求失败");
					});
			disposables.add(disposable);
		}

	}

	/**
	 * Set in onRestart and cleared in onResume, so the delayed mKb.hideKb call runs only on a
	 * return from the stopped state, not on first launch.
	 */
	private boolean isRestart;

	@Override
	protected void onRestart() {
		super.onRestart();
		/*需显示播放器并存在加载预告的task则重新添加加载预告的task*/
		if (mFullPortraitContainer != null) {
			if (mFullPortraitContainer.getVisibility() != View.VISIBLE) {
				orientationListener.disable();
			} else {
				orientationListener.enable();
			}
		}
		isRestart = true;
		// onPause removed the pending check, so it is posted again; removing it first keeps a
		// single copy queued.
		if (_checkPreviewTask != null) {
			_handler.removeCallbacks(_checkPreviewTask);
			_handler.postDelayed(_checkPreviewTask, DELAY_MILLIS);
		}
		// Resumes the playback that onPause paused.
		if (mVideoTextureView != null) {
			mVideoTextureView.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRestart) {
			etInput.postDelayed(() -> mKb.hideKb(), 500);
			isRestart = false;
		}
	}

	@Override
	public void onPause() {

		// Stops preview polling while paused; onRestart posts it again.
		_handler.removeCallbacks(_checkPreviewTask);
		if (mVideoTextureView != null) {
			mVideoTextureView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		orientationListener.disable();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// quitLive is not added to disposables, so the clear below does not cancel it; its result
		// is ignored and errors are only printed.
		String sign = CommonUtils.getUniqueCode(this);
		Api.getInstance().service.quitLive(mLiveId, sign)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((baseResult -> {

				}), Throwable::printStackTrace);
		disposables.clear();
		// Drops the queued preview check so it cannot fire after the activity is gone.
		_handler.removeCallbacksAndMessages(null);
		if (mVideoTextureView != null) {
			mVideoTextureView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the fullscreen system UI flag after every configuration change, such as a
		// rotation while full screen.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public void onBackPressed() {
		// mKb gets the back press first; when it returns true nothing else happens. Otherwise full
		// screen is left, or the activity finishes when not full screen.
		boolean backInterrupt = mKb.onBackPressed();
		if (!backInterrupt) {
			if (mFullPortraitContainer.getVisibility() == View.VISIBLE) {
				outFull();
			} else {
				finish();
			}
		}
	}

	/**
	 * Looks up and wires the normal-layout views first, then the full-screen overlay views.
	 */
	private void initView() {
		StatusBarUtil.setTranslucent(this, 255);
		initViewByNormal();
		initViewByFull();
	}

	private void initViewByNormal() {
		_magicIndicator = findViewById(R.id.magic_indicator);
		_viewPager = findViewById(R.id.view_pager);
		mVideoTextureView = findViewById(R.id.video_texture_view1);
		mTitleTv = findViewById(R.id.title_tv);
		mPublishTimeTv = findViewById(R.id.publish_time_tv);
		mWatchCountTv = findViewById(R.id.watch_count_tv);
		mMediaController = findViewById(R.id.media_controller);
		praise_count_ib = findViewById(R.id.praise_count_ib);
		mCollectIB = findViewById(R.id.collect_ib);
		praise_count_tv = findViewById(R.id.praise_count_tv);
		ImageButton mBackIB = findViewById(R.id.back_ib);
		ImageButton mShareIB = findViewById(R.id.share_ib);
		mFullScreenIb = findViewById(R.id.full_screen_ib);
		mHeaderVideoGroup = findViewById(R.id.header_video_group);
		etInput = findViewById(R.id.et_send);
		ckbContainer = findViewById(R.id.ckb_face_container);
		topBarView = findViewById(R.id.top_bar_view);
		sendCommit = findViewById(R.id.send_comment_ib);
		softHandleLayout = findViewById(R.id.softHandleLayout);
		// The view loops, and any player error only shows a toast.
		mVideoTextureView.setLooping(true);
		mVideoTextureView.setOnErrorListener((errorCode) -> {
			ToastUtil.showToast("加载失败!");
			return false;
		});
		mBackIB.setOnClickListener(this);
		mShareIB.setOnClickListener(this);
		mCollectIB.setOnClickListener(this);
		mFullScreenIb.setOnClickListener(this);
		sendCommit.setOnClickListener(this);
		// Both praise buttons share praiseListener, so a tap in either layout goes to likeLive.
		praise_count_ib.setOnClickListener(praiseListener);
	}

	/**
	 * Every overlay button routes to onClick except the praise icon, which uses praiseListener.
	 */
	private void initViewByFull() {

		mMediaControllerFull = findViewById(R.id.media_controller_full);
		full_portrait_praise_count_iv = findViewById(R.id.full_portrait_praise_count_iv);
		mFullPortraitCollectIb = findViewById(R.id.full_portrait_collect_ib);
		mFullPortraitContainer = findViewById(R.id.full_Portrait_container);
		full_portrait_praise_count_tv = findViewById(R.id.full_portrait_praise_count_tv);
		ImageButton mFullPortraitBackIb = findViewById(R.id.full_portrait_back_ib);
		ImageButton mFullPortraitCutIb = findViewById(R.id.full_portrait_cut_ib);
		ImageButton mFullPortraitShareIb = findViewById(R.id.full_portrait_share_ib);
		ImageButton mFullPortraitOutIb = findViewById(R.id.full_portrait_out_ib);
		ImageButton full_xianhua_count_ib = findViewById(R.id.full_xianhua_count_ib);
		mFullPortraitGroup = findViewById(R.id.full_portrait_group);
		mFullPortraitOnlineCountTv = findViewById(R.id.full_portrait_online_count_tv);
		ff_control = findViewById(R.id.ff_control);
		mFullPortraitBackIb.setOnClickListener(this);
		mFullPortraitCutIb.setOnClickListener(this);
		mFullPortraitCollectIb.setOnClickListener(this);
		mFullPortraitShareIb.setOnClickListener(this);
		mFullPortraitOutIb.setOnClickListener(this);
		full_xianhua_count_ib.setOnClickListener(this);
		full_portrait_praise_count_iv.setOnClickListener(praiseListener);
	}


	/**
	 * Turns the server tab configs into pages: only entries with isShow 1 and one of the four
	 * known keys become tabs, and the name and tab are added together so titles and pages keep the
	 * same index. Example: comment shown, news hidden, introduction shown and an unknown key shown
	 * give two tabs, comment then introduction. The introduction tab serialises mLive, so this
	 * must run after bindData has set it.
	 */
	private void initIndicatorAndPager(List<TabConfig> _tabConfigs) {
		// With no configs no adapter is set, the pager stays empty and getCurrentFragment returns
		// null.
		if (_tabConfigs == null || _tabConfigs.isEmpty()) {
			return;
		}
		List<RoomTab> _tabs = new ArrayList<>();
		List<String> _tabInfos = new ArrayList<>();
		for (TabConfig tc : _tabConfigs) {
			if (tc.isShow != 1) {
				continue;
			}
			RoomTab tab = null;
			//互动
			if ("comment".equals(tc.fucKey)) {
				Bundle arguments = new Bundle();
				arguments.putInt("liveId", mLiveId);
				tab = new RoomTab(FRAGMENT_COMMENT, arguments);
			} else if ("news".equals(tc.fucKey)) {// 图片直播
				Bundle arguments = new Bundle();
				arguments.putInt("liveId", mLiveId);
				tab = new RoomTab(FRAGMENT_PIC_LIVE, arguments);
			} else if ("feature".equals(tc.fucKey)) {  //现场
				Bundle arguments = new Bundle();
				// This tab takes the id under "live_id", while the comment and picture tabs take
				// "liveId".
				arguments.putInt("live_id", mLiveId);
				tab = new RoomTab(FRAGMENT_LIVE_FEATURE, arguments);
			} else if ("introduction".equals(tc.fucKey)) { //简介
				Bundle arguments = new Bundle();
				arguments.putString("jsonData", JsonUtils.toJson(mLive));
				tab = new RoomTab(FRAGMENT_INTRODUCTION, arguments);
			} else {
				continue;
			}
			_tabInfos.add(tc.name);
			_tabs.add(tab);
		}

		TMPagerNavigator navigator = new TMPagerNavigator(_viewPager, _tabInfos, themeColor);
		int indicatorWidth = CommonUtils.dip2px(getApplicationContext(), 18);
		int indicatorHeight = CommonUtils.dip2px(getApplicationContext(), 4);
		int roundRadius = CommonUtils.dip2px(getApplicationContext(), 4);
		navigator.setIndicatorSize(indicatorWidth, indicatorHeight, roundRadius);
		float tabTextSize = 13;
		navigator.setTextSize(tabTextSize);
		CommonNavigator commonNavigator = new CommonNavigator(getApplicationContext());
		// Two to four tabs use adjust mode; zero, one or more than four use skim-over. Example:
		// five tabs give skim-over.
		if (_tabInfos.size() > 1 && _tabInfos.size() <= 4) {
			commonNavigator.setAdjustMode(true);
		} else {
			commonNavigator.setSkimOver(true);
		}
		commonNavigator.setAdapter(navigator);
		LiveRoomTabAdapter tabAdapter = new LiveRoomTabAdapter(
				getApplicationContext(),
				getSupportFragmentManager(),
				_tabs
		);
		// Keeps up to four pages on each side alive, so with five tabs or fewer every tab fragment
		// stays created while switching.
		_viewPager.setOffscreenPageLimit(4);
		_viewPager.setAdapter(tabAdapter);
		_viewPager.setCurrentItem(0);
		_magicIndicator.setNavigator(commonNavigator);
		_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				_magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				_magicIndicator.onPageSelected(position);
				// The comment input bar is shown only on the comment tab; outFull applies the same
				// rule.
				if (getCurrentFragment() instanceof CommentFragment) {
					softHandleLayout.setVisibility(View.VISIBLE);
				} else {
					softHandleLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				_magicIndicator.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * Null until bindData gets a response; likeLive, share and the introduction tab read it.
	 */
	private LiveDetailsRes mLive;

	private void bindData(LiveDetailsRes live) {
		if (live == null) {
			ToastUtil.showToast("数据加载失败!");
		} else {
			mLive = live;

			//历史浏览记录足迹
			if (mLive.getAttchments() != null && !mLive.getAttchments().isEmpty()) {
				String livePic = mLive.getAttchments().get(0).getUrl();
				FootprintUtils.addLiveFootprint(this, mLiveId, mLive.getTitle(), mLive.getSummary(), livePic);
			}

			String actualUrl = null;
			// Status 0 plays the preview URL, hides the controller and the full-screen button so
			// inFull cannot be reached, and starts polling refreshLiveStatus every 20 seconds.
			if (live.liveStatus == 0) {
				mMediaController.setVisibility(View.GONE);
				mFullScreenIb.setVisibility(View.INVISIBLE);
				actualUrl = live.previewUrl;
				_handler.removeCallbacks(null);
				_checkPreviewTask = VideoNewPlayActivity.this::refreshLiveStatus;
				_handler.postDelayed(_checkPreviewTask, DELAY_MILLIS);  //更新live status
			} else {
				// Status 1 or 3 picks the live URL and 2 the playback URL; any other value leaves
				// actualUrl null, so nothing plays.
				switch (live.liveStatus) {
					case 1: //1直播中
					case 3: //3预约中（此状态正在直播）
						actualUrl = live.getLive().getLive_url();
						mIsLive = true;
						break;
					case 2: //2回放
						actualUrl = live.getLive().getPlayback_url();
						mIsLive = false;
						break;
				}
			}

			if (live.liveStatus != 0) {
				if (mIsLive) {
					mMediaController.setVisibility(View.GONE);
				} else {
					// For recorded playback the controller shows itself again whenever it hides,
					// so it stays on screen.
					mMediaController.setOnHideChangeListener((show -> mMediaController.show()));
					mMediaController.show();
					mVideoTextureView.setMediaController(mMediaController);
				}
			}
			// An empty URL skips player setup entirely; the labels and tabs below are still
			// filled.
			if (!TextUtils.isEmpty(actualUrl)) {
				AVOptions options = new AVOptions();
				options.setInteger("live-streaming", mIsLive ? 1 : 0); //1直播， 0点播
				options.setInteger("accurate-seek", 1);
				mVideoTextureView.setAVOptions(options);
				mVideoTextureView.setVideoPath(actualUrl);
				// 开始播放
				mVideoTextureView.start();
			}

			// The shown count is the server count plus one. Example: 41 online shows "42" and
			// "42人观看".
			String onlineCount = String.valueOf(live.getOnline_count() + 1);
			mWatchCountTv.setText(onlineCount);
			mTitleTv.setText(live.getTitle());
			String time = live.getHuman_hour();
			mPublishTimeTv.setText(time);
			praise_count_tv.setText(String.valueOf(live.getLike_count()));
			full_portrait_praise_count_tv.setText(String.valueOf(live.getLike_count()));
			mFullPortraitOnlineCountTv.setText(onlineCount + "人观看");
			// A non-zero likeId or startId marks the room as already liked or collected, and both
			// layouts get the matching icons.
			if (live.likeId != 0) {
				praise_count_ib.setImageResource(R.drawable.live_praise_red);
				full_portrait_praise_count_iv.setImageResource(R.drawable.live_praise_red);
			} else {
				praise_count_ib.setImageResource(R.drawable.live_praise_gray);
				full_portrait_praise_count_iv.setImageResource(R.drawable.live_praise_gray);
			}
			if (live.startId != 0) {
				mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect_pressed);
				mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect_pressed);
			} else {
				mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect);
				mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect);
			}
			// For non-live video the control bar's margins are zeroed; the cast requires its
			// parent to be a FrameLayout, otherwise a ClassCastException is thrown.
			if (!mIsLive) {
				ViewGroup.LayoutParams lp = ff_control.getLayoutParams();
				FrameLayout.LayoutParams frameLo = (FrameLayout.LayoutParams) lp;
				frameLo.setMargins(0, 0, 0, 0);
			}

			// Tabs are built last so the introduction tab sees the stored mLive.
			initIndicatorAndPager(live.tabConfigs);
		}
	}

	/**
	 * 获取直播id
	 */
	private int getLiveId() {

		// A JSON string comes from "paramStr", or from "multi_window_arguments" when that is
		// empty. If either is non-empty it is parsed as Star and used only when liveId is above 0;
		// a parsed liveId of 0 gives -1 and the int extra is then not read.
		String paramStr = getIntent().getStringExtra("paramStr");
		if (TextUtils.isEmpty(paramStr)) {
			paramStr = getIntent().getStringExtra("multi_window_arguments");
		}
		int liveId = -1;
		boolean isFromStart = false;
		if (!TextUtils.isEmpty(paramStr)) {
			isFromStart = true;
		}
		if (isFromStart) {
			Star star = JsonUtils.fromJson(paramStr, Star.class);
			if (star != null && star.liveId > 0) {
				liveId = star.liveId;
			}
		} else {
			liveId = getIntent().getIntExtra(PARAM_LIVE_ID, -1);
		}
		return liveId;
	}

	private final View.OnClickListener praiseListener = v -> likeLive();

	private void likeLive() {
		// With no config the tap does nothing.
		AppConfig.Config config = AppConfiger.getInstance().getConfig(VideoNewPlayActivity.this);
		if (config != null) {
			int userId = 0;

			// In unrestricted mode, user 0 is sent and no login is needed. A tap is ignored until
			// the details have loaded, or once the loaded details report a like.
			if (config.isNORestrictThumbs) { //不受限制
				if (mLive == null || mLive.likeId != 0) {
					return;
				}
			} else {
				// A null result from toLogin ends the tap without a request; otherwise the user's
				// member id is sent.
				TMUser user = CommonUtils.toLogin(VideoNewPlayActivity.this);
				if (user == null) {
					return;
				}
				userId = user.getMember_id();
			}
			// The server decides the result: a null like or likeId 0 in the response means the
			// like was removed, anything else means it was added.
			Disposable disposable = Api.getInstance().service
					.likeLive(mLiveId, userId)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(likeResult -> {
						// The count is adjusted locally by one instead of being re-read from the
						// server, and the stored value is updated before display.
						int likeCount = mLive.getLike_count();
						if (likeResult.like == null || likeResult.like.likeId == 0) { //取消点赞
							ToastUtil.showToast("取消点赞成功");
							praise_count_ib.setImageResource(R.drawable.live_praise_gray);
							full_portrait_praise_count_iv.setImageResource(R.drawable.live_praise_gray);
							likeCount--;
							mLive.setLike_count(likeCount);
						} else {  //点赞
							ToastUtil.showToast("点赞成功");
							praise_count_ib.setImageResource(R.drawable.live_praise_red);
							full_portrait_praise_count_iv.setImageResource(R.drawable.live_praise_red);
							likeCount++;
							mLive.setLike_count(likeCount);
						}
						likeCount = mLive.getLike_count();
						// The shown count never goes below zero. Example: a stored 0 plus an
						// unlike response stores -1 and shows "0".
						if (likeCount <= 0) {
							likeCount = 0;
						}

						String count = likeCount <= 0 ? "0" : String.valueOf(likeCount);
						praise_count_tv.setText(count);
						full_portrait_praise_count_tv.setText(count);
					}, throwable -> {
						throwable.printStackTrace();
						ToastUtil.showToast("网络异常");
					});
			disposables.add(disposable);
		}
	}

	/**
	 * Requires a logged-in user; the request sends this class name and a Star JSON holding liveId,
	 * the same shape getLiveId reads back from a JSON extra.
	 */
	private void starLive() {
		TMUser user = CommonUtils.toLogin(this);
		if (user != null) {
			String className = "com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity";
			Star star = new Star();
			star.liveId = mLiveId;
			Disposable disposable =
					Api.getInstance().service
							.starLive(mLiveId, user.getMember_id(), 1, className, JsonUtils.toJson(star))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(liveStarResult -> {
								// A null star or starId 0 in the response means the room is no
								// longer collected; both collect icons are switched accordingly.
								if (liveStarResult.star == null || liveStarResult.star.starId == 0) { //取消收藏
									ToastUtil.showToast("取消收藏成功");
									mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect);
									mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect);
								} else {
									ToastUtil.showToast("收藏成功");
									mCollectIB.setImageResource(R.mipmap.ic_live_play_title_collect_pressed);
									mFullPortraitCollectIb.setImageResource(R.mipmap.ic_live_play_collect_pressed);
								}

							}, throwable -> {
								throwable.printStackTrace();
								ToastUtil.showToast("网络异常");
							});
			disposables.add(disposable);
		}
	}

	/**
	 * Gives null rather than 0 when no user is stored or its member id is 0, so the details
	 * request carries no user.
	 */
	private Integer getUserId_2() {
		Integer id = null;
		TMUser user = TMSharedPUtil.getTMUser(VideoNewPlayActivity.this);
		if (user != null && user.getMember_id() != 0) {
			id = user.getMember_id();
		}
		return id;
	}

	@Override
	public void onClick(View v) {
		// Each click is passed to the tracker before being handled.
		AutoTrackerAgent.onViewClick(v);
		int vId = v.getId();
		if (vId == R.id.back_ib) { // 返回
			finish();
		} else if (vId == R.id.share_ib || vId == R.id.full_portrait_share_ib) { // 分享
			ShareUtil.shareLive(this, mLive);
		} else if (vId == R.id.full_screen_ib) { // 全屏
			// The full-screen button is hidden during a preview, so this is reached only for
			// status 1, 2 or 3 once bindData has run.
			if (mVideoTextureView != null) {
				inFull();
			}
		} else if (vId == R.id.full_portrait_back_ib || vId == R.id.full_portrait_out_ib) { // 退出全屏
			outFull();
		} else if (vId == R.id.full_portrait_collect_ib || v.getId() == R.id.collect_ib) {
			starLive();
		} else if (vId == R.id.full_portrait_cut_ib) {  //截图
			// Capture runs only when the storage permission check passes, and the result is shared
			// with the room data.
			if (isStoragePermissionOK()) {
				mCurVideoView.setOnImageCapturedListener(
						capturedImage -> ShareUtil.shareLivePic(this, capturedImage, mLive, mLiveId)
				);
				mCurVideoView.captureImage(100);
			}
		} else if (vId == R.id.send_comment_ib) {  //发表评论
			// The input is cleared whether or not the comment was valid or sent.
			addComment(etInput.getText().toString());
			etInput.setText(null);
		}
	}

	/**
	 * Asks the adapter for the fragment at the current index; returns null when the pager has no
	 * LiveRoomTabAdapter, as when no tabs were built.
	 */
	private Fragment getCurrentFragment() {
		Fragment currentFragment = null;
		int item = _viewPager.getCurrentItem();
		PagerAdapter adapter = _viewPager.getAdapter();
		if (adapter instanceof LiveRoomTabAdapter) {
			currentFragment = (Fragment) adapter.instantiateItem(_viewPager, item);
		}
		return currentFragment;
	}

	private void outFull() {
		topBarView.setVisibility(View.VISIBLE);
		if (getCurrentFragment() instanceof CommentFragment) {
			softHandleLayout.setVisibility(View.VISIBLE);
		} else {
			softHandleLayout.setVisibility(View.INVISIBLE);
		}
		// Forces portrait and disables the orientation listener so the sensor cannot rotate the
		// screen away again.
		int ro = getRequestedOrientation();
		if (ro != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		orientationListener.disable();
		topBarView.setBackgroundColor(Color.WHITE);
		etInput.setBackgroundResource(R.drawable.im_bg_edittext_chat_input);
		sendCommit.setImageResource(R.mipmap.icon_comment_send);
		etInput.postDelayed(() -> mKb.hideKb(), 200);
		mFullPortraitContainer.setVisibility(View.GONE);
		// Empties the overlay group; the player view is detached from any remaining parent before
		// being added to the header, since addView throws when a view already has a parent.
		mFullPortraitGroup.removeAllViews();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;

		//切换到上层普通播放器
		if (mHeaderVideoGroup != null) {
			ViewParent parent = mVideoTextureView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mVideoTextureView);
			}
			mHeaderVideoGroup.addView(mVideoTextureView, layoutParams);

			mCurVideoView.setDisplayAspectRatio(1);
		}

	}

	private void inFull() {
		// The input bar is always shown in full screen, whatever tab is selected.
		softHandleLayout.setVisibility(View.VISIBLE);
		orientationListener.enable();
		mKb.hideKb();
		etInput.setBackgroundResource(R.drawable.im_bg_edittext_chat_full_input);
		sendCommit.setImageResource(R.mipmap.icon_comment_full_send);
		//切换到全屏播放器
		if (!mIsLive) {
			topBarView.setVisibility(View.INVISIBLE);
		} else {
			topBarView.setBackgroundColor(Color.BLACK);
		}
		mCurVideoView = mVideoTextureView;
		if (!mIsLive) {
			// Recorded video gets the full-screen controller, which re-shows itself when hidden,
			// so it stays visible; live video hides it.
			mCurVideoView.setMediaController(mMediaControllerFull);
			mMediaControllerFull.setOnHideChangeListener((show) -> {
				mMediaControllerFull.show();
			});
			mMediaControllerFull.show();
		} else {
			mMediaControllerFull.setVisibility(View.GONE);
		}
		// Detaches the player (and any siblings) from its current parent, needed before addView;
		// the cast assumes the parent is a ViewGroup.
		ViewGroup parent = (ViewGroup) mCurVideoView.getParent();
		parent.removeAllViews();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		mFullPortraitGroup.addView(mCurVideoView, layoutParams);
		mFullPortraitContainer.setVisibility(View.VISIBLE);
		mCurVideoView.setDisplayAspectRatio(1);
	}

	/**
	 * Registers both emoticon resolvers, then builds two seven-column page sets, the default list
	 * first; clicks insert the emoticon into etInput and the delete operation removes from it.
	 */
	private void initEmoji() {
		xEmoticon = new XEmoticon.Builder()
				.addResolverFactory(XlhResolverFactory.create())
				.addResolverFactory(DefResolverFactory.create())
				.build();

		ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();
		ArrayList<Emoticon> emoticons1 = XlhEmoticonUtils.getEmoticonList();

		PageSet pageSet1 = new PageSet.Builder()
				.setColumn(7)
				.setEmoticons(emoticons)
				.setIcon(R.mipmap.d_weixiao).build();

		PageSet pageSet = new PageSet.Builder()
				.setColumn(7)
				.setEmoticons(emoticons1)
				.setIcon(R.mipmap.lxh_xiaohaha).build();

		mKb = new Kb.Builder(this)
				.addPageSet(pageSet1)
				.addPageSet(pageSet)
				.setOnEmoticonClickListener(new OnEmoticonClickListener() {
					@Override
					public void onEmoticonClick(Emoticon item, int position, int page) {
						xEmoticon.insert2View(etInput, item);
					}

					@Override
					public void onOperation(String operation) {
						if ("DELETE_OPERATION".equals(operation)) {
							XEmoticon.deleteEvent(etInput);
						}
					}
				})
				.with(ckbContainer)
				.build();

		// Each of the three state codes maps to one mKb call and any other value does nothing;
		// isChecked is ignored, so checking and unchecking act the same.
		CheckBox cb = (CheckBox) findViewById(R.id.cb_emoticons);

		// 按当前键盘状态切换表情面板与软键盘
		cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			int kbState = mKb.getKbState();

			if (kbState == 100) {
				mKb.showKb();
			} else if (kbState == 101) {
				mKb.openSoftKeyboard(etInput);
			} else if (kbState == 102) {
				mKb.closeSoftKeyboard();
			}
		});
	}

	/**
	 * Required by LivePlayCallback; the count is ignored.
	 */
	@Override
	public void showCommentNum(int count) { }

	/**
	 * 发表评论
	 */
	private void addComment(String comment) {
		// TextUtils.isEmpty is true only for null or zero length, so a whitespace-only comment is
		// still sent.
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.showToast("评论内容不能为空");
		} else {
			TMUser user = CommonUtils.toLogin(this);
			if (user != null) {
				// The name falls back from getUserName to the nickname, then to the masked mobile
				// number.
				String userName = CommonUtils.getUserName(user);
				if (TextUtils.isEmpty(userName)) {
					userName = user.getMember_nickname();
				}
				if (TextUtils.isEmpty(userName)) {
					try {
						userName = user.getMobile();
						// Keeps the first four and last four of an eleven-digit number. Example:
						// "13812345678" becomes "1381****5678". A shorter number throws, leaving
						// it unmasked; a null one leaves the name null.
						userName = userName.substring(0, 4) + "****" + userName.substring(7, 11);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				Disposable disposable = Api.getInstance().service
						.addLiveComment(mLiveId, user.getMember_id(), comment, userName, user.getHead_pic())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(addLiveCommentRep -> {
							// On success only a currently shown comment tab is refreshed, and an
							// event asks list subscribers to refresh.
							if (addLiveCommentRep.ret) {
								ToastUtil.showToast("评论成功");
								Fragment fragment = getCurrentFragment();
								if (fragment instanceof CommentFragment) {
									((CommentFragment) fragment).refresh();
								}
								EventBus.getDefault().post(new EventLiveListRefresh());  //刷新列表
							} else {
								// On failure the msg field is parsed as JSON and its message shown
								// as the toast.
								Gson gson = new Gson();
								AddLiveCommentRes.Msg msg = gson.fromJson(addLiveCommentRep.msg, AddLiveCommentRes.Msg.class);
								ToastUtil.showToast(msg.message);
							}
						}, throwable -> {
							throwable.printStackTrace();
							ToastUtil.showToast("评论失败");
						});
				disposables.add(disposable);
			}
		}
	}

	/**
	 * 刷新预约直播状态并重新设置客户端启动拉流
	 */
	private void refreshLiveStatus() {

		// Once 30 or more subscriptions are held, all are cleared before the new one is added,
		// which also cancels any still running.
		if (disposables.size() >= 30) {
			disposables.clear();
		}

		// No user or sign is sent for these status checks.
		Disposable disposable = Api.getInstance().service.getLiveDetails(
				mLiveId, null, null
		).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(live -> {

					if (live.liveStatus == 0) {    //未开播则稍后再次检查
						_handler.removeCallbacks(_checkPreviewTask);
						_handler.postDelayed(_checkPreviewTask, DELAY_MILLIS);
						return;
					} else {
						// The full-screen button returns, and clearing the task stops onRestart
						// and the error path from re-posting.
						mFullScreenIb.setVisibility(View.VISIBLE);
						_checkPreviewTask = null;
					}

					String liveStreamUrl = null;
					switch (live.liveStatus) {
						case 1: //1直播中
						case 3: //3预约中（此状态正在直播）
							liveStreamUrl = live.getLive().getLive_url();
							mIsLive = true;
							break;
						case 2: //2回放
							liveStreamUrl = live.getLive().getPlayback_url();
							mIsLive = false;
							break;
					}

					if (mIsLive) {
						mMediaController.setVisibility(View.GONE);
					} else {
						mMediaController.setOnHideChangeListener(show -> mMediaController.show());
						mVideoTextureView.setMediaController(mMediaController);
					}

					// The preview is stopped before the new stream's options and path are set.
					if (!TextUtils.isEmpty(liveStreamUrl) && mVideoTextureView != null) {
						mVideoTextureView.stopPlayback();
						AVOptions options = new AVOptions();
						options.setInteger("live-streaming", mIsLive ? 1 : 0); //1直播， 0点播
						options.setInteger("accurate-seek", 1);
						mVideoTextureView.setAVOptions(options);
						mVideoTextureView.setVideoPath(liveStreamUrl);
						mVideoTextureView.start();
					}
				}, throwable -> {
					throwable.printStackTrace();
					// A failed check is retried after the same delay only while the task is still
					// set.
					if (_checkPreviewTask != null) {
						_handler.removeCallbacks(_checkPreviewTask);
						_handler.postDelayed(_checkPreviewTask, DELAY_MILLIS);
					}
				});

		disposables.add(disposable);
	}
}
