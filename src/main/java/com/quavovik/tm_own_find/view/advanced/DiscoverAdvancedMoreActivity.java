/*
 * Shows one advanced-style block as a stand-alone "see more" screen. The block arrives as a JSON
 * AdvancedStyleData in the "data" intent extra and is rendered by DiscoverAdvancedAdapter in a
 * vertical RecyclerView. initView must run before initData, because initData fills the list and
 * notifies the adapter that initView creates.
 */
package com.quavovik.tm_own_find.view.advanced;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedAdapter;
import com.quavovik.tm_own_find.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述说明： 查看更多
 */
public class DiscoverAdvancedMoreActivity extends UCBaseActivity implements View.OnClickListener, TitleChange {

    private final static String TAG = DiscoverAdvancedMoreActivity.class.getSimpleName();

    private final Gson gson = new Gson();
    private DiscoverAdvancedAdapter discoverAdvancedAdapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, never reassigned after initView.
     */
    private List<AdvancedStyleData> advancedStyleDataList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_discover_advanced_more);
        this.setTheme(R.style.BlueTheme);

        initView();
        initData();
        StatusBarUtil.translucentStatusBar(this, true);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The intent is expected to carry extras. Without a "data" string the list stays empty and
        // nothing is shown.
        if (bundle.getString("data") != null) {
            AdvancedStyleData advancedStyleData = gson.fromJson(bundle.getString("data"),
                    AdvancedStyleData.class);
            // Clearing before adding keeps the list to at most one block.
            advancedStyleDataList.clear();
            advancedStyleDataList.add(advancedStyleData);
            discoverAdvancedAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        RecyclerView rvDiscoverAdvanced = findViewById(R.id.rvDiscoverAdvanced);
        advancedStyleDataList = new ArrayList<>();
        discoverAdvancedAdapter = new DiscoverAdvancedAdapter(this, advancedStyleDataList, true);
        rvDiscoverAdvanced.setLayoutManager(new LinearLayoutManager(this));
        rvDiscoverAdvanced.setAdapter(discoverAdvancedAdapter);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        final int viewId = v.getId();
        // The base click handling runs first; a tap on back_rl then closes the screen.
        if (viewId == R.id.back_rl) {
            this.finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
    }

    @Override
    public void showTitle() {
        // Show and hide switch the header_ic view for the TitleChange contract.
        findViewById(R.id.header_ic).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        findViewById(R.id.header_ic).setVisibility(View.GONE);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
