/*
 * Shows a paged, pull-to-refresh list of live broadcasts, ticks a per-second countdown for those
 * not yet started, and shows a button only when a per-user permission query allows it. The first
 * time the view is built, it sets up the views and registers login and EventBus listeners, then
 * loads the app config asynchronously. Whether that load succeeds or fails, loadData checks the
 * permission, triggers a refresh and starts the countdown timer. A refresh resets page to 1 and
 * replaces the list, while load-more appends to it. A config liveVersion of "V2" switches both
 * requests to Api2 with a domain header, and every subscription is collected in one Disposables
 * that onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.live_xm.adapter.LiveListNewAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.event.EventLiveListRefresh;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.mob.tools.utils.ResHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveListFragment extends LazyFragment {
    RecyclerView rvList;
    SmartRefreshLayout refreshLayout;
    LiveListNewAdapter adapter;
    List<LiveDetailsRes> mList;
    /**
     * Computed once when the popup is first built and reused for every later show.
     */
    private int[] windowPos;
    /**
     * Parses each item's startTime; a string it cannot parse is treated as a start that has
     * already passed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private CountDownTimer timer;
    private Disposables disposables = new Disposables();
    private boolean isHaveWaitLive = false;
    /**
     * Holds only the "domain" entry set in onViewCreated, and is sent with every V2 request.
     */
    private Map<String, Object> header = new HashMap<>();
    private PopupWindow popupWindow;
    private Button mLiveBtn;
    /**
     * Null until initConfig succeeds; while null, getList uses the V1 endpoint.
     */
    private AppConfig.Config config;
    /**
     * Taken from the "plate_id" argument (0 when there are no arguments) and sent only with the V2
     * list request.
     */
    private int mPlateId;

    @Override
    protected void loadLazyData() {
        // Refreshes when the view was just built or the list is still empty, so returning to a
        // populated list does not reload it.
        if(needBuild || (adapter != null && adapter.getItemCount() <= 0)) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * True only when onCreateView inflated a new rootView; it gates all setup in onViewCreated, so
     * a reused view does not register listeners again or replace the adapter and its list.
     */
    private boolean needBuild;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives view recreation, so after the first inflation the same view tree is
        // returned again.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.fragement_list_live_layout, container,false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needBuild) {
            VideoUtils.initModule(getContext());
            Bundle bundle = getArguments();
            if (bundle != null) {
                mPlateId = bundle.getInt("plate_id");
            }
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            // EventBus rejects registering the same subscriber twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            rvList = view.findViewById(R.id.cd_recycle_view);
            refreshLayout = view.findViewById(R.id.cd_swipe_refresh_layout);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
            mLiveBtn = view.findViewById(R.id.live_btn);
            mLiveBtn.setOnClickListener(this::onLiveButtonClick);
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mList = new ArrayList<>();
            adapter = new LiveListNewAdapter(getActivity(), mList);
            rvList.setAdapter(adapter);
            header.put("domain", TMServerConfig.BASE_URL);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    getList(true);
                }
            });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Resets page before fetching, so a refresh always asks for page 1 and
                    // getList(false) then replaces the list.
                    page = 1;
                    getList(false);
                }
            });
            // The config loads asynchronously; both callbacks call loadData, so a failed config
            // still loads the list, with config left null and the V1 endpoints used.
            Disposable d = VideoUtils.initConfig(view.getContext(), new ConfigCallBack() {
                @Override
                public void onSuccess(AppConfig.Config appConfig) {
                    config = appConfig;
                    loadData();
                }

                @Override
                public void onFailder() {
                    loadData();
                }
            });
            // Tracked so onDestroy can end the config request if it is still pending.
            disposables.add(d);
        }
    }

    final void onLiveButtonClick(View v){
        showPopupWindow();
    }

    /**
     * Each call creates and starts a new timer; it runs once per config callback.
     */
    private void loadData() {
        getLivePermission();
        refreshLayout.autoRefresh();
        // Ticks every 1,000 ms for 24 hours, recomputing the countdown of every item whose
        // liveStatus is 0.
        timer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).liveStatus == 0) {
                            isHaveWaitLive = true;
                            Date date = null;
                            try {
                                date = dateFormat.parse(mList.get(i).startTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Example: start 90,500 ms ahead gives countdown 89,500 ms; at 800 ms
                            // ahead countdown becomes 0 and status 1, as for an unparsable start.
                            long mill = date == null ? 0 : date.getTime() - System.currentTimeMillis();
                            if (mill > 1000) {
                                mill = mill - 1000;
                                mList.get(i).countdown = mill;
                            } else {
                                mList.get(i).countdown = 0;
                                mList.get(i).liveStatus = 1;
                            }
                            // Passes the item as a payload, so the adapter is told about a change
                            // to just that row each second.
                            adapter.notifyItemChanged(i, mList.get(i));
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // After 24 hours the countdown stops, and waiting items are no longer updated or
                // switched to status 1.
                isHaveWaitLive = false;
                timer.cancel();
            }
        };
        timer.start();
    }
    /**
     * Next page to request: it starts at 1, is reset by each refresh and advanced only by
     * non-empty responses.
     */
    private int page = 1;

    /**
     * With loadmore false, the response replaces the list; with true, it is appended. The user id
     * is sent as null when nobody is logged in or member_id is 0.
     */
    private void getList(boolean loadmore) {
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        Integer userId = null;
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        Observable<BaseRep<List<LiveDetailsRes>>> observable =
            Api.getInstance().service.getLiveList(ServerConfig.getChannelId(getContext()), page, userId);
        // The V1 request built above is replaced only when liveVersion is exactly "V2".
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable =
                Api2.getService().getLiveListV2(header, ServerConfig.getChannelId(getContext()), page, userId, mPlateId);
        }
        // The request runs on an IO thread, and the list and refresh layout are updated on the
        // main thread.
        Disposable d = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BaseRep<List<LiveDetailsRes>>>() {

                @Override
                public void accept(BaseRep<List<LiveDetailsRes>> listBaseRep) throws Exception {
                    // The list is cleared only for a refresh, and only after a response arrives,
                    // so a failed refresh keeps the old rows.
                    if (!loadmore) {
                        mList.clear();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // Example: page 1 returns 10 items, so page becomes 2; an empty load-more
                    // leaves page at 2, so the next load-more asks for page 2 again.
                    if (listBaseRep.getData().size() > 0) {
                        page ++;
                    }
                    mList.addAll(listBaseRep.getData());
                    adapter.notifyDataSetChanged();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (!loadmore) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                }
            });
        disposables.add(d);
    }

    /**
     * Any EventLiveListRefresh posted on the bus triggers a refresh on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnListRefresh(EventLiveListRefresh event) {
        refreshLayout.autoRefresh();
    }

    /**
     * Logging in runs the permission query again; logging out hides the button without a request.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getLivePermission();
        }

        @Override
        public void onLogout() {
            mLiveBtn.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registrations from onViewCreated; timer can still be null if no config
        // callback has arrived yet.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        disposables.clear();
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Queries only for a logged-in user with an id of 1 or more; otherwise nothing is sent and the
     * button keeps its current visibility. The V2 choice here reads the config from AppConfiger,
     * not from the field.
     */
    private void getLivePermission() {
        HashMap<String, Object> param = new HashMap<>();
        int userId = -1;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null) {
            userId = tmUser.getMember_id();
        }
        if (userId >= 1) {
            param.put("user_id", userId);
            Observable<PermissonRep> observable =
                Api.getInstance().service.getPermission(param);
            AppConfig.Config config = AppConfiger.getInstance().getConfig(getActivity());
            if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
                observable = Api2.getService().getPermissionV2(header, param);
            }
            Disposable d = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissonRep -> {
                    // ret true shows the button and false hides it; on error the visibility stays
                    // as it is.
                    if (!permissonRep.isRet()) {
                        mLiveBtn.setVisibility(View.INVISIBLE);
                    } else {
                        mLiveBtn.setVisibility(View.VISIBLE);
                    }
                }, Throwable::printStackTrace);
            disposables.add(d);
        }
    }

    /**
     * Builds the popup and its position once and caches both, so every later show uses the
     * position computed when the button was first tapped.
     */
    private void showPopupWindow() {
        View view;
        if (popupWindow == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
            LinearLayout linear_video = view.findViewById(R.id.linear_video);//视频直播
            LinearLayout linear_img_txt = view.findViewById(R.id.linear_img_txt);//图文直播

            linear_video.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onVideoItemClick(v);
            });

            linear_img_txt.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onImageTextItemClick(v);
            });

            // Outside touch together with focus lets a tap outside the popup dismiss it.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // The button's getX/getY, which are relative to its parent, are passed as the touch
            // point.
            windowPos = calculatePopWindowPos(view, view, (int)mLiveBtn.getX(), (int)mLiveBtn.getY());
            int[] location = new int[2];
            mLiveBtn.getLocationOnScreen(location);
        }
        // With NO_GRAVITY, the two values are used directly as the popup's x and y.
        popupWindow.showAtLocation(mLiveBtn, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
    }

    /**
     * Opens LiveHistoryListActivity and closes the popup; onImageTextItemClick does the same for
     * LiveGraphicActivity.
     */
    final void onVideoItemClick(View v){
        Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
        startActivity(intent);
        popupWindow.dismiss();
    }

    final void onImageTextItemClick(View v){
        startActivity(new Intent(getActivity(), LiveGraphicActivity.class));
        popupWindow.dismiss();
    }

    /**
     * Measures the content unconstrained, places it above the touch point if it would run past the
     * screen bottom and otherwise 48 px below, and left-aligns it in the left half or right-aligns
     * it with a 72 px shift. Example: on a 1080x1920 screen with a 300x200 popup, touch (900,1800)
     * gives y 1600 and x 672, and touch (100,500) gives (100,548). anchorView is used only for its
     * context.
     */
    public int[] calculatePopWindowPos(final View anchorView, final View contentView, final int touchX, final int touchY) {
        final int windowPos[] = new int[2];
        final int screenHeight = ResHelper.getScreenHeight(anchorView.getContext());
        final int screenWidth = UIUtil.getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = contentView.getMeasuredHeight();
        int popWidth = contentView.getMeasuredWidth();
        boolean isNeedShowTop = (popHeight + touchY) > screenHeight;
        boolean isNeedShowRight = touchX < (screenWidth / 2);
        if (isNeedShowTop) {
            windowPos[1] = touchY - popHeight;
        } else {
            windowPos[1] = touchY + 48;
        }
        if (isNeedShowRight) {
            windowPos[0] = touchX;
        } else {
            windowPos[0] = touchX - popWidth + 72;
        }
        return windowPos;
    }

}
