/*
 * Shows a paged list of the user's past live sessions and lets them start a new one. getList loads
 * each page from one of two backends, with Api2 chosen when the config's liveVersion is "V2". On a
 * refresh it replaces the list and on a load-more it appends. The shared page counter advances
 * only when a non-empty page arrives, and it is reset to 1 before every full reload. Full reloads
 * come from pull-to-refresh, from returning to the screen, and from EventBus events for created or
 * ended lives, so the registration in onCreate must be paired with the unregister in onDestroy.
 * The create button first requests camera, audio, location and storage permissions and then opens
 * CreateLiveActivity.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.adapter.HistoryAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveHistoryListActivity extends AppCompatActivity {

    private TextView tvTips;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    HistoryAdapter adapter;
    List<History> mList;
    int seven = 8;
    /**
     * Next page number to request. For example, after pages 1 and 2 have arrived non-empty it
     * holds 3, so a load-more asks for page 3.
     */
    int page = 1;
    /**
     * Collects every list request's subscription so onDestroy can cancel calls still in flight
     * before their callbacks touch the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_live_history_list);
        // Lets the two @Subscribe handlers below trigger reloads; without the matching unregister
        // in onDestroy the bus would keep calling into a destroyed activity.
        EventBus.getDefault().register(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        init();
        StreamingEnv.init(getApplicationContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, such as after creating a live, reloads from page 1 so
        // new entries appear; the old rows are cleared only when the response arrives.
        page=1;
        getList(false);
    }

    private void init() {
        tvTips = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.cd_recycle_view);
        refreshLayout = findViewById(R.id.cd_swipe_refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This same list instance is handed to the adapter, so getList edits it in place and only
        // needs notifyDataSetChanged; assigning a new list here later would leave the adapter
        // showing the old one.
        mList = new ArrayList<>();
        adapter = new HistoryAdapter(mList, this);
        recyclerView.setAdapter(adapter);
        ImageView back = (ImageView) findViewById(R.id.back_img);
        ImageView create_img = (ImageView) findViewById(R.id.create_img);
        TextView back_tv = (TextView) findViewById(R.id.back_tv);
        TextView tv_title = findViewById(R.id.tv_title);
        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(create_img);
        CommonUtils.setTitleColor(back_tv);
        CommonUtils.setTitleColor(tv_title);
        create_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                requestLivePermissions();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });

        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Keeps the current page value, which already points one past the last non-empty
                // page received.
                getList(true);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getList(false);
            }
        });
        // Fires the refresh listener above, which gives the first page-1 load without a direct
        // call.
        refreshLayout.autoRefresh();
    }

    private void requestLivePermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Emits one combined result after all four prompts are answered; the success handler opens
        // the create screen, and the toast is shown only if the stream errors.
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        toLive();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast("需要获取相关权限");
                    }
                });
    }

    /**
     * loadmore decides which indicator is closed and whether existing rows are kept; user_id is
     * sent only when a stored user exists, and page is always sent.
     */
    private void getList(boolean loadmore) {
        tvTips.setVisibility(View.GONE);
        HashMap<String, Object> param = new HashMap<>();
        TMUser tmUser = TMSharedPUtil.getTMUser(LiveHistoryListActivity.this);
        if (tmUser != null) {
            param.put("user_id", tmUser.getMember_id());
        }
        param.put("page", page);
        Observable<HistoryListRep> observable = Api.getInstance().service.getHistoryList(param);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // Only the exact string "V2" switches to Api2 with the config's header; a null config, an
        // empty value or anything else keeps the default Api request.
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().getHistoryListV2(config.header, param);
        }

        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listBaseRep -> {
                            // On a full reload the rows are cleared only once data has arrived, so
                            // the old list stays visible during the request and after a failure.
                            if (!loadmore) {
                                mList.clear();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            // An empty page leaves page unchanged, so the next load-more asks for
                            // the same page number again.
                            if (listBaseRep.getData().getData().size() > 0) {
                                page++;
                            }
                            mList.addAll(listBaseRep.getData().getData());
                            adapter.notifyDataSetChanged();
                            // The tip hidden at the start of the request comes back only when no
                            // rows remain after the merge.
                            if (mList == null || mList.isEmpty()) {
                                tvTips.setVisibility(View.VISIBLE);
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            // A failure keeps the rows and the page number; only the matching
                            // indicator is stopped so the user can pull again.
                            if (!loadmore) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }));
    }

    @Subscribe
    public void onLiveCreated(LiveCreatedEvent event) {
        // A newly created live triggers a full reload from page 1.
        page = 1;
        getList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(LiveEndEvent endEvent) {
        page = 1;
        getList(false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposes pending list requests so their callbacks never reach views after destruction.
        disposables.clear();
        super.onDestroy();
    }

    private void toLive() {
        Intent intent = new Intent();
        intent.setClass(this, CreateLiveActivity.class);
        startActivity(intent);
    }
}
