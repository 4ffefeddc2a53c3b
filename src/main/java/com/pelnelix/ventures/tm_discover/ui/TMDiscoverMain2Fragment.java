/*
 * Shows a two-level service directory: one list names each plate, and the other shows the services
 * of the selected plate. onActivityCreated wires both RecyclerViews, configures the
 * pull-to-refresh layout, triggers an automatic refresh and uploads a visit count. Each refresh
 * calls getDiscoverList, which fetches plates with getIndex(3) off the main thread, keeps them in
 * _allDatas and pushes their names into the menu adapter. Selecting a menu entry looks up the same
 * position in _allDatas and refills the sub-menu. Pending requests are disposed in onDetach.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.MenuAdapter;
import com.pelnelix.ventures.tm_discover.adapter.SubMenuAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CountUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TMDiscoverMain2Fragment extends TMFragment {
    private RefreshLayout refreshLayout;

    private RecyclerView _rvMenu;
    private RecyclerView _rvSubMenu;
    private SubMenuAdapter _subMenuAdapter;
    private MenuAdapter _menuAdapter;
    /**
     * Holds the latest plate list. The menu adapter gets only names, so a menu position indexes
     * straight into this list. It is null until the first non-empty load.
     */
    private List<Plates.Plate> _allDatas;

    private Disposables _disposables = new Disposables();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_main2_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated root view itself must be the RefreshLayout, or this cast throws.
        refreshLayout = (RefreshLayout) view;
        _rvMenu = view.findViewById(R.id.rv_menu);
        _rvSubMenu = view.findViewById(R.id.rv_sub_menu);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The devkit is initialized before autoRefresh below starts the first request.
        TmDevkit.init(getContext());


        LinearLayoutManager subMenuLayoutManager = new LinearLayoutManager(getContext());
        subMenuLayoutManager.setOrientation(RecyclerView.VERTICAL);
        _rvSubMenu.setLayoutManager(subMenuLayoutManager);
        _subMenuAdapter = new SubMenuAdapter();
        _rvSubMenu.setAdapter(_subMenuAdapter);

        _menuAdapter = new MenuAdapter(getContext());
        // Guards against a selection arriving before data loads or against a stale position. With
        // 3 plates, for example, position 3 fails the size check and the sub-menu stays unchanged.
        _menuAdapter.setOnMenuSelectedChangeListener((lastPosition, currentPosition) -> {
            if (null != _allDatas && currentPosition <_allDatas.size()){
                _subMenuAdapter.resetData(_allDatas.get(currentPosition).serviceLists);
                _subMenuAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getContext());
        menuLayoutManager.setOrientation(RecyclerView.VERTICAL);
        _rvMenu.setLayoutManager(menuLayoutManager);
        _rvMenu.setAdapter(_menuAdapter);

        // With change animations off, a menu item updated by notifyDataSetChanged redraws without
        // a cross-fade blink.
        if (_rvMenu.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) _rvMenu.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // The refresh listener must be registered before autoRefresh, because autoRefresh fires
        // that listener to load the first data.
        initRefreshAndLoad(this.getContext());
        refreshLayout.autoRefresh();

        //上传访问
        CountUtils.upload(getContext());

    }


    private void initRefreshAndLoad(Context context) {

        //刷新的 header 样式
        ClassicsHeader classicsHeader = new ClassicsHeader(context);

        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));

        //启用自动加载更多
        refreshLayout.setFooterHeight(80F);
        refreshLayout.setEnableAutoLoadMore(true);
        //启用越界拖动（仿苹果效果）
        refreshLayout.setEnableOverScrollDrag(true);
        //加载完成时滚动列表显示新的内容
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        //刷新时允许操作内容
        refreshLayout.setDisableContentWhenRefresh(false);
        //加载时允许操作内容
        refreshLayout.setDisableContentWhenLoading(false);

        //刷新监听
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Every refresh, the automatic first one included, reloads the whole plate list.
            getDiscoverList();
        });

        // 不需要上拉加载
        refreshLayout.setEnableLoadMore(false);
    }


    private void getDiscoverList() {
        // Work runs on the io scheduler and the result arrives on the main thread, so the adapters
        // and refreshLayout are updated on the UI thread.
        Disposable disposable = Api.getInstance().service
                .getIndex(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(plates -> {
                    // A null or empty answer ends the refresh as failed and keeps the menu, the
                    // sub-menu and _allDatas as they were.
                    if (plates == null || plates.plateList == null || plates.plateList.isEmpty()) {
                        refreshLayout.finishRefresh(false);
                        return;
                    }
                    // Nothing here refills the sub-menu directly, because it is filled only
                    // through the selection listener set in onActivityCreated.
                    _allDatas = plates.plateList;
                    List<String> result = new ArrayList<>();
                    // Names are added in list order, so menu position i always matches
                    // _allDatas.get(i).
                    for (Plates.Plate plate:plates.plateList) {
                        result.add(plate.plateName);
                    }
                    _menuAdapter.resetData(result);
                    _menuAdapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(true);
                }, throwable -> {
                    throwable.printStackTrace();
                    // Network or parsing errors end the refresh as failed without clearing the
                    // data already shown.
                    refreshLayout.finishRefresh(false);
                });
        _disposables.add(disposable);
    }

    @Override
    public void onDetach() {
        // Disposing here stops a late result from reaching the adapters or refreshLayout after the
        // fragment leaves its activity.
        _disposables.clear();
        super.onDetach();
    }

}
