/*
 * Builds the main news screen: a tab strip over a ViewPager with one page per news category.
 * Arguments and a stored base config are read when the view is created. onActivityCreated then
 * fetches the app config, copies its start index, fixed count, highlight and tab-line settings
 * into fields, adds the header view and loads categories. Categories are filtered by show flag and
 * by which optional module classes can be loaded, saved through ChannelUtils, and read back from
 * that cache before the pager is built. Channel edits, header tinting and page changes rebuild or
 * restyle the pager, and every subscription and listener is released in onDestroyView.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TMNewsMainFragment extends TMFragment implements TMNewsMainCallback {

    /**
     * Request code for the channel manage screen opened in onClick; onActivityResult only handles
     * results that carry this code.
     */
    private final static int REQUEST_CHANNEL = 1;

    /**
     * Collects every Rx subscription started here so onDestroyView can clear them, stopping late
     * callbacks from touching views that are gone.
     */
    private final Disposables disposables = new Disposables();

    // 初始页下标，由配置项 {@code defaultIndex} 得出
    private int mStartIndex;

    // 固定频道个数
    private int mFixCount = 0;

    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    private FrameLayout mFrameHead;

    /**
     * Tab-title adapter, replaced on every pager rebuild; refreshTitle edits its categoryList in
     * place.
     */
    private PagerNavigator pagerNavigator;
    /**
     * Kept so a rebuild can remove the previous listener before adding a new one; without this
     * each rebuild would stack another listener on the same ViewPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Created in onActivityCreated before the app config request, because the config callback, the
     * login listener and uploadMenu all call into it.
     */
    private TMMainHeadView headView;

    /**
     * Plate id read from the "plate_id" argument, defaulting to 0; it stays null when there are no
     * arguments. It keys the category request, the channel cache and the manage screen.
     */
    private Integer buildType;

    /**
     * Set only from a boolean "hide_title" in the androidParam JSON; onViewCreated hides the title
     * container when it is true.
     */
    private boolean mHideTitle;
    /**
     * Title font from the "TitleFont.ttc" asset; it stays null if loading fails, and the tab
     * titles then keep the default typeface.
     */
    private Typeface mTypeface;

    /**
     * Shade under the header: hidden while a page's custom header color is applied and shown again
     * when the header goes back to white.
     */
    private View imvShade;

    private FrameLayout frameHeadMagic, titleContainer;

    /**
     * Activity window, fetched lazily by changeHeadColor and used to switch the status bar to dark
     * icons.
     */
    private Window window;

    /**
     * Theme color from ServerConfig, used for the selected tab text color and for the tab
     * underline.
     */
    private int themeColor;

    /**
     * 写入配置的 header 数据
     */
    private Map<String, Object> header = new HashMap<>();

    /**
     * 版块是否高亮显示
     */
    private boolean isHighLight = false;

    /**
     * Reacts to login state changes. A login refreshes the tracking user and reloads the header
     * menu and badge; a logout only updates the badge.
     */
    private TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {

        @Override
        public void onLogin() {
            // 登录刷新埋点信息
            Track.setUser(getContext());
            // 刷新header
            if (headView != null) {
                headView.loadMenu();
                headView.updatePoint();
            }
        }

        @Override
        public void onLogout() {
            headView.updatePoint();
        }

    };

    /**
     * Copied from the app config; when false, getIndicator returns null and no underline is drawn
     * under the current tab.
     */
    private boolean showCurTabLine;

    /**
     * True when the base config's isQingHai string parses to 1. It selects the alternate title
     * view (14dip text with a larger first character) and the right-angle indicator.
     */
    private boolean isQingHai = false;

    /**
     * Maps a page index to the plate id that claimed it in changeHeadColor. Selecting a page that
     * has no entry restores the default white header.
     */
    private Map<Integer, Integer> haveColors = new HashMap<>();
    /**
     * True once changeHeadColor has tinted the header; reset when the default header is restored
     * on page select.
     */
    private boolean isChangeHeadColor = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Hides the host activity's own title bar when the host supports it, so this fragment's
        // title container is the only one shown.
        if (getActivity() instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }
        magicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.news_view_pager);
        mFrameHead = view.findViewById(R.id.frame_title_head);
        ImageView manage = view.findViewById(R.id.manage);
        // The manage button is always shown and goes through onClick, which opens the channel
        // manage screen.
        manage.setVisibility(View.VISIBLE);
        manage.setOnClickListener(this);

        frameHeadMagic = view.findViewById(R.id.frame_head_magic);

        titleContainer = view.findViewById(R.id.title_container);

        imvShade = view.findViewById(R.id.imv_shade);

        // Must run before the visibility check below, because it is what sets mHideTitle from the
        // arguments.
        getAndroidParam(); // 获取传递参数
        themeColor = ServerConfig.getThemeColor(view.getContext());
        CommonUtils.initTitleBar(getActivity(), titleContainer);

        // 读取基础配置
        String str = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        Gson gson = new Gson();
        // The parsed base config is only read inside the try below, so a missing or malformed
        // config ends up in the catch and leaves the defaults in place.
        BottomConfig mBean = gson.fromJson(str, BottomConfig.class);

        if (mHideTitle) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }

        // Line spacing is overridden only for values of at least 1.0, so 0.8 keeps the current
        // spacing. A non-numeric isQingHai throws and leaves isQingHai false.
        try {
            if (mBean.textLineSpace >= 1.0f) {
                ServerConfig.textViewLineSpance = mBean.textLineSpace;
            }
            isQingHai = Integer.parseInt(mBean.isQingHai) == 1;
        } catch (Exception e) {

        }
    }

    /**
     * 获取传递过来的参数
     */
    private void getAndroidParam() {
        // With no arguments, buildType stays null and mHideTitle stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            //模块plateid
            buildType = bundle.getInt("plate_id", 0);
            //hide_title 是否隐藏顶部标题栏
            String param = bundle.getString("androidParam");
            if (!TextUtils.isEmpty(param)) {
                Gson gson = new Gson();
                JsonObject parentJson = gson.fromJson(param, JsonObject.class);
                // hide_title must be a JSON boolean: {"hide_title":true} hides the title, while
                // {"hide_title":"true"} is ignored.
                if (parentJson.has("hide_title") && parentJson.get("hide_title").isJsonPrimitive()
                        && parentJson.get("hide_title").getAsJsonPrimitive().isBoolean()) {
                    mHideTitle = parentJson.get("hide_title").getAsBoolean();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext() != null) {
            try {
                // A missing or unreadable font asset is swallowed here and mTypeface stays null.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
            }
        }
        NewsUtils.initModule(getContext());
        // The header map carries the base domain; the config callback attaches it to the app
        // config before saving it through AppConfiger.
        header.put("domain", TMServerConfig.BASE_URL);
        // 登录状态变更
        TMLoginManager.registerLoginChangeListener(mOnLoginListener);

        headView = new TMMainHeadView(this);

        // Registers both String subscribers below, so every String posted on the default bus
        // reaches both; each filters by value. The registration is undone in onDestroyView.
        EventBus.getDefault().register(this);

        // The map step runs off the main thread, before observeOn, and fills the config fields
        // before the main-thread callback builds the header and calls loadData. Both the success
        // and error paths call loadData, so categories load even without a config, using the
        // defaults mStartIndex 0 and mFixCount 0.
        Disposable appConfigDisposable = com.pelnelix.ventures.devkit.ServerConfig.getAppConfig()
                .map(appConfig -> {
                    if (appConfig != null && appConfig.config != null) {
                        appConfig.config.header = header;
                        AppConfiger.getInstance().saveConfig(getContext(), appConfig.config);
                        if (!TextUtils.isEmpty(appConfig.config.saasDomain)) {
                            // 覆盖SaasV2域名 SAAS_V2
                            TmOkClient.SAAS_V2 = appConfig.config.saasDomain;
                        }
                        // defaultIndex 从 1 开始，这里转换为下标
                        mStartIndex = appConfig.config.defaultIndex - 1;
                        // mStartIndex can be out of range at this point (defaultIndex 0 gives -1);
                        // initIndicatorAndPager clamps it later. fixedCount is what getChannelWarp
                        // later receives as the fixed channel count.
                        mFixCount = appConfig.config.fixedCount;
                        // Stores the config's default channel count in ChannelUtils for the rest
                        // of the channel code to use.
                        ChannelUtils.setDefaultNum(appConfig.config.defaultCount);
                        isHighLight = appConfig.config.plateHighlight;

                        showCurTabLine = appConfig.config.showCurTabLine;
                    } else {
                        Logger.e("app config error");
                    }
                    return appConfig;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> {
                    // The header view is only added when a config arrived, but loadData runs
                    // either way.
                    if (appConfig != null && appConfig.config != null)
                        headView.addHeadView(appConfig.config, mFrameHead);
                    loadData();
                }, throwable -> {
                    throwable.printStackTrace();
                    // Error path: the pager is still built from categories, just without header or
                    // config values.
                    loadData();
                });
        disposables.add(appConfigDisposable);
    }

    private void loadData() {
        // A user id of 0 means no logged-in user, so it is sent as null instead of 0.
        Integer userId = ServerConfig.getUserId(getActivity());
        if (userId == 0)
            userId = null;
        // preHandleCategory runs before observeOn, so filtering, the class probes and the cache
        // write stay off the main thread; only building the pager runs on the main thread.
        Disposable d = Api.getInstance().service.getCategory(userId, buildType)
                .subscribeOn(Schedulers.io())
                .map(this::preHandleCategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initIndicatorAndPager, throwable -> {
                    throwable.printStackTrace();
                    // On failure only a toast is shown and the pager is not built or changed.
                    ToastUtils.showToast(getActivity(), "获取分类失败，请检查网络");
                });
        disposables.add(d);
    }

    /**
     * 处理 categoryList，根据 {@code typeName} 进行过滤
     */
    private List<PCategory.Category> preHandleCategory(PCategory category) {
        // When categoryList is null, filtering is skipped and the null list is still passed to
        // saveAllChannel.
        if (category.categoryList != null) {
            // 是否有直播相关功能模块
            boolean haveLiveModule = false;
            // Each probe sets its flag only if every listed class loads; the first missing class
            // jumps to the catch and leaves the flag false.
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.LiveListFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.video.ui.WaterFallRectangleFragment");
                haveLiveModule = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有矩阵号功能模块
            boolean haveMatrix = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MatrixFragment");
                haveMatrix = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有矩阵短视频模块
            boolean haveShortVideo = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ShortVideoListFragment");
                haveShortVideo = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有原创电视台/电台模块
            boolean haveTvRadio = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.tvlive2.ui.TvShowDetailsFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.tvlive2.ui.RadioDetailsNewFragment");
                haveTvRadio = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有区域/行业
            boolean haveAreaOrClass = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MediaChannelManagerFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ClassChannelManagerFragment");
                haveAreaOrClass = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有政务模块
            boolean havePolitics = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.MainFragmentQingHai");
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.MainFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.SubmitAskPoliticsFragment");
                havePolitics = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有问政模块
            boolean haveQuestion = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.example.pengpai.SubmitAskPoliticsFragment");
                haveQuestion = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有爆料模块
            boolean haveBurst = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("org.quavetor.app.ui.DiscloseNoTopFragment");
                haveBurst = true;
            } catch (ClassNotFoundException e) {
            }
            // 是否有矩阵地图模块
            boolean haveMatrixMap = false;
            try {
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.AreaMapFragment");
                Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.LocationMapFragment");
                haveMatrixMap = true;
            } catch (ClassNotFoundException e) {
            }
            // Removes entries through the iterator, because removing from the list during a
            // for-each loop would throw ConcurrentModificationException. The first matching branch
            // decides. For example, isShow 2 removes a plate whatever its type, and an isOther 1
            // plate of type "tv" is removed when the live module classes are absent.
            Iterator<PCategory.Category> categoryIterator = category.categoryList.iterator();
            while (categoryIterator.hasNext()) {
                PCategory.Category pc = categoryIterator.next();
                // 过滤 isShow==2 的版块
                if (pc.isShow == 2) {
                    categoryIterator.remove();
                } else if (isLiveFuc(pc) && !haveLiveModule) {
                    categoryIterator.remove();
                } else if (isMatrix(pc) && !haveMatrix) {
                    categoryIterator.remove();
                } else if (isShortVideo(pc) && !haveShortVideo) {
                    categoryIterator.remove();
                } else if (isTvRadio(pc) && !haveTvRadio) {
                    categoryIterator.remove();
                } else if (isMatrixAreaOrClass(pc) && !haveAreaOrClass) {
                    categoryIterator.remove();
                } else if (isPolitics(pc) && !havePolitics) {
                    categoryIterator.remove();
                } else if (isBurst(pc) && !haveBurst) {
                    categoryIterator.remove();
                } else if (isQuestion(pc) && !haveQuestion) {
                    categoryIterator.remove();
                } else if (isMatrixMap(pc) && !haveMatrixMap) {
                    categoryIterator.remove();
                }
            }
        }
        // The filtered list is saved for this plate id, but the list returned comes from the
        // channel cache. The pager therefore shows what ChannelUtils holds for buildType and
        // mFixCount, not the raw filtered list.
        ChannelUtils.saveAllChannel(getActivity(), buildType, category.categoryList);
        return getCategoryFormCache();
    }

    /**
     * Each type check below requires isOther == 1 and an exact, case-sensitive typeName match, so
     * "Live" or an isOther of 0 never matches.
     */
    private boolean isLiveFuc(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("live".equals(typename)
                || "radio".equals(typename)
                || "tv".equals(typename)
                || "waterfall_yj".equals(typename)
                || "waterfall_zj".equals(typename)
                || "video".equals(typename));
    }

    private boolean isMatrix(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("matrixFollow".equals(typename)
                || "matrixRecommend".equals(typename));
    }

    private boolean isShortVideo(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && "matrixShortVideo".equals(typename);
    }
    private boolean isMatrixAreaOrClass(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("matrixAreaPlate".equals(typename)
                || "matrixClassPlate".equals(typename));
    }
    private boolean isMatrixMap(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("matrixMap".equals(typename)
                || "matrixMap2".equals(typename));
    }

    private boolean isTvRadio(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("originalTv".equals(typename)
                || "originalRadio".equals(typename));
    }

    private boolean isPolitics(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && ("newPolitics".equals(typename)
                || "politics".equals(typename)
                || "question".equals(typename));
    }

    private boolean isQuestion(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && "question".equals(typename);
    }

    private boolean isBurst(PCategory.Category category) {
        String typename = category.typeName;
        return category.isOther == 1
                && "burst".equals(typename);
    }

    @Override
    public void onPause() {
        // Posts the stop event before pausing; this fragment's own onTMViewPageSelected receives
        // it and releases playing videos.
        EventBus.getDefault().post("stop_tv_original");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onActivityCreated and clears pending subscriptions so no
        // callback reaches the destroyed view.
        TMLoginManager.unregisterLoginChangeListener(mOnLoginListener);
        disposables.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Receives every String event on the main thread; only the exact "uploadMenu" message reloads
     * the header menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadMenu(String message) {
        // 收到 uploadMenu 事件时重新加载菜单
        if (!TextUtils.isEmpty(message)) {
            if ("uploadMenu".equals(message)) {
                headView.loadMenu();
            }
        }
    }

    /**
     * Receives every String event; only "stop_tv_original" releases the players, and only while a
     * list item player is marked as playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTMViewPageSelected(String eventbus) {
        if ("stop_tv_original".equals(eventbus)) {
            if (ServerConfig.itemPlayerPlaying) {
                GSYVideoManager.releaseAllVideos();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Reports the click to the tracker before it is handled.
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.search) {//搜索
            startActivity(new Intent(getActivity(), TMNewsSearchActivity.class));
        } else if (id == R.id.manage) {//管理
            // The result comes back through onActivityResult with REQUEST_CHANNEL.
            TMNewsManage2Activity.start(this, buildType, REQUEST_CHANNEL);
        } else if (id == R.id.matrixa) {//我的矩阵号
            TMNewsNavigateActivity.navigate2Matrixa(getActivity());
        }
    }

    private void initIndicatorAndPager(@NonNull List<PCategory.Category> categoryList) {
        // Clamps the start page into range: with 5 categories, 7 becomes 0 here and -1 becomes 0
        // on the next line.
        mStartIndex = mStartIndex < categoryList.size() ? mStartIndex : 0;
        mStartIndex = Math.max(mStartIndex, 0);

        pagerNavigator = new PagerNavigator(categoryList);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(pagerNavigator);
        // On a rebuild the existing adapter gets the new list and the pager jumps to page 0, not
        // mStartIndex; onActivityResult then moves to the chosen page.
        if (mViewPager.getAdapter() instanceof TMNewsMainAdapter) {
            TMNewsMainAdapter adapter = (TMNewsMainAdapter) mViewPager.getAdapter();
            adapter.resetData(categoryList);
            magicIndicator.setNavigator(commonNavigator);
            mViewPager.setCurrentItem(0);
        } else {
            TMNewsMainAdapter adapter = new TMNewsMainAdapter(getContext(), getChildFragmentManager(), categoryList, "main");
            // Keeps up to 8 pages on each side of the current one alive, so swiping back does not
            // recreate their fragments.
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(adapter);
            magicIndicator.setNavigator(commonNavigator);

            mViewPager.setCurrentItem(mStartIndex);
            // The indicator is told about the start page directly, because the page listener that
            // would notify it is only added below.
            magicIndicator.onPageSelected(mStartIndex);
        }

        // The old listener is removed before a new one is added, so the indicator is never driven
        // twice for one scroll.
        if (pageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Releases any playing list video whenever another page is selected.
                if (ServerConfig.itemPlayerPlaying) {
                    GSYVideoManager.releaseAllVideos();
                }
                magicIndicator.onPageSelected(position);
                // A page that never claimed a header color in changeHeadColor restores the white
                // header, shows the shade and clears the tint flag.
                if (!haveColors.containsKey(position)) {
                    if (isChangeHeadColor) {
                        imvShade.setVisibility(View.VISIBLE);
                        frameHeadMagic.setBackgroundColor(Color.WHITE);
                        CommonUtils.initTitleBar(getActivity(), titleContainer);
                        isChangeHeadColor = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    private List<PCategory.Category> getCategoryFormCache() {
        // Reads this plate's channel set from the cache and stamps each category with its page
        // fragment name. The same category objects are modified and then returned in a new list.
        ChannelWarp wrap = ChannelUtils.getChannelWarp(getActivity(), buildType, mFixCount);
        List<PCategory.Category> categoryList = new ArrayList<>();
        for (PCategory.Category category : wrap.myChannel) {
            category.fragmentName = CategoryHelper.getFragmentName(category);
            categoryList.add(category);
        }
        return categoryList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or unrelated results. A click_position of -1 means no page was picked.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANNEL && data != null) {
            boolean isEdit = data.getBooleanExtra("is_edited", false);
            int position = data.getIntExtra("click_position", -1);
            if (isEdit) {
                // After an edit, the cache is reread off the main thread, the pager is rebuilt on
                // it, and then the picked page is shown.
                Disposable d = Observable.<List<PCategory.Category>>create(e -> e.onNext(getCategoryFormCache()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(categories -> {
                            initIndicatorAndPager(categories);
                            switchPage(position);
                        });
                disposables.add(d);
            } else {
                switchPage(position);
            }
        }
    }

    private void switchPage(int position) {
        // Negative positions, such as the -1 default, leave the current page unchanged; otherwise
        // the page switches without animation.
        if (position >= 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Supplies a title view and an optional underline for each category; its list is the same one
     * the pager adapter was given.
     */
    class PagerNavigator extends CommonNavigatorAdapter {
        private List<PCategory.Category> categoryList;

        PagerNavigator(List<PCategory.Category> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView;
            // isQingHai takes precedence over isHighLight; the highlight title view keeps its own
            // text size because none is set here.
            if (isQingHai) {
                colorTransitionPagerTitleView = new QinghaiPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else if (isHighLight) {
                colorTransitionPagerTitleView = new ChangeSizeTitleView(context);
            } else {
                colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            if (mTypeface != null)
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            if (isQingHai) {
                //将菜单名称第一个字符相对大小调整
                String name = categoryList.get(index).plateName;
                // Enlarges only the first character to 18dip (the true argument marks dip units),
                // while the rest keeps the 14dip size.
                SpannableString spannableString = new SpannableString(name);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
                spannableString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorTransitionPagerTitleView.setText(spannableString);
            } else {
                colorTransitionPagerTitleView.setText(categoryList.get(index).plateName);
            }
            // Tapping a title selects that page with the default animation.
            colorTransitionPagerTitleView.setOnClickListener(view -> {
                mViewPager.setCurrentItem(index);
            });

            return colorTransitionPagerTitleView;
        }


        @Override
        public IPagerIndicator getIndicator(Context context) {
            IPagerIndicator indicator = null;
            // Returns null when showCurTabLine is off, so no underline is drawn.
            if (showCurTabLine) {
                if (isQingHai){
                    RightAngleIndicator linePagerIndicator = new RightAngleIndicator(context);
                    linePagerIndicator.setColors(themeColor);
                    indicator = linePagerIndicator;
                }else {
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws a fixed line of 20dp by 2dp with 4dp rounded corners,
                    // whatever the title width.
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

    @Override
    public void scrollItem(int position, boolean smoothScroll) {
        // Callback entry used to move the pager to a page.
        mViewPager.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void refreshTitle(String title) {
        // Renames every tab whose type is "regionalRecommend" to the given title, then redraws the
        // tab strip.
        for (PCategory.Category c : pagerNavigator.categoryList) {
            if ("regionalRecommend".equals(c.typeName)) {
                c.plateName = title;
            }
        }

        pagerNavigator.notifyDataSetChanged();
    }

    public void changeHeadColor(String headColor, String lastColor, float positionOffset, int plateId) {
        // Skips empty or very short color strings and calls after the fragment is detached from
        // its activity.
        if (TextUtils.isEmpty(headColor) || getActivity() == null || headColor.length() < 4) {
            return;
        }

        // The first page to report claims its index. A later page claims its index only if no page
        // holds this plateId yet. Example: {} then page 0 with plate 10 gives {0:10}; page 2 with
        // plate 10 adds nothing; page 2 with plate 12 gives {0:10, 2:12}.
        int currentIndex = mViewPager.getCurrentItem();
        if (haveColors.size() == 0) {
            haveColors.put(currentIndex, plateId);
        } else {
            if (haveColors.get(currentIndex) == null) {
                boolean isExist = false;
                for (Map.Entry<Integer, Integer> integerIntegerEntry : haveColors.entrySet()) {
                    if (integerIntegerEntry.getValue() == plateId) {
                        isExist = true;
                    }
                }

                if (!isExist) {
                    haveColors.put(currentIndex, plateId);
                }
            }

        }

        if (window == null) {
            window = getActivity().getWindow();
        }

        // Tints the header only when the current page is mapped to this plateId, so a color
        // reported for another page changes nothing.
        if (haveColors.containsKey(currentIndex) && haveColors.get(currentIndex) == plateId) {
            isChangeHeadColor = true;
            if (!TextUtils.isEmpty(lastColor) && !lastColor.equals("") && !TextUtils.equals(headColor, lastColor)) {
                // Blends the two colors by the scroll offset through UIUtils.getCurrentColor, so
                // the header fades between pages during a swipe.
                int currentColor = UIUtils.getCurrentColor(positionOffset, Color.parseColor(headColor), Color.parseColor(lastColor));
                frameHeadMagic.setBackgroundColor(currentColor);
                CommonUtils.changeTitleBar(getActivity(), titleContainer, currentColor);
                // A white target header switches the status bar to dark icons, keeping them
                // visible on the light background.
                if (!TextUtils.equals(lastColor, headColor) && ("#ffffff".equals(headColor) || "#FFFFFF".equals(headColor))) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                frameHeadMagic.setBackgroundColor(Color.parseColor(headColor));
                CommonUtils.changeTitleBar(getActivity(), titleContainer, Color.parseColor(headColor));

                if ("#ffffff".equals(headColor) || "#FFFFFF".equals(headColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            // The shade stays hidden while a custom color is shown; the page listener shows it
            // again when the default header comes back.
            imvShade.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back presses are handled by FragmentBackHelper for this fragment.
        return FragmentBackHelper.handleBackPress(this);
    }
}
