/*
 * Shows a pull-to-refresh discovery list built from a plate index fetched for `mPlateId`, which is
 * read from the fragment's JSON argument and defaults to 2. On view creation it sets up the
 * refresh layout, starts loading the app config (which supplies a fallback `area`), registers
 * MultiType binders on a 12-span grid and triggers a refresh. Each refresh fetches the index,
 * flattens the plates on an io thread into one mixed list of weather, title, plate and service
 * items, and replaces the adapter's list on the main thread. When a weather item is present, the
 * code asks for coarse location and resolves a district from a one-shot fix or from `area`, and
 * the refresh finishes when that weather request completes or fails. Every Rx subscription goes
 * into `disposables`, which `onDetach` clears together with stopping location.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.devkit.ServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.common.CountUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.common.HistoryManger;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceConfigResp;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;
import com.pelnelix.ventures.tm_discover.pojo.WeatherPlate;
import com.pelnelix.ventures.tm_discover.viewbinder.CenterTitleBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.NineImageBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.PagerGridViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.RecordTitleViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.RecordViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.ServiceViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.TitleViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.WeatherViewBinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMDiscoverMainFragment extends TMFragment {

    /**
     * The fragment's root view cast to `RefreshLayout`; refresh callbacks and every
     * `finishRefresh` call go through this reference.
     */
    private RefreshLayout refreshLayout;
    private MultiTypeAdapter adapter;
    /**
     * Created only in `startLoc`, after location permission is granted, so it stays null when
     * permission is denied or no weather plate appears.
     */
    private AMapLocationClient locClient;
    /**
     * Collects every subscription made here and in the permission and weather chains; `onDetach`
     * clears it and then sets it to null.
     */
    private Disposables disposables = new Disposables();
    /**
     * Configured area from the app config, used when no location district is available; it stays
     * null until `loadConfig` delivers a non-null config.
     */
    private String area;
    /**
     * Plate id sent to `getIndex`; 2 is kept when there are no arguments or the argument cannot be
     * parsed.
     */
    private int mPlateId = 2;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is not attached here because the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.tm_discover_main_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TmDevkit.init(getContext());

        //上传统计数据
        CountUtils.upload(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The layout's root view is itself the refresh layout, so this cast fails if that root is
        // changed to another view type.
        refreshLayout = (RefreshLayout) view;

        //从fragment的json参数中读取板块id
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The value under "json_parameter" is JSON for `ServiceConfigResp`, and its string
            // `plantId` becomes the numeric plate id.
            String parameter = bundle.getString("json_parameter");
            // Malformed JSON, a null or non-numeric `plantId` (which `parseInt` rejects) and
            // similar failures are all caught and printed, leaving `mPlateId` at 2; a null string
            // makes Gson return null, so that case is skipped by the null check.
            try {
                ServiceConfigResp configResp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                if (configResp != null){
                    mPlateId = Integer.parseInt(configResp.plantId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must run before `autoRefresh` at the end, because it installs the refresh listener that
        // `autoRefresh` fires.
        initRefreshAndLoad(getContext());

        // Runs asynchronously, so `area` may still be unset if weather falls back to it during the
        // first refresh.
        loadConfig();

        adapter = new MultiTypeAdapter();
        // This `Items` instance is the one list that the span lookup, `getDiscoverList` and
        // `getWeather` cast back and mutate in place.
        adapter.setItems(new Items());
        adapter.register(WeatherPlate.class, new WeatherViewBinder());
        // The linker returns an index into the `to(...)` order: 0 is the record title, 1 the plain
        // title and 2 the centred title. `isCenter` wins, so a title with both `isCenter` and
        // `haveClear` set gets 2.
        adapter.register(TitleType.class)
                .to(new RecordTitleViewBinder(), new TitleViewBinder(), new CenterTitleBinder())
                .withLinker((position, titleType) -> {
                    return titleType.isCenter ? 2 : (titleType.haveClear ? 0 : 1);
                });

        // Services whose `plateName` is "jgg" (set in `getDiscoverList` from the plate style) go
        // to `NineImageBinder` (2); other services go to `RecordViewBinder` when `isLoc` is set
        // (0) and otherwise to `ServiceViewBinder` (1).
        adapter.register(Plates.Service.class)
                .to(new RecordViewBinder(),
                        new ServiceViewBinder(),
                        new NineImageBinder())
                .withLinker((position, service) -> "jgg".equals(service.plateName) ? 2 : (service.isLoc ? 0 : 1));

        // A plate with more than 4 services uses the two-row pager (index 1), otherwise the
        // one-row pager; a null list counts as 0. For example, 6 services give index 1, which is
        // `PagerGridViewBinder(2, 4)`.
        adapter.register(Plates.Plate.class).to(new PagerGridViewBinder(1, 4), new PagerGridViewBinder(2, 4))
                .withLinker((position, plate) -> {
                    return (plate.serviceLists != null ? plate.serviceLists.size() : 0) > 4 ? 1 : 0;
                });

        // With 12 spans, full-width rows take 12, "jgg" cells take 4 (three per row) and other
        // services take 3 (four per row).
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Items items = (Items) adapter.getItems();
                Object ob = items.get(position);

                if (ob instanceof WeatherPlate || ob instanceof Plates.Plate || ob instanceof TitleType) {
                    return 12;
                }

                if (ob instanceof Plates.Service
                        && "jgg".equals(((Plates.Service)ob).plateName)){
                    return 4;
                }

                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Fires the refresh listener set in `initRefreshAndLoad`, which performs the first
        // `getDiscoverList` load.
        refreshLayout.autoRefresh();
    }

    /**
     * Requests the app config on an io thread and stores its area on the main thread; a null
     * config or an error only leaves `area` unchanged.
     */
    private void loadConfig(){
        Disposable d = ServerConfig.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> {

                    if (appConfig != null && appConfig.config != null) {
                        area = appConfig.config.area;
                    }

                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * Stops any location request, drops all pending subscriptions and destroys the history manager
     * singleton before the base detach runs.
     */
    @Override
    public void onDetach() {
        if (locClient != null){
            locClient.stopLocation();
        }
        disposables.clear();

        disposables = null;

        HistoryManger.getInstance().destroy();
        super.onDetach();
    }

    /***
     * 初始化SmartRefreshLayout
     *
     * @param context
     */
    private void initRefreshAndLoad(Context context) {
        // Auto load-more and other footer options are configured here, but
        // `setEnableLoadMore(false)` below switches loading more off, so only pull-down refresh
        // triggers `getDiscoverList`.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getDiscoverList();
        });
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 获取发现列表
     */
    private void getDiscoverList() {
        // Fetches the plate index on an io thread, and the `map` step turns it into display items
        // on that same thread before they reach the main thread.
        Disposable d = Api.getInstance().service
                .getIndex(mPlateId)
                .subscribeOn(Schedulers.io())
                .map(plates -> {
                    // A null response or plate list is thrown so that the error handler ends the
                    // refresh as failed, and the existing items stay on screen.
                    if (plates == null || plates.plateList == null) {
                        throw new IllegalArgumentException("服务数据异常");
                    }
                    Items items = new Items();
                    for (Plates.Plate plate : plates.plateList) {
                        // A weather plate is wrapped so that its own binder and a full-width span
                        // apply; its weather data is filled in later by `getWeather`.
                        if ("weather".equals(plate.templateName/*首页天气模板名称*/)) {
                            WeatherPlate weatherPlate = new WeatherPlate();
                            weatherPlate.plate = plate;
                            items.add(weatherPlate);
                            continue;
                        }

                        // A banner plate is added as a `Plate` item for the pager binder, preceded
                        // by a centred title only when `showName` is 1.
                        if ("banner".equals(plate.templateName/*轮播模板名称*/)) {

                            if (plate.showName == 1/*是否显示标题*/) {
                                TitleType title = new TitleType();
                                title.title = plate.plateName;
                                title.isCenter = true;
                                items.add(title);
                            }

                            items.add(plate);
                            continue;
                        }

                        // Any other plate with no services is dropped completely, including its
                        // title.
                        if (plate.serviceLists == null || plate.serviceLists.isEmpty()) {
                            continue;
                        }

                        // A null `templateConf` throws here, which fails the whole refresh through
                        // the error handler.
                        if (!"jgg".equals(plate.templateConf.style)) {
                            TitleType title = new TitleType();
                            title.title = plate.plateName;
                            items.add(title);
                        }

                        if ("jgg".equals(plate.templateConf.style)){

                            // Each grid service gets the style string in `plateName`, which is the
                            // value the service linker and span lookup test for; this overwrites
                            // the response objects themselves.
                            for (Plates.Service service:plate.serviceLists){
                                //用style替换掉模版名
                                service.plateName = plate.templateConf.style;
                                items.add(service);
                            }
                        } else {
                            // Non-grid services are added unchanged and laid out four per row,
                            // with their binder chosen by `isLoc`.
                            items.addAll(plate.serviceLists);
                        }
                    }
                    return items;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The adapter's own list is cleared and refilled in place, followed by a full
                    // redraw, because the binders and span lookup read that same instance.
                    Items its = (Items) adapter.getItems();
                    its.clear();
                    its.addAll(items);
                    adapter.notifyDataSetChanged();

                    boolean isHaveWeather = false;
                    for (Object it:items){
                        if (it instanceof WeatherPlate){
                            isHaveWeather = true;
                            break;
                        }
                    }
                    if (isHaveWeather){
                        // Requesting coarse location emits one granted flag; the refresh is
                        // finished later by `getWeather`, not here.
                        RxPermissions rxPermissions = new RxPermissions(this);
                        Disposable dp = rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                                .subscribe(granted -> {
                                    if (granted) {
                                        startLoc();
                                    } else {
                                        // Without permission, weather uses the configured area,
                                        // which may still be null.
                                        getWeather(area);
                                        Toast.makeText(getContext(), "获取定位权限失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        disposables.add(dp);
                    }else {
                        //没有天气板块，直接结束刷新
                        refreshLayout.finishRefresh();
                    }
                }, ex -> {
                    // Ends the refresh animation as failed; the previous list stays in place.
                    refreshLayout.finishRefresh(false);
                    ex.printStackTrace();
                }
                );
        disposables.add(d);
    }

    /**
     * Requests weather for a district name from an absolute URL built from this module's config
     * `SERVICE_URL`. The result goes into the first `WeatherPlate` in the list, and completion or
     * an error ends the refresh as a success or a failure.
     */
    private void getWeather(String distinct) {
        Disposable d = Api.getInstance().service
                .getWeather(com.pelnelix.ventures.tm_discover.config.ServerConfig.SERVICE_URL + "/saas/api/getweather", distinct)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmWeather -> {
                    Items items = (Items) adapter.getItems();
                    for (Object ob : items) {
                        // When the response has no `dataBean` or weather, nothing is written, but
                        // the list is still redrawn.
                        if (ob instanceof WeatherPlate && tmWeather.dataBean != null && tmWeather.dataBean.weather != null) {
                            ((WeatherPlate) ob).weather = tmWeather.dataBean.weather;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, ex -> {
                    refreshLayout.finishRefresh(false);
                    ex.printStackTrace();
                }, () -> refreshLayout.finishRefresh(true));
        disposables.add(d);
    }

    /**
     * Sets up a single, latest, high-accuracy fix with address data so that `getDistrict` can
     * return a district name.
     */
    private void startLoc() {
        AMapLocationClientOption options = new AMapLocationClientOption();
        //需要地址信息，定位模式为高精度
        options.setNeedAddress(true);
        options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        options.setOnceLocation(true);
        //获取最近精度最高的一次定位结果：
        options.setOnceLocationLatest(true);

        locClient = new AMapLocationClient(getContext());

        // For example, a fix with an empty or null district name requests weather for `area`;
        // otherwise it uses the district from the fix.
        locClient.setLocationListener(aMapLocation -> {

            String distinct = aMapLocation.getDistrict();
            //优先使用定位得到的区名，否则使用配置的区域
            if (distinct == null || distinct.isEmpty()) {
                getWeather(area);
            } else {
                getWeather(distinct);
            }

            // The client is stopped after the first result, so the listener produces at most one
            // weather request per fix.
            locClient.stopLocation();
        });
        // Options must be applied before `startLocation` for the single-fix and address settings
        // to take effect.
        locClient.setLocationOption(options);

        locClient.startLocation();
    }
}
