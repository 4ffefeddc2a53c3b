/*
 * Shows the content of one news plate as a 60-span grid list with pull-to-refresh and load-more. A
 * refresh first requests the device location, which is kept in a static field shared by every
 * instance. It then checks the plate's authorize code with the server, and only a 200 or 201
 * answer leads on to fetching the first page of plates. handleSrc and handlePlates flatten that
 * response into list rows, and the last plate in it decides which plate, style and page size later
 * load-more calls use. A scroll listener tracks the visible range, which the auto-play and
 * back-key handling rely on, and it releases videos that scroll out of view. A 500 error from the
 * auth check clears the list and shows a code dialog instead.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.AuthCodeUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.HorizontalScrollCalculatorHelper;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.History;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.lbs.LbsHelper;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationResWrap;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.PlatesWrap;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.AuthCodeDialog;
import com.pelnelix.ventures.tm_qing_news.widget.AutoPollRecyclerView;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;
import com.pelnelix.ventures.tm_qing_news.widget.NewsRectBannerSpace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The root view is kept in a field, so the view hierarchy and all setup survive when the
 * fragment's view is destroyed and recreated. loadLazyData is the LazyFragment hook that starts
 * the first refresh.
 */
public class TMNewsPageFragment extends LazyFragment {

    /**
     * 60 divides evenly by 1, 2, 3, 4, 5 and 6, so rows of different widths share one grid. A span
     * of 20 gives three cells per line, 30 gives two, and SPAN_COUNT / row gives `row` cells.
     */
    private static final int SPAN_COUNT = 60;

    /**
     * Static, so one successful location fix serves every page. Until then it stays null, and that
     * null is what goes to the index and information requests.
     */
    private static String sAreaCode;
    /**
     * Holds every request subscription made here; it is cleared in onDestroyView so no callback
     * touches views after they are gone.
     */
    private final Disposables disposables = new Disposables();
    /**
     * Static and shared by all pages: every first-data load overwrites it with the last plate's
     * templateConf.limit, and loadMore uses it as the page size.
     */
    private static int PAGE_SIZE = 10;

    private View rootView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private TMNewsMainFragment mainFragment;

    private AuthCodeDialog dialog;

    /**
     * True only when onCreateView inflated a new root view; onViewCreated skips all wiring when an
     * existing view is reused.
     */
    private boolean needBuild;
    /**
     * Set when the auth dialog is shown and cleared when it is dismissed; while set, becoming
     * visible again starts a refresh so the auth check runs again.
     */
    private boolean dialogCancel;
    /**
     * Last value passed to setUserVisibleHint; header color changes are forwarded only while it is
     * true.
     */
    private boolean isVisible;

    private int userId;

    /**
     * Next page number for loadMore. The first-data request counts as page 1, so this starts at 2
     * and is reset to 2 after each successful first load.
     */
    private int mPage = 2;
    private int plateId;
    private GridLayoutManager layoutManager;
    /**
     * morePlateType, moreExtendStyle and morePlateId are taken from the last plate of the
     * first-data response and drive every later loadMore.
     */
    private String morePlateType;
    private Plates.ExtendStyle moreExtendStyle;
    /**
     * Number of jx_banner cells already placed, so that positions in the group continue across
     * pages: 4 cells first, then the next page's cells get positions 4, 5 and so on.
     */
    private int moreRectCount;
    private MultiTypeAdapter adapter;

    /**
     * Updated on every scroll. Both stay 0 until the first scroll, which is why the fallback range
     * below is needed.
     */
    int firstVisibleItem, lastVisibleItem;
    private int recyclerState = 0;

