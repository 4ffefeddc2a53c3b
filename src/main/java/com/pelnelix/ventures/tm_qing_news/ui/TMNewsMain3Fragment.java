/*
 * Builds a news home screen in which a tab strip (MagicIndicator) sits above a ViewPager of
 * category pages, and the two are kept in step. onActivityCreated fetches the app config on an io
 * thread and stores the start tab, the fixed-channel count and the tab style flags. It then calls
 * loadData on the main thread whether the config arrived or failed. loadData fetches categories,
 * preHandleCategory filters and caches them and rereads the user's channel list, and
 * initIndicatorAndPager binds that list to the pager adapter and a PagerNavigator. Every Rx
 * subscription goes into disposables, which onDestroyView clears.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsMainAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_qing_news.widget.ChangeSizeTitleView;
import com.pelnelix.ventures.tm_qing_news.widget.QinghaiPagerTitleView;
import com.pelnelix.ventures.tm_qing_news.widget.RightAngleIndicator;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements TMNewsMainCallback so that child pages can move the pager through scrollItem and
 * rename a tab through refreshTitle.
 */
public class TMNewsMain3Fragment extends TMFragment implements TMNewsMainCallback {
    /**
     * Request code passed to the channel manager screen; onActivityResult reacts only to results
     * that carry this code.
     */
    private static final int REQUEST_CHANNEL = 3;

    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    private PagerNavigator pagerNavigator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private FrameLayout mFrameHead;
    private FrameLayout manage;
    private FrameLayout frameHeadMagic;
    private FrameLayout titleContainer;

    /**
     * Collects the config, category and cache-reload subscriptions so that onDestroyView can
     * dispose them all at once.
     */
    private Disposables disposables = new Disposables();
    /**
     * Zero-based tab selected on the first binding. It is set from the config's defaultIndex minus
     * one and clamped into range in initIndicatorAndPager.
     */
    private int mStartIndex;
    /**
     * Number of fixed channels from the config. It is passed to ChannelUtils when reading the
     * cached channels, and it hides the manage button once it reaches the tab count.
     */
    private int mFixCount = 0;
    private Typeface mTypeface;
    /**
     * Given to the saved app config as its header map; it carries only the base domain.
     */
    private Map<String, Object> header = new HashMap<>();

    private int themeColor;

