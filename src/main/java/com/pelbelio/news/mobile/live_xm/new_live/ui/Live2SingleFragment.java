/*
 * Shows a pull-to-refresh, auto-paging list of live broadcast entries for one plate, with a button
 * that opens a two-entry popup menu. onViewCreated wires the views, resolves the plate id from the
 * arguments or from stored config, and then waits for the VideoUtils config call. That callback,
 * success or failure, starts a countdown timer, checks live permission and triggers the first
 * refresh. A refresh runs getFirstData, whose handleSrc sets morePlateId and PAGE_SIZE; loadMore
 * then reads those together with mPage. The timer rescans the adapter's items every second so that
 * entries waiting to start switch to live on time.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.LiveGraphicActivity;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Infos;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.mob.tools.utils.ResHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class Live2SingleFragment extends TMFragment {
    private RecyclerView mRecyclerView;
    private MultiTypeAdapter mAdapter;
    /**
     * Collects every request and the config call so onDestroyView can drop them in one clear.
     */
    private Disposables mDisposables = new Disposables();
    private SmartRefreshLayout mRefreshLayout;
    private Button mLiveBtn;
    /**
     * Argument key holding the plate id; a value of 0 or no arguments falls back to the stored
     * config.
     */
    private static final String PLATE_ID = "plate_id";
    private PopupWindow popupWindow;
    private int[] windowPos;
    private int mPlateId;
    /**
     * Template id of the last plate from the latest refresh, used by loadMore; it stays -1 until
     * handleSrc has seen a non-empty response.
     */
    private long morePlateId = -1L;
    /**
     * Next page for loadMore; the refresh supplies the first batch, so paging starts at 2 and
     * getFirstData resets it to 2.
     */
    private int mPage = 2;
    /**
     * Static, so a limit parsed by one instance is also used by every other instance of this
     * fragment.
     */
    private static int PAGE_SIZE = 10;
    private CountDownTimer timer;
    private String mMoreStyle;
    /**
     * Parses Live2Details start times in the timer; a string in any other shape throws
     * ParseException.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * Request headers for the permission call, filled with the base URL under "domain" in
     * onViewCreated.
     */
    private Map<String, Object> header = new HashMap<>();


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VideoUtils.initModule(getContext());
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        mLiveBtn = view.findViewById(R.id.live_btn);
        header.put("domain", TMServerConfig.BASE_URL);
        mLiveBtn.setOnClickListener(this::onLiveBtnClick);
        initRefreshAndLoad(getContext());
        initRecyclerView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which sends execution into the config
            // fallback below.
            mPlateId = bundle.getInt(PLATE_ID, 0);
        }
        if (mPlateId == 0) {
            String configString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
            ServiceConfigResp configResp = new Gson().fromJson(configString, ServiceConfigResp.class);
            // livePlantId is stored as a string, so a non-numeric value makes parseInt throw
            // NumberFormatException here.
            mPlateId = Integer.parseInt(configResp.livePlantId);
        }

        // Both callbacks run the same three steps, so the list loads whether or not the config
        // request succeeds.
        Disposable d = VideoUtils.initConfig(view.getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config appConfig) {
                loadDownTime();
                getLivePermission();
                // autoRefresh fires the refresh listener set in initRefreshAndLoad, which calls
                // getFirstData.
                mRefreshLayout.autoRefresh();
            }

            @Override
            public void onFailder() {
                loadDownTime();
                getLivePermission();
                mRefreshLayout.autoRefresh();
            }
        });
        mDisposables.add(d);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_live2_layout, container, false);
    }

    final void onLiveBtnClick(View v) {
        showPopupWindow();
    }


    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's idle constant is 0, the same value RecyclerView uses, so image
                // loading resumes only once scrolling stops.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //重新开启图片加载
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    //暂停图片加载
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MultiTypeAdapter();
        // Item binders are registered before the adapter is attached, so the titles and details
        // built by handleSrc can be bound.
        VideoUtils.registerLive(mAdapter);
        VideoUtils.registerTitle(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initRefreshAndLoad(Context context) {
        //设置 Header 为经典风格
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));

        //设置 Footer 为经典风格
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        //自动加载更多
        mRefreshLayout.setEnableAutoLoadMore(true);
        //加载完成时滚动列表显示新内容
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        // Content stays touchable while a refresh or load is running.
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
                    getFirstData();
                }
        );
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMore();
        });
    }


    /**
     * Refreshes the whole list from the plate index and replaces the adapter's items.
     */
    private void getFirstData() {
        Disposable d = Api2.getService()
                .getPlateIndex(TMServerConfig.BASE_URL , mPlateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(this::handleSrc)
                .subscribe(
                        items -> {
                            // Resetting here lets the next load more ask for the page that follows
                            // the fresh first batch.
                            mPage = 2;
                            mAdapter.setItems(items);
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishRefresh();
                        }, throwable -> {
                            throwable.printStackTrace();
                            // Reports a failed refresh; the items already shown stay in place.
                            mRefreshLayout.finishRefresh(false);
                        }
                );
        mDisposables.add(d);
    }

    /**
     * 处理原始数据
     */
    private Items handleSrc(List<Live2Infos> infos) {
        Items items = new Items();
        if (infos != null&&!infos.isEmpty()) {
            int lastIndex = 0;
            // Resolves to the last index: size 1 keeps 0, size 3 gives 2.
            if (infos.size() > 1) {
                lastIndex = infos.size() - 1;
            }
            Live2Infos lastPlate = infos.get(lastIndex);
            // Load more pages only the last plate, so extra items always come from this template
            // id.
            morePlateId = lastPlate.template.id;
            //记录加载更多的分页大小
            try {
                // For example, a limit of "20" pages by 20 and "0" falls back to 10. If parsing
                // throws, the catch keeps whatever value PAGE_SIZE already had, possibly from an
                // earlier response.
                PAGE_SIZE = Integer.parseInt(lastPlate.template.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e("info", "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("info", "配置的加载更多页数错误");
            }

            //数据处理 添加标题
            for (Live2Infos info : infos) {
                // Overwritten on each pass, so after the loop it holds the last plate's style,
                // while each title gets the style of its own plate.
                mMoreStyle = info.template.templateConf.style;
                if (info.template.showTop == 1) {
                    VideoTitle videoTitle = new VideoTitle(info.template.name, info.template.id, info.template.topImg);
                    videoTitle.setBg(2);
                    videoTitle.setType("live2");
                    videoTitle.setBackColor(info.template.backColor);
                    videoTitle.style = mMoreStyle;
                    items.add(videoTitle);
                }
                // The list is flattened in plate order: two plates with titles and three details
                // each give eight items.
                items.addAll(info.details);
            }
        } else {
            // A null or empty response returns no items, which clears the list, and stops load
            // more.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        return items;
    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // Requests page mPage of size PAGE_SIZE for morePlateId and appends the results to the
        // list the adapter already holds.
        Disposable d = Api2.getService().getPlateLiveMore(TMServerConfig.BASE_URL,  morePlateId, mPage, PAGE_SIZE).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(baseRep -> {
                    if (baseRep != null && baseRep.getData() != null&&!baseRep.getData().isEmpty()) {
                        Items items = (Items) mAdapter.getItems();
                        items.addAll(baseRep.getData());
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                        // total is compared with the page counter: with total 3, loading page 2
                        // leaves mPage at 3, so loading continues; page 3 makes it 4, which stops
                        // paging.
                        if (mPage > baseRep.getTotal()) {
                            //数量超过了 不再加载
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            // Finishes the load after a 300 ms delay.
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // mPage is not advanced on error, so the next load more asks for the same page
                    // again.
                    mRefreshLayout.finishLoadMore();
                });
        mDisposables.add(d);
    }



    private void loadDownTime() {
        // Runs for 24 hours (86,400,000 ms) and ticks once per second on the thread that started
        // it.
        timer = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mAdapter != null && mAdapter.getItemCount() > 0) {
                    Items items = (Items) mAdapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Live2Details) {
                            Live2Details details = (Live2Details) items.get(i);
                            // Only status 1 entries are checked; the code sets them to 2 once
                            // their start time is reached.
                            if (details.getStatus() == 1) {
                                long countdown = 0L;
                                try {
                                    // If parsing fails, countdown stays 0, so the entry is treated
                                    // as started and becomes status 2.
                                    countdown = dateFormat.parse(details.getStart_time()).getTime() - System.currentTimeMillis();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // More than one second left: the row is rebound with a payload so
                                // only its shown time changes. Otherwise the status changes and
                                // the whole list is redrawn.
                                if (countdown > 1000) {
                                    //刷新最新时间
                                    mAdapter.notifyItemChanged(i, items.get(i));
                                } else {
                                    //直播中
                                    details.setStatus(2);
                                    items.set(i, details);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // After 24 hours no more status updates happen until a new timer is started.
                timer.cancel();
            }
        };
        timer.start();
    }


    @Override
    public void onDestroyView() {
        // Disposing pending calls and stopping the timer keeps late responses and ticks from
        // touching views that are gone.
        mDisposables.clear();
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }


    /**
     * 获取直播权限，控制直播按钮是否显示
     */
    private void getLivePermission() {
        HashMap<String, Object> param = new HashMap<>();
        // Stays -1 when no user is stored, and the check below then sends no request, so the
        // button keeps its layout visibility.
        int userId = -1;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null) {
            userId = tmUser.getMember_id();
        }
        if (userId >= 1) {
            param.put("user_id", userId);
            Disposable d = Api2.getService().getPermissionV2(header,param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(permissonRep -> {
                        if (!permissonRep.isRet()) {
                            // INVISIBLE keeps the button's space in the layout. Request errors are
                            // only printed and leave the button as it is.
                            mLiveBtn.setVisibility(View.INVISIBLE);
                        } else {
                            mLiveBtn.setVisibility(View.VISIBLE);
                        }
                    }, Throwable::printStackTrace);
            mDisposables.add(d);
        }
    }

    private void showPopupWindow() {
        // The popup and its position are built once, on first click, and reused afterwards. A
        // later move of the button is not reflected in windowPos.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
            LinearLayout linear_video = view.findViewById(R.id.linear_video);
            LinearLayout linear_img_txt = view.findViewById(R.id.linear_img_txt);

            linear_video.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onHistoryClick(v);
            });
            linear_img_txt.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onGraphicClick(v);
            });

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            // With a background drawable set, touching outside the popup or pressing back
            // dismisses it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // The position is computed from the button's location on the screen.
            int[] location = new int[2];
            mLiveBtn.getLocationOnScreen(location);
            // The inflated view serves as both anchor and content; the anchor only supplies the
            // Context for screen size.
            windowPos = calculatePopWindowPos(view, view, location[0], location[1]);
        }
        // NO_GRAVITY makes windowPos absolute screen coordinates.
        popupWindow.showAtLocation(mLiveBtn, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
    }

    final void onHistoryClick(View v) {
        Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
        startActivity(intent);
        // The popup is dismissed after the new screen is launched, so it is closed when the user
        // returns.
        popupWindow.dismiss();
    }

    final void onGraphicClick(View v) {
        startActivity(new Intent(getActivity(), LiveGraphicActivity.class));
        popupWindow.dismiss();
    }

    public int[] calculatePopWindowPos(final View anchorView, final View contentView, int x, int y) {
        final int windowPos[] = new int[2];
        int screenHeight, screenWidth, popHeight, popWidth;
        screenHeight = ResHelper.getScreenHeight(anchorView.getContext());
        screenWidth = UIUtil.getScreenWidth(anchorView.getContext());
        // measure(0, 0) passes UNSPECIFIED for both sides, giving the popup's natural size.
        contentView.measure(0, 0);
        popHeight = contentView.getMeasuredHeight();
        popWidth = contentView.getMeasuredWidth();
        // Flips above when the popup would pass the screen bottom: screen height 1920, y 1800 and
        // popHeight 200 give 2000 > 1920, so the top is at 1600.
        boolean isNeedShowTop = popHeight + y > screenHeight ? true : false;
        boolean isNeedShowRight = x < (screenWidth / 2) ? true : false;

        if (isNeedShowTop) {
            windowPos[1] = y - popHeight;
        } else {
            // Below the button, 48 px down from its top edge.
            windowPos[1] = y + 48;
        }
        if (isNeedShowRight) {
            windowPos[0] = x;
        } else {
            // On the right half the popup's right edge is pulled toward x: width 1080, x 900 and
            // popWidth 300 give 672.
            windowPos[0] = x - popWidth + 72;
        }
        return windowPos;
    }

}
