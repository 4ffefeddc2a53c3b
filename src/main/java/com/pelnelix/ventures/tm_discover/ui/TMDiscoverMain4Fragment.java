/*
 * Builds a discovery screen from one index request. The first plate fills a weather card, the
 * second fills a paged grid of services, and the remaining plates become a sectioned four-column
 * list with a tab strip above it. onActivityCreated wires the collapsing header and
 * pull-to-refresh, reads the theme color, sets up the list adapter, then starts loadConfig and
 * loadData; loadData's mapping step calls handleSrc, which drives setWeather, setPagerGrid and
 * setListIndicator. Weather comes from a one-shot location fix, or from the area read by
 * loadConfig when permission is refused or no district is found. Scrolling the list selects the
 * matching tab, and tapping a tab scrolls the list to that plate's first row. Rx subscriptions are
 * collected in mDisposables and cleared in onDestroyView, and the location client is released in
 * onDestroy.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.ServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.PagerGridAdapter2;
import com.pelnelix.ventures.tm_discover.calendar.Lunar;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.PlaceholderData;
import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;
import com.pelnelix.ventures.tm_discover.pojo.Weather;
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

public class TMDiscoverMain4Fragment extends TMFragment {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView mPagerGrid;

    private MagicIndicator mGridIndicator;
    private MagicIndicator mListIndicator;

    private AppBarLayout mAppBarLayout;

    private ViewGroup mRootGroup;
    private ViewGroup mBannerContainer;

    private TextView mTvTitle;
    private TextView mTvTitle2;

    /**
     * Collects the subscriptions started by the config, load and weather methods so onDestroyView
     * can clear them together.
     */
    private Disposables mDisposables = new Disposables();

    /**
     * Keeps one Items instance for its whole life; loadData, the span lookup and the scroll
     * listener cast getItems() back to Items and work on it in place.
     */
    private MultiTypeAdapter mAdapter;

    //指示器所有的title
    private ListNavigator mListNavigator;
    /**
     * Parsed from the stored theme color in onActivityCreated before initListView and loadData
     * run, since the grid dots, the tab selected color and the tab fill all read it.
     */
    private int mThemeColor;

    //weather
    private RelativeLayout relateWeather;
    private ImageView iconImage;
    private TextView temperatureText;
    private TextView airText;
    private TextView humidityText;
    private TextView locationText;
    private TextView dateText;
    private TextView updateText;
    private View viewMargin;
    /**
     * Filled asynchronously by loadConfig and used as the fallback district for weather; it stays
     * null until that request returns a config with an area.
     */
    private String area;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_main4_fragment_layout, container, false);
    }

    /**
     * Only looks up views here; listeners and data are attached later in onActivityCreated, once
     * getActivity() is available.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootGroup = view.findViewById(R.id.root_group);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mPagerGrid = view.findViewById(R.id.pager_grid);

        mGridIndicator = view.findViewById(R.id.grid_indicator);
        mListIndicator = view.findViewById(R.id.list_indicator);

        mTvTitle = view.findViewById(R.id.toolbar_tv);
        mTvTitle2 = view.findViewById(R.id.title2);

        mAppBarLayout = view.findViewById(R.id.app_bar_layout);

        mBannerContainer = view.findViewById(R.id.banner_container);

        mRefreshLayout = view.findViewById(R.id.refresh_layout);

        relateWeather = view.findViewById(R.id.weather_root);
        iconImage = view.findViewById(R.id.weather_icon);
        temperatureText = view.findViewById(R.id.weather_temperature);
        airText = view.findViewById(R.id.weather_air);
        humidityText = view.findViewById(R.id.weather_humidity);
        locationText = view.findViewById(R.id.weather_location);
        dateText = view.findViewById(R.id.weather_date);
        updateText = view.findViewById(R.id.weather_update);
        viewMargin = view.findViewById(R.id.view_margin);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called before loadConfig and loadData build their requests.
        TmDevkit.init(getContext());

        initTopAndRefresh();

        mThemeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getContext()));
        initListView();
        loadConfig();
        loadData();
    }

    /**
     * Reads the server app config and keeps only its area value; a null config or missing config
     * section leaves area unchanged, and errors are only printed.
     */
    private void loadConfig() {
        Disposable d = ServerConfig.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> {
                    if (appConfig != null && appConfig.config != null) {
                        area = appConfig.config.area;
                    }
                }, Throwable::printStackTrace);
        mDisposables.add(d);
    }

    private void initTopAndRefresh() {
        // Shows the spinner for the first load; a later pull calls loadData directly, and loadData
        // turns the spinner off on both success and error.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(this::loadData);


        Activity activity = getActivity();


        // A host implementing TitleChange hides its own title, so only the fragment's toolbar text
        // is shown.
        if (activity instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }

        if (activity != null) {

            TMStatusBarUtil.translucentStatusBar(activity, true);

            // Grows the title by the status bar height and pads its top by the same amount,
            // keeping the text below the translucent status bar while the title background reaches
            // under it. For example, a 48px title with a 24px status bar becomes 72px tall with
            // 24px of top padding.
            int stateHeight = (int) CommonUtils.getStatusBarHeight(activity);

            ViewGroup.LayoutParams params = mTvTitle.getLayoutParams();
            params.height += stateHeight;
            mTvTitle.setPadding(0, stateHeight, 0, 0);
            mTvTitle.setLayoutParams(params);

            // Sets the tab strip's minimum height to the enlarged title height plus the strip's
            // own layout height, e.g. 72 + 40 = 112px.
            int minHeight = params.height + mListIndicator.getLayoutParams().height;
            mListIndicator.setMinimumHeight(minHeight);
        }

        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // pre is how far the header has collapsed, measured against the banner height and
            // capped at 1. A zero-height banner leaves it 0 instead of dividing by zero. Example:
            // a 400px banner at offset -200 gives 0.5.
            float pre = 0;
            if (mBannerContainer.getHeight() != 0) {
                pre = Math.min(1.f, Math.abs(verticalOffset) * 1.f / mBannerContainer.getHeight());
            }

            // The title background fades from transparent to opaque white as pre goes from 0 to 1;
            // 0.5 gives alpha 127.
            int bgColor = Color.argb((int) (255 * pre), 255, 255, 255);

            // White text sits over the banner; past 70% collapsed the background is mostly white,
            // so the text switches to dark gray.
            if (pre <= .7) {
                mTvTitle.setTextColor(Color.WHITE);
            } else {
                mTvTitle.setTextColor(Color.parseColor("#333333"));
            }

            mTvTitle.setBackgroundColor(bgColor);
            // Pull-to-refresh works only while the header is fully expanded at offset 0. Any
            // collapse makes the offset negative and disables it, so the swipe does not compete
            // with collapsing.
            mRefreshLayout.setEnabled(verticalOffset >= 0);

        });
    }

    private void initListView() {
        mAdapter = new MultiTypeAdapter();
        mAdapter.setItems(new Items());
        // Every item handleSrc produces is one of these three registered types.
        mAdapter.register(TitleType.class, new TitleViewBinder3());
        mAdapter.register(Plates.Service.class, new ServiceViewBinder3());
        mAdapter.register(PlaceholderData.class, new PlaceholderBinder());

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Four columns: full-width rows (titles, placeholders, plates and weather plates) span all
        // 4, while each service takes one cell. A plate with 6 services therefore fills one row of
        // 4 and a second row of 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Items items = (Items) mAdapter.getItems();
                Object ob = items.get(position);
                if (ob instanceof WeatherPlate
                        || ob instanceof Plates.Plate
                        || ob instanceof TitleType
                        || ob instanceof PlaceholderData) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });


        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Keeps the tab strip in step with the plate whose row is at the top of the list.
        mRecyclerView.addOnScrollListener(new ListIndicatorScroll());
    }


    /**
     * Fills the horizontal paged grid with a plate's services, eight per page in 2 rows of 4.
     */
    private void setPagerGrid(Plates.Plate plate) {
        int size = 0;
        if (plate.serviceLists != null) {
            size = plate.serviceLists.size();
        }

        DotNavigator navigator = new DotNavigator(getContext());
        navigator.setCircleColor(mThemeColor);
        mGridIndicator.setNavigator(navigator);

        // Rounds up to whole pages of eight: 17 services give (17 + 7) / 8 = 3 dots, 8 give 1 and
        // 0 give 0.
        int page = (size + 7) / 8;
        navigator.setCircleCount(page);

        // Dots appear only when there is more than one page; INVISIBLE rather than GONE keeps
        // their space in the layout.
        if (size > 8) {
            mGridIndicator.setVisibility(View.VISIBLE);
        } else {
            mGridIndicator.setVisibility(View.INVISIBLE);
        }


        PagerGridAdapter2 adapter;
        // The layout manager, snap helper and adapter are created only on the first load. Later
        // refreshes reuse the adapter and just replace its data, so no further snap helper is
        // attached.
        if (mPagerGrid.getAdapter() == null) {
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL);
            mPagerGrid.setLayoutManager(layoutManager);

            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(mPagerGrid);

            // When the grid snaps to a page, it reports the page index, which moves the selected
            // dot.
            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int pageSize) {

                }

                @Override
                public void onPageSelect(int pageIndex) {
                    mGridIndicator.onPageSelected(pageIndex);
                }
            });

            adapter = new PagerGridAdapter2();
            mPagerGrid.setAdapter(adapter);
        } else {
            adapter = (PagerGridAdapter2) mPagerGrid.getAdapter();
        }
        // Replaces the grid data on every call; a null service list is passed on as is.
        adapter.setDatas(plate.serviceLists);
    }

    /**
     * Replaces mListNavigator, so tab taps and scroll syncing use this load's plates.
     */
    private void setListIndicator(List<Plates.Plate> plateList) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        mListNavigator = new ListNavigator(plateList);
        commonNavigator.setAdapter(mListNavigator);
        mListIndicator.setNavigator(commonNavigator);
    }

    private void loadData() {
        // Requests the index on an io thread. Because observeOn comes before map, handleSrc runs
        // on the main thread and may touch views.
        Disposable d = Api.getInstance().service
                .getIndex(2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(plates -> {

                    // A missing or empty plate list becomes an error, which skips the success
                    // branch. The error handler only stops the spinner, so the previous items stay
                    // on screen.
                    if (plates == null || plates.plateList == null || plates.plateList.isEmpty()) {
                        throw new IllegalArgumentException("服务数据异常");
                    }

                    return handleSrc(plates);
                })
                .subscribe(items -> {
                    mTvTitle2.setText(R.string.tm_discover_title);
                    // Refills the adapter's existing Items, which the span lookup and scroll
                    // listener also read, then redraws every row.
                    Items its = (Items) mAdapter.getItems();
                    its.clear();
                    its.addAll(items);
                    mAdapter.notifyDataSetChanged();

                    //关闭刷新
                    mRefreshLayout.setRefreshing(false);
                }, throwable -> {
                    throwable.printStackTrace();

                    mRefreshLayout.setRefreshing(false);
                });

        mDisposables.add(d);
    }

    /**
     * Applies the first two plates straight to the header views and returns the rows for the list.
     * Plates from index 2 on are kept unless their template is weather or banner2 or they have no
     * services. Each kept plate except the one at index 2 gets a title row, followed by one row
     * per service. Example: plates [weather, grid, A with 3, B with 2] yield A1, A2, A3, title B,
     * B1, B2 and a placeholder.
     */
    private Items handleSrc(Plates plates) {

        setWeather(plates.plateList.get(0));
        viewMargin.setVisibility(View.VISIBLE);

        // Without a second plate the pager grid keeps what it showed before, which is nothing on
        // the first load.
        if (plates.plateList.size() > 1) {
            setPagerGrid(plates.plateList.get(1));
        }

        if (plates.plateList.size() > 2) {
            setListIndicator(plates.plateList.subList(2, plates.plateList.size()));
        }

        Items items = new Items();

        for (int i = 2; i < plates.plateList.size(); i++) {
            Plates.Plate plate = plates.plateList.get(i);
            if ("weather".equals(plate.templateName)
                    || "banner2".equals(plate.templateName)) {
                continue;
            }

            if (plate.serviceLists == null
                    || plate.serviceLists.isEmpty()) {
                continue;
            }

            if (i != 2) {
                TitleType title = new TitleType();
                title.title = plate.plateName;
                items.add(title);
            }

            for (Plates.Service serviceItem : plate.serviceLists) {
                // Stamps the plate name on each service so ListIndicatorScroll can map a service
                // row back to its tab by name.
                serviceItem.plateName = plate.plateName;
                items.add(serviceItem);
            }
        }

        // Counts the rows taken by the last plate's services at four per row: 5 services give (5 +
        // 3) / 4 = 2. The last plate is used even if the loop above skipped it.
        int line = 0;
        if (plates.plateList.size() > 2) {
            Plates.Plate lastPlates = plates.plateList.get(plates.plateList.size() - 1);
            int lastSize = lastPlates.serviceLists == null ? 0 : lastPlates.serviceLists.size();
            line = (lastSize + 3) / 4;
        }

        // The trailing placeholder's height is the root height less the title, the tab strip, one
        // 58dp row and 58dp per line of the last plate, using view heights as laid out right now.
        // Example: root 1800px, title 150, strip 100, and 58dp at 174px with 2 lines give 1800 -
        // 150 - 100 - 174 - 348 = 1028px.
        int height = mRootGroup.getHeight()
                - mTvTitle.getHeight() - mListIndicator.getHeight()
                - CommonUtils.dip2px(getContext(), 58f)
                - CommonUtils.dip2px(getContext(), 58f) * line;

        PlaceholderData placeholderData = new PlaceholderData();
        placeholderData.height = height;


        items.add(placeholderData);

        return items;
    }

    /**
     * Asks for coarse location each time the index loads. The plate's image becomes the weather
     * card background only when the plate lists services, and the default background shows until
     * it arrives.
     */
    private void setWeather(Plates.Plate plate) {
        RxPermissions rxPermissions = new RxPermissions(this);
        Disposable dp = rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (plate.serviceLists != null && !plate.serviceLists.isEmpty()) {

                        GlideApp.with(this)
                                .load(plate.plateImg)
                                .placeholder(R.drawable.tm_discover_weather_bg)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                        relateWeather.setBackground(resource);
                                    }
                                });
                    }
                    // If permission is granted, startLoc takes a one-shot fix. If it is refused,
                    // the weather falls back to the configured area and a short toast is shown.
                    if (granted) {
                        // 用户已经同意该权限
                        startLoc();
                    } else {
                        // 用户拒绝了该权限
                        getWeather(area);
                        Toast.makeText(getContext(), "获取定位权限失败", Toast.LENGTH_SHORT).show();
                    }
                });
        mDisposables.add(dp);
    }


    /**
     * Fetches weather for a district name from the service's getweather path and binds it on the
     * main thread; errors are only printed.
     */
    private void getWeather(String distinct) {
        Disposable d = Api.getInstance().service
                .getWeather(com.pelnelix.ventures.tm_discover.config.ServerConfig.SERVICE_URL + "/saas/api/getweather", distinct)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmWeather -> {
                    bind(tmWeather.dataBean.weather);
                }, throwable -> throwable.printStackTrace());
        mDisposables.add(d);
    }

    /**
     * Fills the weather card, and returns without changes when there is no current weather.
     */
    private void bind(Weather weather) {
        if (weather == null || weather.nowWeather == null) {
            return;
        }

        Weather.NowWeather nowWeather = weather.nowWeather;

        GlideApp.with(this)
                .load(nowWeather.weatherPic)
                .into(iconImage);

        temperatureText.setText(getResources().getString(R.string.tm_discover_weather_temperature, nowWeather.temperature));

        airText.setText(getResources().getString(R.string.tm_discover_weather_air, nowWeather.aqi.quality));

        humidityText.setText(getResources().getString(R.string.tm_discover_weather_humidity, nowWeather.humidity));

        Weather.City city = weather.city;
        if (city != null) {
            // A city whose district differs shows both through the location format string; when
            // they match, the city name is shown once.
            if (!city.city.equals(city.distinct)) {
                String location = getResources().getString(R.string.tm_discover_weather_location, city.city, city.distinct);
                locationText.setText(location);
            } else {
                locationText.setText(city.city);
            }
        }

        long current = System.currentTimeMillis();
        // Today's date string, reused below as the parse base for the update time and as the start
        // of the date line.
        String timeStr = CommonUtils.dateFormat(current, "yyyy年MM月dd日");

        // A missing update time counts as midnight, so the age shown is the time since 00:00
        // today.
        if (TextUtils.isEmpty(nowWeather.temperatureTime)) {
            nowWeather.temperatureTime = "00:00";
        }

        // Minutes since today's update time, or yesterday's if that time is still ahead. For
        // example, at 10:30 with "10:05" it shows 25min.
        long diff = current - CommonUtils.parseData(timeStr + " " + nowWeather.temperatureTime, "yyyy年MM月dd日 HH:mm");
        if (diff < 0) {
            diff += 24 * 60 * 60 * 1000L;
        }

        // Shows whole minutes only: 25.9 minutes appears as 25min.
        updateText.setText(getResources().getString(R.string.tm_discover_weather_update, (diff / 1000 / 60) + "min"));


        // The date line appends year, month and day parts, read from a Lunar created without
        // arguments, after today's date.
        Lunar date = new Lunar();

        timeStr = timeStr + " " + date.getGan() + date.getZhi() + "年 " + date.getMonthInChinese() + "月" + date.getDayInChinese() + "日";
        Log.d("TAG", timeStr);
        dateText.setText(timeStr);
    }


    private AMapLocationClient locClient;

    /**
     * Starts a single high-accuracy fix with address data, which getDistrict reads in the
     * callback.
     */
    private void startLoc() {//声明AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);


        //初始化定位
        if (locClient != null) {
            // Releases the client from an earlier load, so each refresh leaves just one client
            // alive.
            locClient.onDestroy();
        }
        locClient = new AMapLocationClient(getContext());

//设置定位回调监听
        locClient.setLocationListener(aMapLocation -> {
            // A missing or empty district falls back to the configured area. Either way the client
            // is stopped after this first result.
            String distinct = aMapLocation.getDistrict();
            if (distinct != null && !distinct.isEmpty()) {
                getWeather(distinct);
            } else {
                getWeather(area);
            }
            //停止定位
            locClient.stopLocation();
        });
//给定位客户端对象设置定位参数
        locClient.setLocationOption(option);
//启动定位
        locClient.startLocation();
    }

    @Override
    public void onDestroyView() {
        // Clears the collected subscriptions while the views they write to still exist.
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The location client outlives the view and is released only here; a later startLoc would
        // create a new one.
        if (locClient != null) {
            locClient.onDestroy();
            locClient = null;
        }
        super.onDestroy();
    }

    /**
     * On each scroll, takes the first attached child, looks up its item and selects the tab whose
     * plate name matches. Placeholder rows carry no title and change nothing, and a name that is
     * not found selects tab 0.
     */
    private class ListIndicatorScroll extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getChildCount() > 0) {
                View view = recyclerView.getChildAt(0);

                // NO_POSITION comes back while a child is being removed or the data has just
                // changed; such frames are skipped.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                Items items = (Items) mAdapter.getItems();
                Object obj = items.get(position);

                String title = null;
                if (obj instanceof TitleType) {
                    title = ((TitleType) obj).title;
                } else if (obj instanceof Plates.Service) {
                    title = ((Plates.Service) obj).plateName;
                }

                if (TextUtils.isEmpty(title)) {
                    return;
                }

                if (mListNavigator != null) {

                    int index = mListNavigator.indexTitle(title);

                    mListIndicator.getNavigator().notifyDataSetChanged();
                    mListIndicator.onPageSelected(index);
                }
            }
        }
    }

    /**
     * Supplies one bold tab per plate from index 2 onward, in the theme color when selected and
     * near-black otherwise, with a rounded fill behind the selected tab.
     */
    class ListNavigator extends CommonNavigatorAdapter {
        private List<Plates.Plate> mPlateList;

        ListNavigator(List<Plates.Plate> plateList) {
            mPlateList = plateList;
        }

        @Override
        public int getCount() {
            // Gives zero tabs when no list was given.
            return mPlateList == null ? 0 : mPlateList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            String titleName = mPlateList.get(index).plateName;

            SimplePagerTitleView textView = new SimplePagerTitleView(context);
            textView.setNormalColor(Color.parseColor("#161616"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSelectedColor(mThemeColor);

            Typeface oldTypeface = Typeface.create(textView.getTypeface(), Typeface.BOLD);
            textView.setTypeface(oldTypeface);

            textView.setText(titleName);
            // A tap scrolls the list to this plate; index is the position in this tab list, not in
            // the full plate list.
            textView.setOnClickListener(v -> onTitleClick(index, v));
            return textView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            WrapPagerIndicator indicator = new WrapPagerIndicator(context);

            indicator.setRoundRadius(2);
            int blue = Color.blue(mThemeColor);
            int green = Color.green(mThemeColor);
            int red = Color.red(mThemeColor);

            // The fill is the theme color at alpha 25 of 255, about 10% opaque.
            indicator.setFillColor(Color.argb(25, red, green, blue));

            return indicator;
        }

        /**
         * Finds the adapter position of tab index's first row. Every earlier listed plate
         * contributes all its services, and every one after the first adds one title row; weather,
         * banner2 and empty plates add no rows. Example: earlier plates with 5 and 3 services and
         * index 2 give 5 + 3 + 1 = 9.
         */
        final void onTitleClick(int index, View v) {
            int position = 0;

            for (int i = 0; i < index; i++) {
                Plates.Plate plate = mPlateList.get(i);
                if ("weather".equals(plate.templateName)
                        || "banner2".equals(plate.templateName)
                        || plate.serviceLists == null
                        || plate.serviceLists.isEmpty()) {
                    continue;
                }
                // 每个板块（第一个除外）前有一个标题项
                if (i != 0) {
                    position++;
                }
                position += plate.serviceLists.size();
            }

            // Collapses the header with animation, then stops any running fling so it cannot move
            // the list after the jump.
            mAppBarLayout.setExpanded(false, true);
            mRecyclerView.stopScroll();
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
            // Selects the tapped tab right away instead of waiting for the scroll listener.
            mListIndicator.getNavigator().notifyDataSetChanged();
            mListIndicator.onPageSelected(index);
        }

        /**
         * Searches plates in order by name; the first match wins for duplicate names, and no match
         * or a null list gives 0.
         */
        private int indexTitle(String title) {

            if (mPlateList != null) {
                for (int i = 0; i < mPlateList.size(); i++) {
                    if (TextUtils.equals(mPlateList.get(i).plateName, title)) {
                        return i;
                    }
                }
            }

            return 0;
        }
    }
}
