/*
 * Hosts the advanced discover page. It reads a page id from its arguments, requests the layout,
 * and adds a child fragment into flDiscoverAdvanced that matches the response's data.type, 1 or 2.
 * A response for the page already shown is passed to the current child instead of rebuilding it.
 * On a request error it adds an error fragment, pads the view for the status bar and enables
 * pull-to-refresh as a retry. A later successful response removes the error fragment and turns
 * refresh off again. A RefreshDiscoverAdvancedLayoutEvent posted on EventBus also reloads the
 * page.
 */
package com.quavovik.tm_own_find.view.advanced;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.log.TMLog;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.event.RefreshDiscoverAdvancedLayoutEvent;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.FindUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>发现页二级页面入口Fragment（包括二级页面所有样式类型，以及请求异常后显示错误样式布局）
 *
 */
public class DiscoverAdvancedEntranceFragment extends DiscoverAdvancedBaseFragment {
    private static final String TAG = DiscoverAdvancedEntranceFragment.class.getSimpleName();
    private SmartRefreshLayout srlDiscoverParent;
    private Fragment currentFragment;
    private Fragment errorFragment;
    /**
     * This field is separate from the inherited pageID, which stays empty in this class. Requests
     * use this field, while getPageID on this fragment returns the inherited one.
     */
    private String pageID = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_advanced_entrance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its views exist; the reload path touches srlDiscoverParent.
        EventBus.getDefault().register(this);
        initView(view);
        //获取传参
        Bundle bundle = getArguments();
        if (bundle != null) {
            // androidParam takes priority over param. Either one must hold a JSON object such as
            // {"pageID":"12"}; text that is not valid JSON makes Gson throw.
            String param = bundle.getString("androidParam", "");
            if (TextUtils.isEmpty(param)) {
                param = bundle.getString("param", "");
            }
            if (!TextUtils.isEmpty(param)) {
                Gson gson = new Gson();
                JsonObject obj = gson.fromJson(param, JsonObject.class);
                if (obj != null && obj.has("pageID")) {
                    pageID = obj.get("pageID").getAsString();
                }
            }
        }
        // Runs even when there are no arguments, in which case it requests with an empty page id.
        getAdvancedLayoutInfo(pageID);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, and reloads using the page id read in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDiscoverAdvancedLayout(RefreshDiscoverAdvancedLayoutEvent event) {
        getAdvancedLayoutInfo(pageID);
    }

