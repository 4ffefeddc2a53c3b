/*
 * Shows a paged list of local news for one area code. On the first visible load it runs a single
 * high-accuracy location fix, or uses a fixed fallback district name and code when the fix fails
 * or is null. It then triggers the refresh layout, whose listener resets the page to 1 and fetches
 * through the API. Load-more fetches the following page, because each successful response advances
 * the page counter that refresh and load-more share. A city picked in the switcher activity
 * returns a code and name, which replace the area code and start a new refresh; the shown name is
 * also passed to the parent fragment when it implements the callback.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack3Binder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class LocationTrackFragment extends LazyFragment {

    private TMNewsMainCallback mMainCallback;

    private LinearLayout linearCity;
    private TextView tvCity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View rootView;
    private MultiTypeAdapter adapter;
    private Disposables disposables = new Disposables();

    // 定位城市码
    private String cityCode;
    private String cityName;
    private int page = 1;
    private AMapLocationClient mLocationClient;

    /**
     * True only when onCreateView inflated a fresh root view; onViewCreated binds views only then,
     * and loadLazyData uses it to locate again.
     */
    private boolean needBuild;

    @Override
    protected void loadLazyData() {
        // Locates again on a fresh build or when the list is empty; before the view is built the
        // adapter is null, so the second test is then false.
        if (needBuild || (adapter != null && adapter.getItemCount() <= 0))
            initLocation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so after the first inflate the same view
        // is returned and needBuild becomes false.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_location_track_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needBuild) {
            NewsUtils.initModule(getContext());
            linearCity = view.findViewById(R.id.linear_city);
            tvCity = view.findViewById(R.id.tv_city);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            recyclerView = view.findViewById(R.id.recyclerView);

            Fragment parent = getParentFragment();
            if (parent instanceof TMNewsMainCallback)
                mMainCallback = (TMNewsMainCallback) parent;

            initRecycler(view.getContext());
            initRefreshAndLoad(view.getContext());

            linearCity.setOnClickListener((v) -> onCityClick(view, v));
        }
    }

    final void onCityClick(@NonNull View view, @NonNull View v) {
        Intent intent = new Intent(view.getContext(), SwitchCityActivity.class);
        // This request code must equal the one checked in onActivityResult, otherwise the picked
        // city is ignored.
        startActivityForResult(intent, 10101);
    }

    private void initRecycler(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MultiTypeAdapter();
        Items items = new Items();
        adapter.setItems(items);
        // One Information type maps to three binders, and the index returned by the linker selects
        // among them in the order they are listed.
        adapter.register(Information.class)
                .to(
                        new LocationTack0Binder(),// 无图
                        new LocationTack1Binder(),// 一张图
                        new LocationTack3Binder() // 多图
                ).withLinker((position, information) -> {
            // 即根据thumbnail来定义图片数量
            if (TextUtils.isEmpty(information.thumbnail)) {
                return 0;
            } else {
                // Thumbnail is split on commas, so "a.jpg,b.jpg" gives two parts and index 2
                // (multi-image), while "a.jpg" gives index 1; a trailing comma adds no part,
                // because split drops trailing empty strings.
                String[] imgItems = information.thumbnail.split(",");
                if (imgItems.length == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initLocation() {
        // Runs when the one-shot fix reports. Every path sets both cityName and cityCode before
        // autoRefresh, because the refresh listener's request reads cityCode.
        AMapLocationListener mLocationListener = aMapLocation -> {
            if (null != aMapLocation) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) {
                    cityName = aMapLocation.getDistrict();
                    cityCode = aMapLocation.getAdCode();
                } else {
                    //定位失败时，可以通过ErrorCode调用位置信息错误原因
                    cityName = "武侯区";
                    cityCode = "510107";
                }
            } else {
                cityName = "武侯区";
                cityCode = "510107";
            }
            refreshLayout.autoRefresh();
            tvCity.setText(cityName);
            changeParentTitle(cityName);
        };

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);

        // Destroys any earlier client before replacing it, so only one location client is held at
        // a time.
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);// 是否在列表滚动到底部时自动加载更多
        refreshLayout.setEnableScrollContentWhenLoaded(true);// 是否在加载完成时滚动列表显示新的内容
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);

        // A refresh restarts at page 1; loadData clears the list only when the response for that
        // page arrives.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            loadData();
        });

        // Load-more requests whatever page value the last successful response left behind.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void loadData() {
        Disposable d = Api.getInstance()
                .service
                .getInformations(cityCode, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(areaPlate -> {
                    // The Items list set in initRecycler is changed in place, then the adapter is
                    // notified.
                    Items items = ((Items) adapter.getItems());
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // 全局没有更多数据
                    if (areaPlate.data != null && page >= areaPlate.data.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    if (areaPlate.data != null) {
                        items.addAll(areaPlate.data.informations);
                    }

                    adapter.notifyDataSetChanged();

                    // Only a success advances the page, so after an error the next refresh or
                    // load-more asks for the same page again.
                    page++;
                }, throwable -> {
                    // On error the header or footer animation matching the request type is still
                    // finished, so the spinner does not keep running.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    throwable.printStackTrace();
                });
        // Collected so that onDestroy can dispose pending requests whose callbacks touch the
        // views.
        disposables.add(d);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10102 from the city switcher carries the new code and name as the extras
        // city_code and city_name.
        if (data != null) {
            if (requestCode == 10101 && resultCode == 10102) {
                cityCode = data.getStringExtra("city_code");
                String cityName = data.getStringExtra("city_name");
                tvCity.setText(cityName);
                changeParentTitle(cityName);
                // 触发刷新动作
                refreshLayout.autoRefresh();
            }
        }
    }

    private void changeParentTitle(String title) {
        if (mMainCallback != null)
            mMainCallback.refreshTitle(title);
    }

    @Override
    public void onDestroy() {
        // Pending network subscriptions are disposed before the location client is released, so no
        // callback updates the list after destruction.
        disposables.clear();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
