/*
 * Shows a plate's live entries in a pull-to-refresh list. A refresh fetches the plate index and
 * turns each entry into an optional title row plus its details; load-more then pages further
 * details using the last entry's template id and limit. A countdown ticking every second walks the
 * list, rebinding rows whose start time is still ahead and moving status 1 rows to 2 once it
 * arrives. Each countdown start also asks the server whether the stored member may start a live,
 * which shows or hides the button that opens a two-option popup. The inflated view and its state
 * are kept across view recreation, and subscriptions and the timer are dropped in onDestroyView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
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

/**
 * @description 显示列表数据的 Fragment
 */
public class Live2ListFragment extends LazyFragment {
    /**
     * Backing list is the Items set in getFirstData; loadMore and the countdown cast getItems() to
     * Items and change it in place.
     */
    private MultiTypeAdapter mAdapter;
    private Disposables mDisposables = new Disposables();

    /**
     * Argument key for the plate id. When it is absent or 0, the id comes from the
     * "json_parameter" JSON instead.
     */
    private static final String PLATE_ID = "plate_id";
    /**
     * Item count per load-more request, replaced on each refresh by the last entry's
     * templateConf.limit. Being static, the value carries over to every instance of this fragment.
     */
    private static int PAGE_SIZE = 10;
    /** 当前频道 id */
    private int mPlateId;
    /** 查看更多的频道 id */
    private long morePlateId = -1;
    /** 当前请求的页面，初始化为 2 */
    private int mPage = 2;
    /**
     * Format of each entry's start time, parsed on every countdown tick and compared with the
     * current clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    // 查看更多的显示方式
    private String mMoreStyle;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    //发起直播按钮
    private Button mLiveBtn;



    /**
     * Triggers a refresh, whose listener runs getFirstData, only on a fresh inflate or while the
     * list is empty, so coming back to a filled list does not refetch.
     */
    @Override
    protected void loadLazyData() {
        if (needBuild || (mAdapter != null && mAdapter.getItemCount() <= 0)) {
            mRefreshLayout.autoRefresh();
        }
    }

    private View rootView;
    private boolean needBuild;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. needBuild is true only on the first
        // inflate, and onViewCreated otherwise only restarts the countdown.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.fragment_list_live2_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (needBuild) {
            VideoUtils.initModule(getContext());

            mRefreshLayout = view.findViewById(R.id.refreshLayout);
            mRecyclerView = view.findViewById(R.id.recycle_view);
            mLiveBtn = view.findViewById(R.id.live_btn);
            // The "domain" header sent with the permission request carries the server base URL.
            header.put("domain", TMServerConfig.BASE_URL);

            mLiveBtn.setOnClickListener(this::onLiveBtnClick);

            initRefreshAndLoad(getContext());
            initRecyclerView();