    private void initView(View view) {
        srlDiscoverParent = (SmartRefreshLayout) view.findViewById(R.id.srlDiscoverParent);
        // Refresh starts disabled and only onLayoutInfoError enables it, so pull-to-refresh exists
        // only as a retry from the error view.
        srlDiscoverParent.setEnableLoadMore(false);
        srlDiscoverParent.setEnableRefresh(false);
        srlDiscoverParent.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getAdvancedLayoutInfo(pageID);
            }
        });
    }

    @Override
    protected void onLayoutInfoNext(Object tag, String response) {
        super.onLayoutInfoNext(tag, response);
        // Ends any refresh in progress and restores the normal state before the response is
        // checked, so even a response that is then rejected clears the error view.
        srlDiscoverParent.finishLoadMore();
        srlDiscoverParent.finishRefresh();
        srlDiscoverParent.setEnableRefresh(false);
        srlDiscoverParent.setPadding(0, 0, 0, 0);
        removeErrorFragment();

        // An empty body or an empty array throws instead of returning.
        if (response.equals("[]") || response.equals("[ ]") || TextUtils.isEmpty(response)) {
            throw new RuntimeException("load failed");
        }
        TMLog.i(TAG, "getAdvancedLayoutInfo = " + response);
        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
        // A response without a usable data object returns quietly and keeps whatever child is
        // already shown.
        if (jsonObject == null || !jsonObject.has("data") || jsonObject.get("data").isJsonNull()) {
            return;
        }

        JsonObject dataObj = jsonObject.getAsJsonObject("data");
        if (dataObj == null || !dataObj.has("param") || dataObj.get("param").isJsonNull()) {
            throw new RuntimeException("加载失败");
        }
        // param is a string that itself contains the JSON array of components, so it needs a
        // second decoding pass.
        String param = dataObj.get("param").getAsString();
        Gson gson = new Gson();
        //二级页面布局使用样式组件列表
        List<AdvancedStyleData> advancedStyleDataList = gson.fromJson(param, new TypeToken<List<AdvancedStyleData>>() {
        }.getType());
        // The decoded list only decides whether to go on: an empty layout throws before the
        // current child is touched, and the children receive the raw response, not this list.
        if (advancedStyleDataList == null || advancedStyleDataList.isEmpty()) {
            throw new RuntimeException("加载失败");
        }

        // Expects data.id to be present; if it is missing, this line fails.
        String currentPageID = dataObj.get("id").getAsString();
        if (currentFragment != null) {
            // The cast assumes every child extends DiscoverAdvancedBaseFragment. The id compared
            // comes from the child's getPageID.
            if (currentPageID.equals(((DiscoverAdvancedBaseFragment) currentFragment).getPageID())) {
                //当前页面不变的时候去刷新当前fragment数据
                ((DiscoverAdvancedBaseFragment) currentFragment).onLayoutInfoNext(tag, response);
                return;
            }
            // A level 2 child is told to destroy its own fragments before it is removed.
            if (currentFragment instanceof DiscoverAdvancedLevel2Fragment) {
                ((DiscoverAdvancedLevel2Fragment) currentFragment).destroyFragments();
            }
            // commitAllowingStateLoss lets the swap run even after state has been saved, at the
            // cost of losing this change if the activity is later restored.
            getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }

        createLayout(response, dataObj);
    }

    private void createLayout(String response, JsonObject dataObj) {
        Bundle bundle = getArguments();
        // Writes the raw response into this fragment's own arguments bundle, and the same bundle
        // is then given to the child. getArguments must be non-null here.
        bundle.putString("advanced_style_data", response);
        // Type 1 picks the level 1 layout and type 2 the level 2 layout. Any other value throws
        // and leaves currentFragment null after a swap.
        if (dataObj.get("type").getAsInt() == 1) {
            currentFragment = new DiscoverAdvancedLevel1Fragment();
            currentFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.flDiscoverAdvanced, currentFragment).commitAllowingStateLoss();
        } else if (dataObj.get("type").getAsInt() == 2) {
            currentFragment = new DiscoverAdvancedLevel2Fragment();
            currentFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.flDiscoverAdvanced, currentFragment).commitAllowingStateLoss();
        } else {
            throw new RuntimeException("加载失败");
        }
    }

    @Override
    protected void onLayoutInfoError(Object tag, Throwable e) {
        super.onLayoutInfoError(tag, e);
        // Top padding equal to the status bar height keeps the error view below it;
        // onLayoutInfoNext sets it back to zero.
        int statusHeight = FindUtil.getStatusHeight(getActivity());
        srlDiscoverParent.setPadding(0, statusHeight, 0, 0);
        srlDiscoverParent.finishLoadMore();
        srlDiscoverParent.finishRefresh();
        srlDiscoverParent.setEnableRefresh(true);
        //请求二级页面异常或加载异常时就加载错误界面布局
        removeErrorFragment();
        DiscoverAdvancedErrorFragment discoverAdvancedErrorFragment = new DiscoverAdvancedErrorFragment();
        // The error fragment receives this fragment's arguments, including any advanced_style_data
        // that createLayout has written into them.
        discoverAdvancedErrorFragment.setArguments(getArguments());
        errorFragment = discoverAdvancedErrorFragment;
        getChildFragmentManager().beginTransaction().add(R.id.flDiscoverAdvanced, discoverAdvancedErrorFragment).commitAllowingStateLoss();
    }

    private void removeErrorFragment() {
        if (errorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(errorFragment).commitAllowingStateLoss();
            errorFragment = null;
        }
    }
}
