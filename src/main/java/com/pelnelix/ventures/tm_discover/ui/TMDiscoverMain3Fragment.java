/*
 * Builds a discover screen from one index request. The first returned plate drives an auto-cycling
 * banner, the second drives a horizontally paged 2×4 icon grid, and every later plate becomes a
 * titled section in a 4-column list with a tab strip. The request runs on an IO thread, but
 * handleSrc runs in map after observeOn, so it builds views and reads view heights on the main
 * thread. The adapter's shared Items list is then refilled in place. Tabs and list stay in sync
 * both ways, and the app bar offset fades the title background and gates pull-to-refresh.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_discover.adapter.PagerGridAdapter2;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.PlaceholderData;
import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;
import com.pelnelix.ventures.tm_discover.pojo.WeatherPlate;
import com.pelnelix.ventures.tm_discover.viewbinder.PlaceholderBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.ServiceViewBinder3;
import com.pelnelix.ventures.tm_discover.viewbinder.TitleViewBinder3;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TMDiscoverMain3Fragment extends TMFragment {


    private RecyclerView mRecyclerView;
    private RecyclerView mPagerGrid;
    private MagicIndicator mGridIndicator, mListIndicator, mBannerIndicator;
    private TextView mTvTitle;
    private TextView mTvTitle2;
    private AppBarLayout mAppBarLayout;
    private ViewGroup mRootGroup, mBannerContainer;

    private Banner mBanner;
    /**
     * Parsed in onActivityCreated before loadData runs, and read by the banner dots, grid dots,
     * tab text and tab highlight; anything built before that would read the int default 0.
     */
    private int mThemeColor;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Its Items list is the one instance read by the span lookup and the scroll listener, and
     * loadData clears and refills it rather than swapping it.
     */
    private MultiTypeAdapter mAdapter;

    /**
     * Collects one subscription per load, pull-to-refresh included; cleared in onDestroyView
     * because every callback writes into this view hierarchy.
     */
    private Disposables mDisposables = new Disposables();
    /**
     * Stays null until a response has more than two plates, which is why the scroll listener
     * checks it.
     */
    private ListNavigator mListNavigator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_main3_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootGroup = view.findViewById(R.id.root_group);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mPagerGrid = view.findViewById(R.id.pager_grid);
        mGridIndicator = view.findViewById(R.id.grid_indicator);
        mListIndicator = view.findViewById(R.id.list_indicator);
        mTvTitle = view.findViewById(R.id.toolbar_tv);
        mTvTitle2 = view.findViewById(R.id.title2);
        mBanner = view.findViewById(R.id.banner_vp);
        mBannerIndicator = view.findViewById(R.id.banner_indicator);
        mAppBarLayout = view.findViewById(R.id.app_bar_layout);
        mBannerContainer = view.findViewById(R.id.banner_container);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TmDevkit.init(getContext());
        // Order matters: the theme color must be parsed before loadData builds indicators, and
        // initListView must create mAdapter before the subscription writes into its items.
        initTopAndRefresh();
        mThemeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getContext()));


        initListView();

        loadData();
    }

    private void setBanner(Plates.Plate plate) {
        BannerAdapter bannerAdapter;
        // Captured before the adapter is set, since getAdapter is non-null afterwards; it limits
        // the page listener below to the first call so refreshes do not stack listeners.
        boolean firstSetup = mBanner.getAdapter() == null;
        if (mBanner.getAdapter() == null) {
            mBanner.setCyclicEnable(true);
            mBanner.setAutoInterval(5000);
            mBanner.setScrollDurationFactor(5);
            bannerAdapter = new BannerAdapter();
            mBanner.setAdapter(bannerAdapter);
        } else {
            bannerAdapter = (BannerAdapter) mBanner.getAdapter();
        }
        // A fresh dot navigator replaces the old one on every call; the page listener forwards
        // through mBannerIndicator, so it reaches whichever navigator is current.
        DotNavigator navigator = new DotNavigator(getContext());
        navigator.setCircleColor(mThemeColor);
        mBannerIndicator.setNavigator(navigator);

        if (firstSetup) {
            mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    mBannerIndicator.onPageSelected(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    mBannerIndicator.onPageScrollStateChanged(i);
                }
            });
        }
        bannerAdapter.setData(plate.serviceLists);
        bannerAdapter.notifyDataSetChanged();
        mBanner.autoPay();
        int count = plate.serviceLists.size();
        navigator.setCircleCount(count);
        navigator.notifyDataSetChanged();
        // With zero or one banner item there is nothing to page through; INVISIBLE hides the dots
        // but keeps their space in the layout.
        if (count <= 1) {
            mBannerIndicator.setVisibility(View.INVISIBLE);
        } else {
            mBannerIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initTopAndRefresh() {

        // Shows the spinner for the first load, which onActivityCreated starts; later pulls call
        // the same loadData.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this:: loadData);

        // 1.透明化状态栏 并隐藏toolbar
        Activity activity = getActivity();

        if (activity instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }
        if (activity != null) {
            TMStatusBarUtil.translucentStatusBar(activity, true);
            // The title grows by the status bar height and is padded by the same amount, so its
            // text sits below the translucent status bar while its background reaches the top
            // edge.
            int stateHeight = (int) CommonUtils.getStatusBarHeight(activity);
            ViewGroup.LayoutParams params = mTvTitle.getLayoutParams();
            params.height += stateHeight;
            mTvTitle.setPadding(0, stateHeight, 0, 0);
            mTvTitle.setLayoutParams(params);
            // Uses the already enlarged title height, so it must come after the params update
            // above.
            int minHeight = params.height + mListIndicator.getLayoutParams().height;
            mListIndicator.setMinimumHeight(minHeight);
        }

        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {

            float height = mBannerContainer.getHeight();
            float pre = 0;
            if (height != 0) {
                // Fraction of the banner container scrolled away, clamped to 1. For example, an
                // offset of -150 with a 300px container gives 0.5, an alpha of 127 and still white
                // text; past 0.7 the text turns dark. A zero height before layout leaves it at 0.
                pre = Math.min(1f, Math.abs(verticalOffset) * 1.f / height);
            }
            int bgColor = Color.argb((int) (255 * pre), 255, 255, 255);
            if (pre <= 0.7) {
                mTvTitle.setTextColor(Color.WHITE);
            } else {
                mTvTitle.setTextColor(Color.parseColor("#333333"));
            }
            mTvTitle.setBackgroundColor(bgColor);
            // Pull-to-refresh is allowed only while the app bar is fully expanded at offset 0; any
            // collapse disables it.
            mRefreshLayout.setEnabled(verticalOffset >= 0);

        });


    }


    /**
     * 初始化服务列表
     */
    private void initListView() {
        mAdapter = new MultiTypeAdapter();
        mAdapter.setItems(new Items());
        mAdapter.register(TitleType.class, new TitleViewBinder3());
        mAdapter.register(Plates.Service.class, new ServiceViewBinder3());
        mAdapter.register(PlaceholderData.class, new PlaceholderBinder());

        // Four spans per row. Each service takes one cell, while titles, placeholders, plates and
        // weather rows take the full width. The placeholder sizing in handleSrc relies on this
        // four-per-row count.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int curPosition) {
                Items items = (Items) mAdapter.getItems();
                int spanCount = 1;
                Object ob = items.get(curPosition);
                if (ob instanceof WeatherPlate ||
                        ob instanceof Plates.Plate ||
                        ob instanceof TitleType ||
                        ob instanceof PlaceholderData) {
                    spanCount = 4;
                }
                return spanCount;
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new ListIndicatorScroll());
    }

    /**
     * 设置顶部宫格图标
     */
    private void setPagerGrid(Plates.Plate plate) {
        // A null service list counts as zero icons and so zero pages.
        int size = 0;
        if (plate.serviceLists != null) {
            size = plate.serviceLists.size();
        }

        DotNavigator navigator = new DotNavigator(getContext());
        navigator.setCircleColor(mThemeColor);
        mGridIndicator.setNavigator(navigator);

        // Ceiling division by the 8 cells of a 2×4 page: 8 icons give 1 page, 9 give 2, 0 give 0.
        final int page = (size + 7) / 8; // 页数
        navigator.setCircleCount(page);

        if (size > 8) { // 大于8 才显示跳转的索引
            mGridIndicator.setVisibility(View.VISIBLE);
        } else {
            mGridIndicator.setVisibility(View.INVISIBLE);
        }

        PagerGridAdapter2 adapter;
        // The layout manager, snap helper, page listener and adapter are created only once; later
        // calls just push new data into the existing adapter.
        if (mPagerGrid.getAdapter() == null) {

            final int ROW = 2;
            final int COLUMN = 4;
            // 横向分页
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(ROW, COLUMN, 1);
            mPagerGrid.setLayoutManager(layoutManager);

            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(mPagerGrid);

            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int pageSize) {
                }

                @Override
                public void onPageSelect(int pageIndex) {
                    // Page changes from swipes and snapping move the dot indicator.
                    mGridIndicator.onPageSelected(pageIndex);
                }
            });

            adapter = new PagerGridAdapter2();
            mPagerGrid.setAdapter(adapter);

        } else {
            adapter = (PagerGridAdapter2) mPagerGrid.getAdapter();
        }

        adapter.setDatas(plate.serviceLists);

    }


    /**
     * 设置切换按钮这一行
     * @param plateList 插件list
     */
    private void setListIndicator(List<Plates.Plate> plateList) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        // Kept in a field so the scroll listener can look up tab indices; each load replaces it.
        mListNavigator = new ListNavigator(plateList);
        commonNavigator.setAdapter(mListNavigator);
        mListIndicator.setNavigator(commonNavigator);
    }


    private void loadData() {

        Disposable d = Api.getInstance().service.getIndex(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(plates -> {
                    // A missing or empty plate list becomes an error, so the error callback stops
                    // the spinner and the previous items stay on screen.
                    if (plates == null ||
                            plates.plateList == null ||
                            plates.plateList.isEmpty()) {
                        throw new IllegalArgumentException("服务数据异常");
                    }

                    return handleSrc(plates);
                })
                .subscribe(items -> {
                    mTvTitle2.setText(R.string.tm_discover_title);
                    // Refills the adapter's own Items rather than setting a new list, because the
                    // span lookup and scroll listener read through mAdapter.getItems().
                    Items its = (Items) mAdapter.getItems();
                    its.clear();
                    its.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);
                }, throwable -> {
                    // Failures only log and stop the spinner.
                    throwable.printStackTrace();
                    mRefreshLayout.setRefreshing(false);
                });

        mDisposables.add(d);

    }

    private Items handleSrc(Plates plates) {
        // Plate 0 exists because loadData rejects empty lists; plates 1 and 2+ are optional, and
        // each is guarded by a size check.
        setBanner(plates.plateList.get(0));

        // 针对宫格显示和列表显示做初始化
        if (plates.plateList.size() > 1) {
            setPagerGrid(plates.plateList.get(1));
        }
        if (plates.plateList.size() > 2) {
            // The tab strip gets every plate from index 2 on, weather, banner2 and empty plates
            // included, so tab indices follow this sublist rather than the visible sections.
            setListIndicator(plates.plateList.subList(2, plates.plateList.size()));
        }

        Items items = new Items();

        for (int i = 2; i < plates.plateList.size(); i++) {

            Plates.Plate plate = plates.plateList.get(i);
            // Weather, banner2 and empty plates add no rows. The plate at index 2 gets no title
            // row, and each later listed plate gets one before its services.
            if (!"weather".equals(plate.templateName) &&
                    !"banner2".equals(plate.templateName) &&
                    plate.serviceLists != null &&
                    !plate.serviceLists.isEmpty()) {

                if (i != 2) {
                    TitleType title = new TitleType();
                    title.title = plate.plateName;
                    items.add(title);
                }

                for (Plates.Service serviceItem : plate.serviceLists) {
                    // Stamping the plate name on each service lets the scroll listener map any
                    // service row back to its tab.
                    serviceItem.plateName = plate.plateName;
                    items.add(serviceItem);
                }
            }

        }


        // 根据最后一个插件的数据个数，计算占位View的高度数值
        int line = 0;
        if (plates.plateList.size() > 2) {
            Plates.Plate lastPlates = plates.plateList.get(plates.plateList.size() - 1);
            int lastSize = lastPlates.serviceLists == null ? 0 : lastPlates.serviceLists.size();
            // Services fill 4 per row, so this is a ceiling: 5 services give (5 + 3) / 4 = 2
            // lines.
            line = (lastSize + 3) / 4;
        }
        int height = mRootGroup.getHeight() - mTvTitle.getHeight() - mListIndicator.getHeight() - CommonUtils.dip2px(getContext(), 58f)
                - CommonUtils.dip2px(getContext(), 58f) * line;
        PlaceholderData placeholderData = new PlaceholderData();
        placeholderData.height = height;
        items.add(placeholderData);

        return items;
    }

    private class ListIndicatorScroll extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Uses the first attached child as the top row; NO_POSITION means it is not bound to
            // an adapter position, so nothing is updated.
            if (recyclerView.getChildCount() > 0) {
                View view = recyclerView.getChildAt(0);
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Items items = (Items) mAdapter.getItems();

                String title = null;
                Object obj = items.get(position);
                // Title rows and service rows both carry a plate name; placeholder rows give null
                // and leave the tab unchanged.
                if (obj instanceof TitleType) {
                    title = ((TitleType) obj).title;
                } else if (obj instanceof Plates.Service) {
                    title = ((Plates.Service) obj).plateName;
                }
                if (!TextUtils.isEmpty(title) && mListNavigator != null) {
                    // Matches the first plate with that name, so duplicate plate names always
                    // select the earlier tab.
                    int i = mListNavigator.indexTitle(title);
                    //通知索引栏改变
                    mListIndicator.getNavigator().notifyDataSetChanged();
                    //改变索引栏位置
                    mListIndicator.onPageSelected(i);
                }

            }
        }
    }

    /**
     * 底部切换按钮，用于内容列表跳转锚点的。
     */
    class ListNavigator extends CommonNavigatorAdapter {

        /**
         * Holds the plates from index 2 of the response, so index 0 here is the first list
         * section.
         */
        private List<Plates.Plate> mPlateList;

        ListNavigator(List<Plates.Plate> list) {
            mPlateList = list;
        }

        @Override
        public int getCount() {
            return mPlateList == null ? 0 : mPlateList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            final String titleName = mPlateList.get(index).plateName;
            SimplePagerTitleView textView = new SimplePagerTitleView(context);
            textView.setNormalColor(Color.parseColor("#161616"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSelectedColor(mThemeColor);
            // Style 1 is Typeface.BOLD, so every tab title is bold.
            Typeface oldTypeface = Typeface.create(textView.getTypeface(), 1);
            textView.setTypeface(oldTypeface);
            textView.setText(titleName);

            textView.setOnClickListener(v -> {
                int position = 0;
                for (int i = 0; i < index; i++) {
                    Plates.Plate p = mPlateList.get(i);
                    if (!"weather".equals(p.templateName) &&
                            !"banner2".equals(p.templateName) &&
                            p.serviceLists != null &&
                            !p.serviceLists.isEmpty()) {
                        position += p.serviceLists.size() + (i > 0 ? 1 : 0);
                    }
                }
                // Each listed plate after the first has one title row ahead of its services. For
                // example, with earlier plates of 3 and 5 services, index 2 gives 3 + 5 + 1 = 9,
                // which is the second title row. Weather, banner2 and empty plates add no rows, so
                // they are not counted.

                // 跳到指定位置
                mAppBarLayout.setExpanded(false, true);
                // Stopping any fling first keeps it from carrying the list past the target; offset
                // 0 then puts the section's first row at the top.
                mRecyclerView.stopScroll();
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);
                mListIndicator.getNavigator().notifyDataSetChanged();
                // Selects the tapped tab directly instead of leaving it to the scroll listener.
                mListIndicator.onPageSelected(index);
            });
            return textView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            WrapPagerIndicator indicator = new WrapPagerIndicator(context);
            indicator.setRoundRadius(2);
            int blue = Color.blue(mThemeColor);
            int green = Color.green(mThemeColor);
            int red = Color.red(mThemeColor);
            // Alpha 25 of 255 gives a tint of the theme color, about 10% opaque, behind the
            // selected tab.
            indicator.setFillColor(Color.argb(25, red, green, blue));
            return indicator;
        }

        private int indexTitle(String title) {
            if (mPlateList != null) {
                for (int i = 0; i < mPlateList.size(); i++) {
                    if (TextUtils.equals(mPlateList.get(i).plateName, title)) {
                        return i;
                    }
                }
            }
            // Falls back to the first tab when the list is null or no name matches.
            return 0;
        }
    }

}
