/*
 * Shows the details of one theme, chosen by the "themeId" intent extra, as a header plus a paged
 * list loaded from queryThemeList. The header views are filled from the info object of each
 * response, and each page's list is appended to the adapter. Scrolling to the bottom loads the
 * next page, and the result decides whether the footer allows further loads. Two tabs with no
 * ViewPager behind them only show or hide the introduction container. A show event is tracked at
 * creation and a matching dismiss event with the same UUID at destruction, when pending requests
 * are also disposed.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.PoliticalDetailsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Theme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.bravanex.android.devkit.utils.StatusBarHelper;
import me.bravanex.android.rvhelper.decoration.SimpleDivider;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class TMPoliticalDetailsActivity extends TMActivity {

    /**
     * Number of items requested per page from queryThemeList.
     */
    private static final int PAGE_SIZE = 10;

    private Disposables mDisposables = new Disposables();
    /**
     * Next page to request. It starts at 1 and is incremented only after a successful load, so a
     * failed request is retried with the same page on the next load-more.
     */
    private int mPage = 1;

    private View mBackView;
    private MagicIndicator mMagicIndicator;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private PoliticalDetailsAdapter mAdapter;

    private ImageView mImvHead;
    private TextView mTvDes;
    private TextView mTvName;
    private TextView mTvIntroduce;

    /**
     * Read once in onCreate and used for the selected title color and the indicator line in
     * PagerNavigator.
     */
    private int mThemeColor;
    private int mThemeId;
    /**
     * Created per screen showing so that Track.showDetail and Track.disDetail report the same id.
     */
    private String mUUID;

    private ViewGroup mIntroduceContainer;

    /**
     * The id goes under the "themeId" key that onCreate reads back.
     */
    public static void start(Context context,int mThemeId) {
        Intent intent = new Intent(context, TMPoliticalDetailsActivity.class);
        intent.putExtra("themeId", mThemeId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_political_details);

        // Falls back to theme 1 when the extra is absent.
        mThemeId = getIntent().getIntExtra("themeId", 1);

        mBackView = findViewById(R.id.imv_back);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mImvHead = (ImageView) findViewById(R.id.imv_head);
        mTvDes = (TextView) findViewById(R.id.tv_description);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvIntroduce = (TextView) findViewById(R.id.tv_introduce);

        mIntroduceContainer = (ViewGroup) findViewById(R.id.introduce_container);

        mBackView.setOnClickListener(v -> finish());

        // Set before initIndicator, whose title views and indicator read mThemeColor.
        mThemeColor = ServerConfig.getThemeColor(this);

        initToolbar();

        // The adapter and refresh layout must exist before loadData, because its callback uses
        // both on the first result.
        initAdapter();
        initIndicator();
        initRefreshAndLoad(this);

        loadData();

        mUUID = TrackUtils.createUUID();
        Track.showDetail(mThemeId, mUUID);
    }

    private void initToolbar() {
        StatusBarHelper.translucent(this);
        // If light status-bar mode cannot be set, a dark shade (alpha 40 of 255) is applied to the
        // status bar instead.
        if (!StatusBarHelper.setStatusBarLightMode(this)) {
            StatusBarHelper.setShadeColor(this, Color.argb(40, 0, 0, 0));
        }
        StatusBarHelper.offsetViews(mBackView);
    }

    private void initAdapter() {
        mAdapter = new PoliticalDetailsAdapter(R.layout.tm_qing_news_item_political_details);
        // Each clicked item's data is handed straight to NavigateUtils.navigate.
        mAdapter.setOnItemClickListener((position, data, view) -> {
            NavigateUtils.navigate(this, data);
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One-pixel light-gray divider between list rows.
        mRecyclerView.addItemDecoration(new SimpleDivider(Color.rgb(240, 240, 240)).setDividerHeight(1));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initIndicator() {
        List<String> title = new ArrayList<>();
        title.add("相关新闻");
        title.add("履历介绍");
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles evenly across the indicator width.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new PagerNavigator(title));
        mMagicIndicator.setNavigator(navigator);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // Pull-to-refresh is off, so loadData is only re-triggered by load-more, including
        // automatically when the list reaches its end.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void loadData() {
        // Network work runs on the io scheduler and results are handled on the main thread, where
        // views and the adapter are touched.
        Disposable d = Api.getInstance().service.queryThemeList(mThemeId, mPage, PAGE_SIZE, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The header is refreshed from every page's response, not just the first.
                    setInfo(result.data.info);

                    // Example: with totalPage 3, the third successful load makes mPage 4, which is
                    // greater than 3, so the footer shows no more data and stops loading.
                    mPage++;
                    if (mPage > result.data.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Ends the load-more animation after 300 ms while leaving loading enabled.
                        mRefreshLayout.finishLoadMore(300);
                    }
                    // Pages accumulate in the adapter and are never cleared here.
                    mAdapter.addData(result.data.list);
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    throwable.printStackTrace();
                    // Marks the load as failed; mPage is unchanged.
                    mRefreshLayout.finishLoadMore(false);
                });

        // Kept so onDestroy can dispose a request still in flight.
        mDisposables.add(d);
    }

    private void setInfo(JsonElement infoJson) {
        Theme.Info info = null;
        // Only an object-shaped info is parsed. An array, or a parse failure that is caught and
        // logged, leaves info null, and the header then keeps whatever it showed before.
        if (!infoJson.isJsonArray()) {
            Gson gson = new Gson();
            try {
                info = gson.fromJson(infoJson, Theme.Info.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (info != null) {
            GlideApp.with(this).load(info.themeImg).transform(new CropCircleTransformation()).into(mImvHead);
            mTvName.setText(info.themeName);
            mTvDes.setText(info.keyWords);
            mTvIntroduce.setText(info.description);
        }
    }

    /**
     * Supplies the two fixed tabs. Because no ViewPager is bound, each title's click handler
     * updates both the content and the indicator selection itself.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<String> mTitles;

        PagerNavigator(List<String> titles) {
            mTitles = titles;
        }

        @Override
        public int getCount() {
            return mTitles == null ? 0 : mTitles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
            colorTransitionPagerTitleView.setTextSize(18);
            colorTransitionPagerTitleView.setSelectedColor(mThemeColor);
            colorTransitionPagerTitleView.setText(mTitles.get(index));
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported to the tracker manually since a custom listener
                    // replaces the default one.
                    AutoTrackerAgent.onViewClick(view);
                    // Tab 0 hides the introduction container. Any other index shows it.
                    if (index == 0) {
                        mIntroduceContainer.setVisibility(View.GONE);
                    } else {
                        mIntroduceContainer.setVisibility(View.VISIBLE);
                    }

                    // Redraws the navigator and then selects the clicked index by hand. Without
                    // this, the indicator would stay on the previous tab.
                    mMagicIndicator.getNavigator().notifyDataSetChanged();
                    mMagicIndicator.onPageSelected(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // The line matches the title text width, is 4 dp tall, and has a corner radius of 2.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setLineHeight(CommonUtils.dip2px(context, 4));
            indicator.setRoundRadius(2);
            indicator.setColors(mThemeColor);
            return indicator;
        }
    }

    @Override
    protected void onDestroy() {
        // The dismiss event is sent with the same UUID as showDetail before pending requests are
        // disposed.
        Track.disDetail(mThemeId, mUUID);
        mDisposables.clear();
        super.onDestroy();
    }
}