            Bundle bundle = getArguments();
            if (bundle != null) {
                // The int argument wins. A 0 or missing value falls back to the JSON parameter's
                // plantId, and any parse failure leaves the id at 0.
                mPlateId = bundle.getInt(PLATE_ID, 0);
                if (mPlateId == 0) {
                    String parameter = bundle.getString("json_parameter");
                    try {
                        ServiceConfigResp serviceConfigResp= new Gson().fromJson(parameter,ServiceConfigResp.class);
                        if (serviceConfigResp!=null){
                            mPlateId = Integer.parseInt(serviceConfigResp.plantId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Success and failure of the config call both start the countdown, so the list's live
            // status updates either way.
            Disposable disposable = VideoUtils.initConfig(view.getContext(), new ConfigCallBack() {
                @Override
                public void onSuccess(AppConfig.Config config) {
                    loadDownTime();
                }

                @Override
                public void onFailder() {
                    loadDownTime();
                }
            });
            mDisposables.add(disposable);
        } else if (timer == null) { // 不需要创建的只重新开始倒计时
            loadDownTime();
        }
    }

    final void onLiveBtnClick(View view) {
        showPopupWindow();
    }

    private void initRecyclerView() {
        // Glide image loads pause while the list is moving and resume once scrolling settles to
        // idle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 正常状态
                    // Resume requests
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else { // 正在滑动
                    // Pause requests
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MultiTypeAdapter();
        VideoUtils.registerLive(mAdapter);
        VideoUtils.registerTitle(mAdapter);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));

        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);

        // A pull refetches the first page but starts the countdown, and with it the permission
        // check, only when no timer exists yet.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            getFirstData();
            if (timer == null) {
                loadDownTime();
            }
        });
        // With auto load-more enabled, reaching the list end requests the next page through
        // loadMore.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMore();
        });
    }

    /**
     * Fetches and converts the index with handleSrc off the main thread. On the main thread it
     * then replaces all rows and resets mPage to 2, the page loadMore asks for next.
     */
    private void getFirstData() {
        Disposable disposable = Api2.getService()
                .getPlateIndex(TMServerConfig.BASE_URL, mPlateId)
                .subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mPage = 2;
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure the refresh ends as unsuccessful and the current rows stay as
                    // they were.
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Builds rows in order: for each entry, a VideoTitle when template.showTop is 1, then all its
     * details, each tagged with a style. A null or empty list gives no rows and marks load-more as
     * exhausted. From the last entry it records the template id and page limit that loadMore uses.
     */
    private Items handleSrc(List<Live2Infos> lives) {
        Items items = new Items();
        if (lives == null ||
                lives.isEmpty()) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // With 3 entries this picks index 2; a single entry gives index 0.
            int curLastIndex = lives.size() > 1 ? lives.size() - 1 : 0;
            Live2Infos curLIVE = lives.get(curLastIndex);
            morePlateId = curLIVE.template.id;
            try {
                // A limit below 1 falls back to 10. A non-numeric limit leaves PAGE_SIZE at
                // whatever value it already had.
                PAGE_SIZE = Integer.parseInt(curLIVE.template.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e("info", "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("info", "配置的加载更多页数错误");
            }
            VideoTitle movieTitle;
            for (Live2Infos info : lives) {
                // Overwritten for every entry, so after the loop mMoreStyle holds the last entry's
                // style, which loadMore applies to appended rows.
                mMoreStyle = info.template.templateConf.style;
                if (info.template.showTop == 1) {
                    movieTitle = new VideoTitle(
                            info.template.name,
                            info.template.id,
                            info.template.topImg);
                    movieTitle.setBg(2);
                    movieTitle.setType("live2");
                    movieTitle.setBackColor(info.template.backColor);
                    movieTitle.style = mMoreStyle;
                    items.add(movieTitle);
                }
                for (Live2Details details : info.details) {
                    details.style = mMoreStyle;
                    items.add(details);
                }
            }
        }
        return items;
    }

    /**
     * Asks for page mPage of template morePlateId with PAGE_SIZE items and appends the returned
     * details after the existing rows, styled with the current mMoreStyle.
     */
    private void loadMore() {
        Disposable disposable = Api2.getService()
                .getPlateLiveMore(TMServerConfig.BASE_URL, morePlateId, mPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(live2Reps -> {
                    if (live2Reps == null ||
                            live2Reps.getData() == null ||
                            live2Reps.getData().isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        Items items = (Items) mAdapter.getItems();
                        for (Live2Details details : live2Reps.getData()) {
                            details.style = mMoreStyle;
                            items.add(details);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Example: with total 3, a success on page 2 makes mPage 3 and more
                        // loading stays on. The next success makes it 4, which is above 3, so
                        // loading is marked finished.
                        mPage++;
                        if (mPage > live2Reps.getTotal()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    }
                }, throwable -> {
                    // mPage is unchanged on failure, so the next load-more retries the same page.
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore();
                });
        mDisposables.add(disposable);
    }
    private CountDownTimer timer;

    /**
     * Runs the permission check, then replaces any running countdown with a new one lasting 24
     * hours and ticking each second (86,400,000 ms, about 86,400 ticks).
     */
    private void loadDownTime() {
        getLivePermission();
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(1000L * 60L * 60L * 24L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mAdapter != null &&
                        mAdapter.getItemCount() > 0) {
                    Items items = (Items) mAdapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Live2Details) {
                            Live2Details details = (Live2Details) items.get(i);
                            // Only status 1 rows are checked. A start more than one second away
                            // rebinds just that row with a payload. Otherwise the row becomes
                            // status 2 and the whole list refreshes. A start time that fails to
                            // parse leaves diff at 0, so that row switches to 2 on the first tick.
                            if (details.getStatus() == 1) {
                                long diff = 0L;
                                try {
                                    diff = dateFormat.parse(details.getStart_time()).getTime() - System.currentTimeMillis();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (diff > 1000L) {
                                    mAdapter.notifyItemChanged(i, items.get(i));
                                } else {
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
                // After the full 24 hours the timer stops and nothing here restarts it.
                timer.cancel();
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared along with the timer. Setting timer to null is what lets
        // onViewCreated and the refresh listener start a new countdown later.
        mDisposables.clear();
        if (timer != null)
            timer.cancel();
        timer = null;
        super.onDestroyView();
    }

    /**
     * Request headers for the permission call; the "domain" entry is added in onViewCreated.
     */
    private Map<String,Object> header = new HashMap<>();
    /**
     * 获取发起直播权限
     */
    private void getLivePermission() {
        HashMap<String,Object> params = new HashMap<>();

        int tmIndex = -1;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null)
            tmIndex = tmUser.getMember_id();
        // Only a stored member with an id of 1 or more triggers the request. Otherwise nothing is
        // sent and the button keeps its current visibility.
        if (tmIndex >= 1) {
            params.put("user_id", tmIndex);
            Disposable dispos = Api2.getService().getPermissionV2(header,params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(permissonRep -> {
                        // INVISIBLE hides the button but keeps its space in the layout.
                        if (!permissonRep.isRet())//没权限
                            mLiveBtn.setVisibility(View.INVISIBLE);
                        else//有权限
                            mLiveBtn.setVisibility(View.VISIBLE);
                    },Throwable::printStackTrace);
            mDisposables.add(dispos);
        }
    }


    private PopupWindow popupWindow;
    /**
     * The popup and its position are built on the first call only. The position comes from the
     * button's coordinates within its parent and is reused on every later show.
     */
    private void showPopupWindow(){

        if (popupWindow== null){
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup,null);

            LinearLayout linear_video = popView.findViewById(R.id.linear_video);
            LinearLayout linear_img_txt = popView.findViewById(R.id.linear_img_txt);

            linear_video.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
                startActivity(intent);
                // Each option starts its activity and then closes the popup.
                popupWindow.dismiss();
            });

            linear_img_txt.setOnClickListener(v -> {

                Intent intent = new Intent(getActivity(),LiveGraphicActivity.class);
                startActivity(intent);
                popupWindow.dismiss();

            });

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            popupWindow.setOutsideTouchable(true);
            // Focusable together with outside-touchable lets a tap outside the popup, or back,
            // dismiss it.
            popupWindow.setFocusable(true);

            windowPos = calculatePopWindowPos(popView,popView,(int)mLiveBtn.getX(),(int)mLiveBtn.getY());
            int[] loc = new int[2];
            mLiveBtn.getLocationOnScreen(loc);
        }

        popupWindow.showAtLocation(mLiveBtn,0,windowPos[0],windowPos[1]);


    }

    private int[] windowPos;
    /**
     * Measures the content unconstrained. It opens above y when its height would pass the screen
     * bottom, else 48 px below y. On the left half of the screen it starts at x; otherwise it
     * shifts left by its width minus 72. Example: screen width 1080, x 900, popup width 300 gives
     * 900 - 300 + 72 = 672. anchorView only supplies the context.
     */
    public int[] calculatePopWindowPos(final View anchorView, final View contentView,int x,int y) {
        final int windowPos[] = new int[2];
        // 获取屏幕的高宽
        final int screenHeight = ResHelper.getScreenHeight(anchorView.getContext());
        final int screenWidth = UIUtil.getScreenWidth(anchorView.getContext());
        // 测量contentView
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (y+popupHeight)>screenHeight;
        final boolean isNeedShowRight = (x<(screenWidth/2));

        if (isNeedShowUp) {
            windowPos[1] = y - popupHeight;
        }else{
            windowPos[1] = y + 48;
        }
        if (isNeedShowRight){
            windowPos[0] = x;
        }else{
            windowPos[0] = x - popupWidth + 72;
        }

        return windowPos;
    }

}