    /**
     * Set from config plateHighlight; when isQingHai is false, it selects ChangeSizeTitleView for
     * the tabs.
     */
    private boolean isHighLight = false;
    /**
     * Set from the config; when false, getIndicator returns null and no underline is drawn.
     */
    private boolean showCurTabLine;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView; on login it refreshes the
     * tracking user.
     */
    private TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            Track.setUser(getContext());
        }

        @Override
        public void onLogout() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_main3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Hides the host activity's title bar when the host supports it, because this fragment
        // supplies its own header.
        if (getActivity() instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }

        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.news_view_pager);
        mFrameHead = (FrameLayout) view.findViewById(R.id.frame_title_head);
        manage = (FrameLayout) view.findViewById(R.id.frame_manager);
        // A click on the manage frame reaches onClick, which opens the channel manager for a
        // result.
        manage.setOnClickListener(this);
        frameHeadMagic = (FrameLayout) view.findViewById(R.id.frame_head_magic);
        titleContainer = (FrameLayout) view.findViewById(R.id.title_container);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there is no argument bundle, buildType keeps its field default of 2; getInt also
            // falls back to 2 when plate_id is absent.
            buildType = bundle.getInt("plate_id", 2);
        }

        themeColor = ServerConfig.getThemeColor(view.getContext());

        titleContainer.setVisibility(View.GONE);

        // If the stored JSON is missing or isQingHai is not an integer, the exception is caught
        // and both settings keep their defaults. Line spacing below 1.0 is ignored: for example
        // 0.8 leaves the default, while 1.2 is applied. An isQingHai of "1" gives true and "0"
        // gives false.
        String config = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        BottomConfig bottomConfig = new Gson().fromJson(config, BottomConfig.class);
        try {
            if (bottomConfig.textLineSpace >= 1.0f) {
                ServerConfig.textViewLineSpance = bottomConfig.textLineSpace;
            }
            isQingHai = Integer.parseInt(bottomConfig.isQingHai) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            try {
                // If the font asset cannot be loaded, mTypeface stays null and the tab titles keep
                // the default typeface.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        NewsUtils.initModule(getContext());
        // The domain entry put here reaches the saved config through the shared header map in the
        // map step below.
        header.put("domain", TMServerConfig.BASE_URL);
        TMLoginManager.registerLoginChangeListener(mOnLoginListener);

        // The map step runs on the io thread, so the fields are set before observeOn delivers to
        // the main thread. loadData runs on success and on error, so the tabs still load without a
        // config, using mStartIndex 0 and mFixCount 0.
        Disposable config = com.pelnelix.ventures.devkit.ServerConfig.getAppConfig().subscribeOn(Schedulers.io())
                .map(appConfigTResult -> {
                    if (appConfigTResult == null || appConfigTResult.config == null) {
                        Logger.e("app config error");
                    } else {
                        appConfigTResult.config.header = header;
                        AppConfiger.getInstance().saveConfig(getContext(), appConfigTResult.config);
                        if (!TextUtils.isEmpty(appConfigTResult.config.saasDomain)) {
                            // A non-empty saasDomain from the config replaces the client's SAAS_V2
                            // value.
                            TmOkClient.SAAS_V2 = appConfigTResult.config.saasDomain;
                        }
                        // defaultIndex is one-based: 3 becomes index 2, and 0 becomes -1, which
                        // initIndicatorAndPager later clamps to 0.
                        mStartIndex = appConfigTResult.config.defaultIndex - 1;
                        mFixCount = appConfigTResult.config.fixedCount;
                        isHighLight = appConfigTResult.config.plateHighlight;
                        showCurTabLine = appConfigTResult.config.showCurTabLine;

                    }
                    return appConfigTResult;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    loadData();
                }, throwable -> {
                    throwable.printStackTrace();
                    loadData();
                });
        disposables.add(config);
    }

    private void loadData() {
        // A user id of 0 means no logged-in user, so null is sent instead of 0.
        Integer userId = ServerConfig.getUserId(getActivity());
        if (userId == 0) {
            userId = null;
        }

        // preHandleCategory runs on the io thread, so the class probing, channel saving and cache
        // read all happen off the main thread; only the binding runs on the main thread.
        Disposable category = Api.getInstance().service
                .getCategory(userId, buildType)
                .subscribeOn(Schedulers.io())
                .map(this::preHandleCategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initIndicatorAndPager, throwable -> {
                    throwable.printStackTrace();
                    // On a fetch or filtering failure the tabs are left untouched and only a toast
                    // is shown.
                    ToastUtils.showToast(getActivity(), "获取分类失败，请检查网络");
                });

        disposables.add(category);
    }

    /**
     * Drops categories whose isShow is 2, and those whose feature classes cannot be loaded in this
     * build. It saves the filtered list and then returns the user's channel list read back from
     * the cache, not the filtered list itself. When categoryList is null, filtering is skipped and
     * null is passed to saveAllChannel.
     */
    private List<PCategory.Category> preHandleCategory(PCategory pCategory) {
        if (pCategory.categoryList != null) {

            //屏蔽直播模块
            boolean live = false;

            //屏蔽多端稿件
            boolean matrix = false;

            //屏蔽短视频
            boolean isShortVideo = false;

            //屏蔽电视台、广播电台
            boolean isTvRadio = false;

            //屏蔽媒体地区、行业
            boolean isMatrixAreaOrClass = false;

            //屏蔽问政页面
            boolean isPoliticsPage = false;

            //屏蔽爆料页面
            boolean burst = false;

            //屏蔽矩阵媒体地图
            boolean matrixMap = false;

            // Each probe sets its flag only if every class in its group loads; one missing class
            // leaves the flag false and turns off the whole group of category types.
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.LiveListFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.WaterFallRectangleFragment");
                live = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MatrixFragment");
                matrix = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ShortVideoListFragment");
                isShortVideo = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.tvlive2.ui.TvShowDetailsFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.tvlive2.ui.RadioDetailsNewFragment");
                isTvRadio = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MediaChannelManagerFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ClassChannelManagerFragment");
                isMatrixAreaOrClass = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.MainFragmentQingHai");
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.MainFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.SubmitAskPoliticsFragment");
                isPoliticsPage = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("org.quavetor.app.ui.DiscloseNoTopFragment");
                burst = true;
            } catch (ClassNotFoundException e) {

            }

            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.AreaMapFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.LocationMapFragment");
                matrixMap = true;
            } catch (ClassNotFoundException e) {

            }

            // Removal goes through the iterator so that the list can shrink while being traversed.
            // The continue after each removal stops a second remove call on the same element,
            // which Iterator forbids.
            Iterator<PCategory.Category> iterator = pCategory.categoryList.iterator();
            while (iterator.hasNext()) {
                PCategory.Category pc = iterator.next();
                if (pc.isShow == 2) {
                    iterator.remove();
                } else {
                    if (isLiveFuc(pc) && !live) {
                        iterator.remove();
                        continue;
                    }

                    if (isMatrix(pc) && !matrix) {
                        iterator.remove();
                        continue;
                    }

                    if (isShortVideo(pc) && !isShortVideo) {
                        iterator.remove();
                        continue;
                    }

                    if (isTvRadio(pc) && !isTvRadio) {
                        iterator.remove();
                        continue;
                    }

                    if (isMatrixAreaOrClass(pc) && !isMatrixAreaOrClass) {
                        iterator.remove();
                        continue;
                    }

                    if (isPolitics(pc) && !isPoliticsPage) {
                        iterator.remove();
                        continue;
                    }

                    if (isBurst(pc) && !burst) {
                        iterator.remove();
                        continue;
                    }

                    // The final check needs no continue because nothing follows it in the loop.
                    if (isMatrixMap(pc) && !matrixMap) {
                        iterator.remove();
                    }
                }
            }
        }
        // The filtered server list is stored per buildType before the per-user channel view is
        // rebuilt from that store.
        ChannelUtils.saveAllChannel(getActivity(), buildType, pCategory.categoryList);
        return getCategoryFormCache();
    }

    /**
     * Each type predicate matches only when isOther is 1. For example, a category with typeName
     * "live" and isOther 0 is kept even when the live classes are absent.
     */
    private boolean isLiveFuc(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("live".equals(type) || "radio".equals(type) || "tv".equals(type));
    }

    private boolean isMatrix(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("matrixFollow".equals(type) || "matrixRecommend".equals(type));
    }

    private boolean isShortVideo(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && "matrixShortVideo".equals(type);
    }

    private boolean isMatrixAreaOrClass(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("matrixAreaPlate".equals(type) || "matrixClassPlate".equals(type));
    }

    private boolean isMatrixMap(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("matrixMap".equals(type) || "matrixMap2".equals(type));
    }

    private boolean isTvRadio(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("originalTv".equals(type) || "originalRadio".equals(type));
    }

    private boolean isPolitics(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && ("newPolitics".equals(type) || "politics".equals(type) || "question".equals(type));
    }

    private boolean isBurst(PCategory.Category pc) {
        String type = pc.typeName;
        return pc.isOther == 1
                && "burst".equals(type);
    }

    @Override
    public void onPause() {
        // Posts this event string to EventBus subscribers every time the fragment pauses.
        EventBus.getDefault().post("stop_tv_original");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the login listener and disposes pending requests before the view goes away,
        // so no late result binds to views that no longer exist.
        TMLoginManager.unregisterLoginChangeListener(mOnLoginListener);
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

        // Dispatches on the clicked view's id; ids other than these three do nothing beyond the
        // tracking call.
        int id = v.getId();
        if (id == R.id.search) {
            startActivity(new Intent(getActivity(), TMNewsSearchActivity.class));
        } else if (id == R.id.frame_manager) {
            // Passes buildType and REQUEST_CHANNEL so the manager edits this plate's channels and
            // its result comes back to onActivityResult.
            TMNewsManage2Activity.start(this, buildType, REQUEST_CHANNEL);
        } else if (id == R.id.matrixa) {
            TMNewsNavigateActivity.navigate2Matrixa(getActivity());
        }
    }

    private void initIndicatorAndPager(@NonNull List<PCategory.Category> pCategoryList) {


        // For example, with 5 fixed channels the button is hidden for 5 tabs and shown for 6,
        // because only the tabs beyond the fixed ones can be managed.
        if (mFixCount >= pCategoryList.size()) {
            manage.setVisibility(View.GONE);
        } else {
            manage.setVisibility(View.VISIBLE);
        }

        // Clamps the start index into range: 10 with 4 tabs becomes 0, and -1 becomes 0.
        mStartIndex = mStartIndex < pCategoryList.size() ? mStartIndex : 0;
        mStartIndex = Math.max(mStartIndex, 0);

        // A new navigator is built on every binding, so refreshTitle always works on the list most
        // recently shown.
        pagerNavigator = new PagerNavigator(pCategoryList);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(pagerNavigator);
        // On a rebind the existing adapter is reset and the pager jumps to tab 0. Only the first
        // binding creates the adapter, keeps up to 8 offscreen pages and opens mStartIndex.
        if (mViewPager.getAdapter() instanceof TMNewsMainAdapter) {
            TMNewsMainAdapter adapter = (TMNewsMainAdapter) mViewPager.getAdapter();
            adapter.resetData(pCategoryList);

            magicIndicator.setNavigator(commonNavigator);
            mViewPager.setCurrentItem(0);

        } else {
            TMNewsMainAdapter adapter = new TMNewsMainAdapter(getContext(), getChildFragmentManager(), pCategoryList);
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(adapter);
            magicIndicator.setNavigator(commonNavigator);
            mViewPager.setCurrentItem(mStartIndex);
        }

        // The previous listener is removed so that repeated bindings do not forward each scroll
        // event to the indicator more than once.
        if (pageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Forwards the pager's scroll state to the tab strip; this is how the indicator follows
        // both swipes and programmatic page changes.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Switching page releases all GSY videos while an item player is flagged as
                // playing, so no video keeps playing on a page that is off screen.
                if (ServerConfig.itemPlayerPlaying) {
                    GSYVideoManager.releaseAllVideos();
                }

                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Reads the saved channel set for this buildType and fixed count, assigns each channel the
     * fragment name that CategoryHelper derives, and returns the channels in a new list.
     */
    private List<PCategory.Category> getCategoryFormCache() {
        ChannelWarp channelWarp = ChannelUtils.getChannelWarp(getActivity(), buildType, mFixCount);
        List<PCategory.Category> pCategories = new ArrayList<>();
        for (PCategory.Category category : channelWarp.myChannel) {
            category.fragmentName = CategoryHelper.getFragmentName(category);
            pCategories.add(category);
        }
        return pCategories;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with this fragment's request code is handled; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANNEL) {
            if (data != null) {
                boolean edited = data.getBooleanExtra("is_edited", false);
                // The default of -1 means no tab was clicked, and switchPage then leaves the
                // current page alone.
                int clickPosition = data.getIntExtra("click_position", -1);

                // After an edit the channels are reread from the cache off the main thread and
                // rebound, and only then is the clicked tab selected. Without an edit the current
                // tabs stay and the pager only switches.
                if (edited) {
                    Disposable disposable = Observable.create(emitter -> emitter.onNext(getCategoryFormCache()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(categories -> {
                                initIndicatorAndPager((List<PCategory.Category>) categories);
                                switchPage(clickPosition);
                            });
                    disposables.add(disposable);
                } else {
                    switchPage(clickPosition);
                }


            }
        }
    }

    /**
     * A negative position is ignored; otherwise the pager jumps to it without animation.
     */
    private void switchPage(int position) {
        if (position >= 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void scrollItem(int position, boolean smoothScroll) {
        // Lets child pages move the pager, with or without animation.
        mViewPager.setCurrentItem(position, smoothScroll);
    }

    /**
     * Renames every regionalRecommend tab to the given tag and redraws the strip. pagerNavigator
     * is set only by initIndicatorAndPager, so the tabs need to be bound before this is called.
     */
    @Override
    public void refreshTitle(String tag) {
        for (PCategory.Category category : pagerNavigator.categoryList) {
            if ("regionalRecommend".equals(category.typeName)) {
                category.plateName = tag;
            }
        }
        pagerNavigator.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPress() {
        // Back handling is delegated to FragmentBackHelper; its boolean result is returned to the
        // caller as is.
        return FragmentBackHelper.handleBackPress(this);
    }

    /**
     * isQingHai is set from the base config in onViewCreated and selects the tab title and
     * indicator styles in PagerNavigator.
     */
    private boolean isQingHai = false;
    /**
     * Plate id used for fetching, caching and managing channels; it is taken from the plate_id
     * argument.
     */
    private Integer buildType = 2;

    /**
     * Builds the tab titles and underline for the indicator from the same category list that the
     * pager adapter shows, reading the style flags on the fragment.
     */
    class PagerNavigator extends CommonNavigatorAdapter {

        private List<PCategory.Category> categoryList;

        PagerNavigator(List<PCategory.Category> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list yields zero tabs instead of failing.
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView;

            // isQingHai takes priority over isHighLight. The QingHai title uses 14sp, the plain
            // title uses 16sp, and ChangeSizeTitleView keeps its own size.
            if (isQingHai) {
                colorTransitionPagerTitleView = new QinghaiPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (isHighLight) {
                colorTransitionPagerTitleView = new ChangeSizeTitleView(context);
            } else {
                colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            // Unselected titles are dark grey and the selected title uses the theme color;
            // ColorTransitionPagerTitleView blends between the two while scrolling.
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setSelectedColor(themeColor);

            if (mTypeface != null) {
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            }

            if (isQingHai) {
                // The QingHai style enlarges the first character to 18dp, since the span's size
                // flag is set to dip. The span covers index 0 to 1, so plateName must hold at
                // least one character.
                SpannableString spannableString = new SpannableString(categoryList.get(index).plateName);
                spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorTransitionPagerTitleView.setText(spannableString);
            } else {
                colorTransitionPagerTitleView.setText(categoryList.get(index).plateName);
            }

            // index is captured as final, so each tab switches the pager to its own position when
            // clicked.
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    mViewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Stays null when showCurTabLine is false, and in that case the strip draws no
            // underline.
            IPagerIndicator indicator = null;
            if (showCurTabLine) {
                if (isQingHai) {
                    indicator = new RightAngleIndicator(context);
                    ((RightAngleIndicator) indicator).setColors(themeColor);
                } else {
                    // In exact mode the line has a fixed width of 20dp instead of matching the
                    // title's width; it is 2dp high with corners rounded at 4dp.
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    linePagerIndicator.setLineWidth(CommonUtils.dip2px(context, 20));
                    linePagerIndicator.setLineHeight(CommonUtils.dip2px(context, 2));
                    linePagerIndicator.setRoundRadius(CommonUtils.dip2px(context, 4));
                    linePagerIndicator.setColors(themeColor);
                    indicator = linePagerIndicator;
                }
            }
            return indicator;
        }
    }
}