    /**
     * The code stored for this plate, or DEFAULT_AUTHORIZE_CODE when none is stored. It is
     * replaced once the server accepts another code with 200.
     */
    private String authorizeCode;
    private static final String DEFAULT_AUTHORIZE_CODE = "default";
    private HorizontalScrollCalculatorHelper mHorizontalScrollCalculatorHelper;
    /**
     * -1 until a first-data response has set it from the last plate.
     */
    private int morePlateId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Decides here whether onViewCreated must do its one-time setup: on a recreated view the
        // cached root is returned unchanged.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (needBuild) {
            // The layout's root element is itself the refresh layout, so the view passed in is
            // cast rather than looked up.
            refreshLayout = (RefreshLayout) view;
            recyclerView = view.findViewById(R.id.recycler_view);
            userId = ServerConfig.getUserId(view.getContext());
            Bundle bundle = getArguments();
            if (bundle != null) {
                plateId = bundle.getInt("plate_id");
                // The stored code is read per plate id, so each plate tab keeps its own code.
                authorizeCode = AuthCodeUtils.getCode(getContext(), plateId);
                authorizeCode = TextUtils.isEmpty(authorizeCode) ? DEFAULT_AUTHORIZE_CODE : authorizeCode;
            }
            // The parent is optional; without TMNewsMainFragment, header color callbacks go
            // nowhere.
            if (getParentFragment() instanceof TMNewsMainFragment) {
                mainFragment = (TMNewsMainFragment) getParentFragment();
            }
            initRefreshAndLoad(view.getContext());
            initRecyclerView();
            // The root must be focusable and focused, or its key listener never receives the back
            // key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // While a video is full screen, the back key leaves full screen on the first
            // NewsItemPlayer found in the visible range. The event is consumed even when no player
            // is found, so back does not reach the activity in full screen. In every other case it
            // returns false and default back handling runs.
            view.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && GSYVideoManager.isFullState(getActivity())) {
                    // Before the first scroll lastVisibleItem is 0, so positions up to 5 are
                    // searched. The end bound is inclusive.
                    if (lastVisibleItem == 0) {
                        lastVisibleItem = adapter.getItemCount() > 5 ? 5 : adapter.getItemCount();
                    }
                    int start = firstVisibleItem;
                    int end = lastVisibleItem;
                    for (int i = start; i <= end; i++) {
                        View findViewByPosition = layoutManager.findViewByPosition(i);
                        if (findViewByPosition != null) {
                            NewsItemPlayer player = findViewByPosition.findViewById(R.id.news_player);
                            if (player != null) {
                                player.onBackFullscreen();
                                return true;
                            }
                        }
                    }
                    return true;
                }
                return false;
            });
        }
    }


    /**
     * Requests a location only while sAreaCode is still null. A failed fix (non-zero error code)
     * leaves it null, so the next refresh tries again.
     */
    private void initLocation() {
        if (sAreaCode == null) {
            AMapLocationListener listener = aMapLocation -> {
                Log.e("TAGTAG", "定位回调了");
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // The district code is also copied into ServerConfig.areaCode.
                    sAreaCode = aMapLocation.getAdCode();
                    ServerConfig.areaCode = sAreaCode;
                }
            };
            LbsHelper.getInstance().location(getContext(), listener);
        }
    }


    @Override
    public void onDestroyView() {
        // Stops location updates, cancels pending requests and releases all players before the
        // view goes away.
        LbsHelper.getInstance().destroy();
        disposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the user comes back to a page whose auth dialog was shown, the refresh re-runs
        // checkAuth, which can show the dialog again or load the data.
        if (isVisibleToUser && dialogCancel) {
            refreshLayout.autoRefresh();
        }
        isVisible = isVisibleToUser;
    }

    @Override
    protected void loadLazyData() {
        // Refreshes on the first build, or when the list is empty, for example after showDialog
        // cleared it. A rebuilt page that still has items is left as it is.
        if (needBuild || (adapter != null && adapter.getItemCount() <= 0)) {
            refreshLayout.autoRefresh();
        }
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        // A refresh never loads data directly. It runs checkAuth, and getFirstData is called only
        // when the server accepts the code.
        refreshLayout.setOnRefreshListener(refreshLayout ->{
            initLocation();
            checkAuth(false, authorizeCode);}
        );
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Before any first data has set morePlateType there is nothing to page.
            if (TextUtils.isEmpty(morePlateType)){
               return;
            }
            // These plate styles are shown whole in the first response, so load-more ends at once
            // with no more data.
            if ("news_express".equals(morePlateType) || morePlateType.contains("news_banner") || morePlateType.contains("news_service") || "sliding_banner".equals(morePlateType)
                    || "roll_up_down".equals(morePlateType) || "recommend_matrix".equals(morePlateType) || "slow_live".equals(morePlateType)||"slide_three_image".equals(morePlateType)
                    || "no_img".equals(morePlateType)){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                loadMore();
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Span sizes come from the item's style: full width by default, otherwise derived as in
        // the branches below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = SPAN_COUNT;
                Items items = (Items) adapter.getItems();
                Object item = items.get(position);
                if (item instanceof Information) {
                    Information info = (Information) item;
                    if ("jx_banner".equals(info.style) || "news_service16".equals(info.style)) {
                        // Needs informationExtend, which addRectInfoIfNecessary sets for these
                        // styles. For example, row 4 gives 60 / 4 = 15 spans, so four cells fit on
                        // a line.
                        spanSize = SPAN_COUNT / info.informationExtend.row;
                    }else if ("three_image".equals(info.style)) {
                        spanSize =   20;
                    }else if("live_horizontally".equals(info.style)||"live_vertical".equals(info.style)){
                        //横排小屏直播
                        spanSize =   30;
                    }
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        // Header color changes from the list are forwarded only while this page is visible, so
        // hidden pages do not recolor the shared header.
        CommonUtils.registerAll(adapter, (pos, last, argb) -> {
            if (mainFragment != null && isVisible) {
                mainFragment.changeHeadColor(pos, last, argb, plateId);
            }
        });
        recyclerView.addItemDecoration(new NewsRectBannerSpace(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isFull;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused during scrolling and flinging and resumed once the list
                // is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                // Every change of scroll state, including reaching idle, is a chance to auto-start
                // a visible video.
                setAutoPlay();
                recyclerState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                horizontalAuto();
                // A play position of 0 or more means a player is active. When that player belongs
                // to a list item and has scrolled out of the visible range, all videos are
                // released unless it is full screen.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    int position = GSYVideoManager.instance().getPlayPosition();
                    if (GSYVideoManager.instance().getPlayTag().equals(BaseVideoViewHolder.TAG)) {
                        if ((position < firstVisibleItem || position > lastVisibleItem)) {
                            if (!GSYVideoManager.isFullState(getActivity())) {
                                //否则如果上一个实例不在全屏就释放掉
                                if (!isFull) {
                                    GSYVideoManager.releaseAllVideos();
                                }
                                isFull = false;
                            } else {
                                isFull = true;
                            }
                        }
                    }
                }

                // Every plate with a non-zero slide that has a laid-out view gets its
                // auto-scrolling inner list started with the scroll distance dy.
                List<?> itemList = adapter.getItems();
                for (int i = 0; i < itemList.size(); i++) {
                    Object o = itemList.get(i);
                    if (o instanceof Plates.Plate) {
                        Plates.Plate plate = (Plates.Plate) o;
                        if (plate.slide != 0) {
                            View findViewByPosition = layoutManager.findViewByPosition(i);

                            if (findViewByPosition != null) {
                                AutoPollRecyclerView autoRecycler = findViewByPosition.findViewById(R.id.auto_recycler);
                                if (autoRecycler != null) {
                                    autoRecycler.start(dy);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Only runs when video auto-play is enabled. It walks the visible range, bounded by the list
     * size, and starts the first fcvideo item of type 0 whose player is not already playing,
     * preparing or buffering. The break means at most one player is started per call.
     */
    private void setAutoPlay() {
        if (AppInfoUtils.getVideoAutoPlay(getActivity())) {
            // Same fallback as the back key handler before any scroll has happened.
            if (lastVisibleItem == 0) {
                lastVisibleItem = adapter.getItemCount() > 5 ? 5 : adapter.getItemCount();
            }
            int start = firstVisibleItem;
            int end = lastVisibleItem;
            List<?> itemList = adapter.getItems();
            if (itemList.isEmpty()) {
                return;
            }
            for (int i = start; i <= end && i < itemList.size(); i++) {
                Object obj = itemList.get(i);
                if (obj instanceof Information) {
                    Information info = (Information) obj;
                    if(info.type==0&&"fcvideo".equals(info.moduleName)) {
                        View root = layoutManager.findViewByPosition(i);
                        if (root != null) {
                            NewsItemPlayer player = root.findViewById(R.id.news_player);
                            if (player != null && player.getCurrentState() != NewsItemPlayer.CURRENT_STATE_PLAYING
                                    && player.getCurrentState() != NewsItemPlayer.CURRENT_STATE_PREPAREING
                                    && player.getCurrentState() != NewsItemPlayer.CURRENT_STATE_PLAYING_BUFFERING_START) {
                                player.startAuto();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void horizontalAuto() {
    }


    /**
     * A null body or null plate list finishes the refresh as failed and returns no items. An empty
     * plate list ends paging, and otherwise the plates are flattened into the returned items.
     */
    private Items handleSrc(@Nullable Plates body, Map<Long, History> tempHistoryMap) {
        Items items = new Items();
        if (body == null || body.plateList == null) {
            refreshLayout.finishRefresh(false);
        } else {
            if (body.plateList.isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                // For any non-empty list this picks the last plate: with 3 plates the index is 2,
                // and with 1 plate it is 0.
                int index = body.plateList.size() > 1 ? body.plateList.size() - 1 : 0;
                Plates.Plate plate = body.plateList.get(index);
                morePlateId = plate.plateId;
                morePlateType = plate.templateConf.style;
                moreExtendStyle = plate.extendStyle;
                if ("jx_banner".equals(morePlateType)) {
                    // For jx_banner the count of cells already shown seeds the positions of later
                    // pages.
                    moreRectCount = plate.serviceLists != null ? plate.serviceLists.size() : 0;
                }
                // A limit of "20" sets the page size to 20, and "0" falls back to 10. A
                // non-numeric limit is caught and leaves PAGE_SIZE at whatever value it held
                // before.
                try {
                    PAGE_SIZE = Integer.parseInt(plate.templateConf.limit);
                    if (PAGE_SIZE < 1) {
                        Logger.e("配置的加载更多页数小于1");
                        PAGE_SIZE = 10;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("配置的加载更多页数错误");
                }
                handlePlates(body, items, tempHistoryMap);
            }
        }
        return items;
    }




    /**
     * Plates are skipped when their service list is null or empty, except recommend_matrix. Each
     * remaining plate may get a title row, then either one row per service item or a single row
     * holding the whole plate.
     */
    private void handlePlates(@Nullable Plates body, Items items, Map<Long, History> tempHistoryMap) {
        int size = body.plateList.size();
        for (int i = 0; i < size; i++) {
            Plates.Plate pl = body.plateList.get(i);
            String style = pl.templateConf.style;
            if ("recommend_matrix".equals(style) || (pl.serviceLists != null && !pl.serviceLists.isEmpty())) {
                // Title rows are added only when the plate asks for a header and
                // CommonUtils.needOutTitle accepts the style. news_service16 gets a NewsTitle,
                // other news_service styles a DiscoverTitle, and every other style a NewsTitle.
                if (pl.isShowHeader == 1 && CommonUtils.needOutTitle(style)) {
                    if (!TextUtils.isEmpty(style) &&"news_service16".equals(style)) {
                        NewsTitle newsTitle = new NewsTitle();
                        newsTitle.titleName = pl.plateName;
                        newsTitle.plateId = pl.plateId;
                        newsTitle.style = style;
                        newsTitle.backColor=pl.backColor;
                        if (pl.extendStyle != null) {
                            newsTitle.jxRow = pl.extendStyle.row;
                            newsTitle.jxWH = pl.extendStyle.widthHeight;
                            newsTitle.isMore=pl.extendStyle.isMore;
                        }
                        if (pl.extendStyle != null && !TextUtils.isEmpty(pl.extendStyle.moreAndroidUrl)) {
                            newsTitle.moreAndroidUrl = pl.extendStyle.moreAndroidUrl;
                            newsTitle.moreAndroidParam = pl.extendStyle.moreAndroidParam;
                        }
                        items.add(newsTitle);
                    } else if (!TextUtils.isEmpty(style) && style.contains("news_service")) {
                        DiscoverTitle discoverTitle = new DiscoverTitle();
                        discoverTitle.typeName = pl.plateName;
                        discoverTitle.backColor=pl.backColor;
                        // For a style such as "news_service8" the split yields "" and "8", so the
                        // type becomes 8. Other shapes of the style leave type unset.
                        String[] strings = style.split("news_service");
                        if (strings.length == 2) {
                            discoverTitle.type = Integer.parseInt(strings[1]);
                        }
                        discoverTitle.plateId = pl.plateId;
                        discoverTitle.style = style;
                        if (pl.extendStyle != null) {
                            discoverTitle.jxRow = pl.extendStyle.row;
                            discoverTitle.jxWH = pl.extendStyle.widthHeight;
                            discoverTitle.isMore=pl.extendStyle.isMore;
                        }
                        if (pl.extendStyle != null && !TextUtils.isEmpty(pl.extendStyle.moreAndroidUrl)) {
                            discoverTitle.moreAndroidUrl = pl.extendStyle.moreAndroidUrl;
                            discoverTitle.moreAndroidParam = pl.extendStyle.moreAndroidParam;
                        }
                        items.add(discoverTitle);
                    } else {
                        NewsTitle newsTitle = new NewsTitle();
                        newsTitle.titleName = pl.plateName;
                        newsTitle.plateId = pl.plateId;
                        newsTitle.style = style;
                        newsTitle.backColor=pl.backColor;
                        if (pl.extendStyle != null) {
                            newsTitle.jxRow = pl.extendStyle.row;
                            newsTitle.jxWH = pl.extendStyle.widthHeight;
                            newsTitle.isMore=pl.extendStyle.isMore;
                        }
                        if (pl.extendStyle != null && !TextUtils.isEmpty(pl.extendStyle.moreAndroidUrl)) {
                            newsTitle.moreAndroidUrl = pl.extendStyle.moreAndroidUrl;
                            newsTitle.moreAndroidParam = pl.extendStyle.moreAndroidParam;
                        }
                        items.add(newsTitle);
                    }
                } else if ("jx_banner".equals(style) &&  i > 0) {
                    NewsDecoration decoration = new NewsDecoration();
                    items.add(decoration);
                }
                // Information styles become one row per service item. An item with no style of its
                // own inherits the plate's style. Under a round_left_43 or round_right_43 plate,
                // news_right_img maps to round_right_43 and news_list maps to round_left_43,
                // whichever side the plate itself uses.
                if (CommonUtils.isInformationStyle(style)) {
                    for (int j = 0; j < pl.serviceLists.size(); j++) {
                        Information information = pl.serviceLists.get(j);
                        if (TextUtils.isEmpty(information.style)) {
                            information.style = style;
                        } else if ("round_left_43".equals(style) && "news_right_img".equals(information.style)) {
                            information.style = "round_right_43";
                        } else if ("round_right_43".equals(style) && "news_list".equals(information.style)) {
                            information.style = "round_left_43";
                        }
                        else if ("round_left_43".equals(style) && "news_list".equals(information.style)) {
                            information.style = "round_left_43";
                        }else if ("round_right_43".equals(style) && "news_right_img".equals(information.style)) {
                            information.style = "round_right_43";
                        }
                        addRectInfoIfNecessary(style,pl.extendStyle, j, information);
                        // Marks each item as read or unread from the history map that was loaded
                        // together with the response.
                        HistoryHelper.setReadState(tempHistoryMap, information);
                        items.add(information);
                    }
                } else if("news_service16".equals(style)){//十六宫格
                    // At most row × col items are shown, 4 × 4 giving 16, or fewer when the list
                    // is shorter. Without extendStyle at most 16 are shown.
                    int row = pl.extendStyle != null ? Integer.parseInt(pl.extendStyle.row) : 4;
                    int col = pl.extendStyle != null ? Integer.parseInt(pl.extendStyle.col) : 4;
                    int max = row*col;
                    if(pl.serviceLists.size()<max){
                        max = pl.serviceLists.size();
                    }
                    for (int j = 0; j < max; j++) {
                        Information information = pl.serviceLists.get(j);
                        information.style = style;
                        addRectInfoIfNecessary(style,pl.extendStyle, j, information);
                        items.add(information);
                    }
                }else {
                    // Every other style is rendered from the whole plate as a single row.
                    items.add(pl);
                }
            }
        }
    }

    /**
     * Attaches the InformationExtend that the span lookup and cell layouts read. jx_banner and
     * news_service16 take row and widthHeight from the extend style, defaulting to 1 and 1. If row
     * parses but widthHeight does not, the parsed row is kept. three_image always uses row 3 and
     * the live styles row 2. Any other style is left without an extend.
     */
    private void addRectInfoIfNecessary(String style,Plates.ExtendStyle pl, int posInGroup, Information information) {
        if ("jx_banner".equals(style)) {
            int row = 1;
            float wh = 1;
            try {
                if (pl != null) {
                    row = Integer.parseInt(pl.row);
                    wh = Float.parseFloat(pl.widthHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = posInGroup;
            information.informationExtend.row = row;
            information.informationExtend.widthHeight = wh;
        } else if ("three_image".equals(style)){
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = posInGroup;
            information.informationExtend.row = 3;
        }else if("live_horizontally".equals(style)||"live_vertical".equals(style)){
            //横排小屏直播
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = posInGroup;
            information.informationExtend.row = 2;
        }
        else if("news_service16".equals(style)) {
            int row = 1;
            float wh = 1;
            try {
                if (pl != null) {
                    row = Integer.parseInt(pl.row);
                    wh = Float.parseFloat(pl.widthHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = posInGroup;
            information.informationExtend.row = row;
            information.informationExtend.widthHeight = wh;
        }
    }


    /**
     * Requests page 1 of the plate index with the user id and the area code, which may still be
     * null. The item list is replaced only on success; any error, including a missing plate list,
     * finishes the refresh as failed and keeps the old items.
     */
    private void getFirstData() {
        Disposable subscribe = Api.getInstance()
                .service
                .getIndexList(plateId, userId, sAreaCode, 1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Plates, PlatesWrap>() {
                    @Override
                    public PlatesWrap apply(@io.reactivex.annotations.NonNull Plates plates) throws Exception {
                        PlatesWrap wrap = new PlatesWrap();
                        wrap.plates = plates;
                        // History is read on the io thread with the response, so read states can
                        // be set later without reading it on the main thread.
                        wrap.historyMap = HistoryHelper.getAllHistory();
                        return wrap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(platesWrap -> {
                    // Runs after observeOn because handleSrc calls refreshLayout, which must
                    // happen on the main thread. A missing plate list goes to the failure path.
                    if (platesWrap.plates == null || platesWrap.plates.plateList == null) {
                        throw new IllegalStateException("plate list missing");
                    }
                    return handleSrc(platesWrap.plates, platesWrap.historyMap);
                })
                .subscribe(items -> {
                    // A fresh first page restarts paging, so the next loadMore asks for page 2.
                    mPage = 2;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, throwable -> {
                    refreshLayout.finishRefresh(false);
                    throwable.printStackTrace();
                });
        disposables.add(subscribe);
    }

    /**
     * dialogCancel is set even when the page is hidden, so the dialog appears on the refresh that
     * runs when the page becomes visible. The dialog is built once and reused, and the list is
     * cleared so no plate content shows behind it.
     */
    private void showDialog() {
        dialogCancel = true;
        if (getUserVisibleHint()) {
            if (dialog == null) {
                dialog = new AuthCodeDialog(getContext())
                        .setOnAuthCodeListener(new AuthCodeDialog.OnAuthCodeListener() {
                            @Override
                            public void onAuthCancel() {
                                // Cancelling either asks the parent callback to scroll to item 0
                                // and ends the refresh, or, when hosted by a
                                // TMNewsNavigateCallback activity, finishes navigation.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (getParentFragment() instanceof TMNewsMainCallback) {
                                    ((TMNewsMainCallback) getParentFragment()).scrollItem(0, true);
                                    refreshLayout.finishRefresh();
                                } else if (getActivity() instanceof TMNewsNavigateCallback) {
                                    ((TMNewsNavigateCallback) getActivity()).finishNavigate();
                                }
                            }

                            @Override
                            public void onAuthEnsure(String authCode) {
                                // Re-runs the check with the typed code. formDialog true makes a
                                // 500 error also show the server message.
                                checkAuth(true, authCode);
                            }
                        });
            }
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            dialog.show();
        }
    }

    private void dismissDialog() {
        dialogCancel = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The io-thread map saves and adopts the code only on a 200 answer, and saves it only when it
     * is non-empty and differs from the current one. A 201 answer also loads data, but the code is
     * not adopted. A 500 error opens the dialog, and any other error shows a toast.
     */
    private void checkAuth(boolean formDialog, String authCode) {
        Disposable subscribe = Api.getInstance().service
                .checkAuthorizeCode(plateId, authCode)
                .subscribeOn(Schedulers.io())
                .map(baseResult -> {
                    if (baseResult != null && baseResult.code == 200) {
                        if (!TextUtils.isEmpty(authCode) && !TextUtils.equals(authorizeCode, authCode)) {
                            AuthCodeUtils.saveCode(getContext(), plateId, authCode);
                        }
                        authorizeCode = authCode;
                    }
                    return baseResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    if (baseResult != null && (baseResult.code == 200 ||baseResult.code == 201 )) {
                        dismissDialog();
                        // The refresh spinner is finished by getFirstData's own callbacks, not
                        // here.
                        getFirstData();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    refreshLayout.finishRefresh();
                    if (NetDataUtil.getErrorCode(throwable) == 500) {
                        showDialog();
                        if (formDialog) {
                            ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                        }
                    } else {
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Requests page mPage of morePlateId with PAGE_SIZE items for the current user. Information
     * styles are appended item by item with the same style mapping as handlePlates; other styles
     * add the page as one new plate row. A null list or an error finishes load-more as failed
     * without changing mPage.
     */
    private void loadMore() {
        int memberId = ServerConfig.getUserId(getActivity());
        Disposable subscribe = Api.getInstance()
                .service
                .getInformationList(morePlateId, mPage, memberId, PAGE_SIZE, 1, null, sAreaCode)
                .subscribeOn(Schedulers.io())
                .map(informationRes -> {
                    InformationResWrap wrap = new InformationResWrap();
                    wrap.informationRes = informationRes;
                    wrap.historyMap = HistoryHelper.getAllHistory();
                    return wrap;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrap -> {
                    InformationRes body = wrap.informationRes;
                    if (body.page.list == null) {
                        refreshLayout.finishLoadMore(false);
                    } else {
                        Items items = (Items) adapter.getItems();
                        if (!body.page.list.isEmpty()) {
                            if (CommonUtils.isInformationStyle(morePlateType)) {
                                Map<Long, History> tempHistoryMap = wrap.historyMap;
                                for (int i = 0; i < body.page.list.size(); i++) {
                                    Information information = body.page.list.get(i);
                                    if (TextUtils.isEmpty(information.style)) {
                                        information.style = morePlateType;
                                    } else if ("round_left_43".equals(morePlateType) && "news_right_img".equals(information.style)) {
                                        information.style = "round_right_43";
                                    } else if ("round_right_43".equals(morePlateType) && "news_list".equals(information.style)) {
                                        information.style = "round_left_43";
                                    }
                                    else if ("round_left_43".equals(morePlateType) && "news_list".equals(information.style)) {
                                        information.style = "round_left_43";
                                    }else if ("round_right_43".equals(morePlateType) && "news_right_img".equals(information.style)) {
                                        information.style = "round_right_43";
                                    }
                                    // Positions continue from moreRectCount, which only jx_banner
                                    // advances after each page.
                                    addRectInfoIfNecessary(morePlateType,moreExtendStyle, moreRectCount + i, information);
                                    HistoryHelper.setReadState(tempHistoryMap, information);
                                    items.add(information);
                                }
                                if("jx_banner".equals(morePlateType)){
                                    moreRectCount+= body.page.list.size();
                                }
                            } else {
                                Plates.Plate plate = new Plates.Plate();
                                plate.serviceLists = body.page.list;
                                items.add(plate);
                            }
                        }
                        // The same Items instance the adapter holds was mutated above, so a full
                        // change notification is enough.
                        adapter.notifyDataSetChanged();
                        // With totalPage 3, loading page 2 leaves mPage at 3 and paging continues;
                        // loading page 3 makes it 4, which exceeds 3 and ends paging.
                        mPage++;
                        if (mPage > body.page.totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            // Ends the load-more animation after a 300 ms delay.
                            refreshLayout.finishLoadMore(300);
                        }
                    }
                }, throwable -> {
                    refreshLayout.finishLoadMore(false);
                    throwable.printStackTrace();
                });
        disposables.add(subscribe);
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onPause() {
        // Playback is paused only when a list player has set ServerConfig.itemPlayerPlaying.
        if (ServerConfig.itemPlayerPlaying) {
            GSYVideoManager.onPause();
        }
        super.onPause();
    }

}
