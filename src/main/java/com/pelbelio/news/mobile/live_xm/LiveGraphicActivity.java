/*
 * Shows a paged, pull-to-refresh list of live items in a RecyclerView. Both pull-down and the
 * first automatic refresh call getList(false), which asks for the page in `page`; pull-up calls
 * getList(true) for the next page. The request goes through Api, or through Api2 when the app
 * config's liveVersion is "V2". On the main thread each result either replaces or extends mList,
 * which the adapter shares, and advances `page` only when the server returned items. An empty-list
 * tip is shown when nothing is left to display.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.live_xm.adapter.GraphicListAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LiveGraphicActivity extends AppCompatActivity {

    /**
     * The next page to ask for; it starts at 1, goes back to 1 on every refresh and onRestart, and
     * moves up only after a non-empty response.
     */
    private int page = 1;
    /**
     * Handed to GraphicListAdapter in init, so changes to it reach the screen only after
     * notifyDataSetChanged.
     */
    private List<LiveDetailsRes> mList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private GraphicListAdapter graphicListAdapter;
    /**
     * Holds every subscription getList makes so onDestroy can clear them together.
     */
    private Disposables disposables = new Disposables();
    private TextView tvTips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_graphic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        CommonUtils.initTitleBar(this, findViewById(R.id.graphic_container));
        init();
    }

    private void init() {
        tvTips = findViewById(R.id.tv_tips);
        ImageView back = findViewById(R.id.graphic_back_img);
        TextView back_tv = findViewById(R.id.graphic_back_tv);
        TextView tv_title = findViewById(R.id.tv_title);
        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(back_tv);
        CommonUtils.setTitleColor(tv_title);

        recyclerView = findViewById(R.id.graphic_recycle);
        refreshLayout = findViewById(R.id.graphic_refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        graphicListAdapter = new GraphicListAdapter(mList);
        recyclerView.setAdapter(graphicListAdapter);
        back.setOnClickListener((View v) -> finish());
        back_tv.setOnClickListener((View v) -> finish());
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting before the request makes a pull-down always ask for the first page,
                // whatever load-more reached.
                page = 1;
                getList(false);
            }
        });
        // This starts the refresh animation, which fires the refresh listener above and so makes
        // the first load.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads from the first page, so the list is rebuilt.
        page = 1;
        getList(false);
    }

    private void getList(final boolean loadmore) {
        tvTips.setVisibility(View.GONE);
        // userId stays null for no stored user or a member id of 0, so the request is made without
        // a user.
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        Observable<BaseRep<List<LiveDetailsRes>>> observable =
                Api.getInstance().service.getLiveList(ServerConfig.getChannelId(this), page, userId);

        // The Api observable built above is only replaced here; just the chosen one is subscribed.
        // V2 also sends config.header.
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().getLiveListV2(config.header, ServerConfig.getChannelId(this), page, userId, null);
        }

        Disposable d = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRep<List<LiveDetailsRes>>>() {
                    @Override
                    public void accept(BaseRep<List<LiveDetailsRes>> listBaseRep) throws Exception {
                        // The old items are cleared only once the new page arrives, so the list
                        // stays filled while a refresh is running.
                        if (!loadmore) {
                            mList.clear();
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Example: page is 2 and the reply holds 10 items, so the next load-more
                        // asks for 3; an empty reply keeps 2, and the same page is asked for
                        // again.
                        if (listBaseRep.getData().size() > 0) {
                            page += 1;
                        }
                        mList.addAll(listBaseRep.getData());
                        graphicListAdapter.notifyDataSetChanged();
                        if (mList == null || mList.isEmpty()) {
                            tvTips.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Failure ends the matching refresh or load-more as unsuccessful and
                        // leaves `page` and mList as they were, so a retry asks for the same page.
                        if (!loadmore) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                        if (mList.isEmpty()) {
                            tvTips.setVisibility(View.VISIBLE);
                        }
                    }
                });
        disposables.add(d);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
