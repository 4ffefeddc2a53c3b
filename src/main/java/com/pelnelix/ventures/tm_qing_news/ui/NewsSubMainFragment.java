/*
 * Hosts a tabbed pager of news categories. A JSON category array from the arguments is parsed,
 * filtered, and bound to a ViewPager adapter and to a MagicIndicator tab strip. A category is
 * dropped when isShow is 2, or when it needs a live, matrix or short-video fragment class that
 * cannot be loaded at runtime. When four or fewer tabs remain, margins are computed to spread them
 * across the screen width. Page changes in its own pager, and in a parent ViewPager once one is
 * found, release all playing videos. As the TMNewsMainCallback, it lets child pages switch tabs
 * and rename the regional recommendation tab.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsMainAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.IndicatorMarginResp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_qing_news.widget.NewsTagTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class NewsSubMainFragment extends TMFragment implements TMNewsMainCallback {

    public static final String CATEGORY_LIST = "category_list";
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    private boolean openAverage;
    /**
     * Holds one margin entry per tab and is filled only by initIndicatorMargin; each
     * NewsTagTitleView receives the whole list together with its own index.
     */
    private List<IndicatorMarginResp> marginRespList = new ArrayList<>();
    private PagerNavigator pagerNavigator;
    private int themeColor;
    private Typeface mTypeface;

    /**
     * Set once the parent-pager listener is attached, so that onResume attaches it only one time.
     */
    private boolean mHasAdd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_sub_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.news_view_pager);

        themeColor = ServerConfig.getThemeColor(view.getContext());

        Bundle arguments = getArguments();
        if (arguments != null) {
            String json = arguments.getString(CATEGORY_LIST);
            // Without arguments nothing is parsed, and the pager is left without an adapter.
            loadCategory(json);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 字体
        if (getContext() != null) {
            try {
                // If the asset font cannot be loaded, the exception is swallowed and mTypeface
                // stays null.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    private void loadCategory(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                PCategory.Category[] c_array = gson.fromJson(json, PCategory.Category[].class);
                // Copied into an ArrayList because Arrays.asList is fixed-size, and the loop below
                // removes entries.
                List<PCategory.Category> categoryList = new ArrayList<>(Arrays.asList(c_array));
                if (!categoryList.isEmpty()) {
                    boolean haveLiveModule;
                    try {
                        // Each optional module is detected by trying to load one of its fragment
                        // classes; a ClassNotFoundException marks it absent, and its tabs are
                        // removed below.
                        Thread.currentThread().getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.LiveListFragment");
                        haveLiveModule = true;
                    } catch (ClassNotFoundException e) {
                        haveLiveModule = false;
                    }
                    boolean haveMatrix;
                    try {
                        Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MatrixFragment");
                        haveMatrix = true;
                    } catch (ClassNotFoundException e) {
                        haveMatrix = false;
                    }
                    boolean haveShortVideo;
                    try {
                        Thread.currentThread().getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ShortVideoListFragment");
                        haveShortVideo = true;
                    } catch (ClassNotFoundException e) {
                        haveShortVideo = false;
                    }
                    // Removing through the iterator lets the list be filtered while it is walked;
                    // each kept category gets its fragmentName from CategoryHelper.
                    Iterator<PCategory.Category> iterator = categoryList.iterator();
                    while (iterator.hasNext()) {
                        PCategory.Category pc = iterator.next();
                        if (pc.isShow == 2) {
                            iterator.remove();
                        } else if (NewsUtils.isLiveFuc(pc) && !haveLiveModule) {
                            iterator.remove();
                        } else if (NewsUtils.isMatrix(pc) && !haveMatrix) {
                            iterator.remove();
                        } else if (NewsUtils.isShortVideo(pc) && !haveShortVideo) {
                            iterator.remove();
                        } else {
                            pc.fragmentName = CategoryHelper.getFragmentName(pc);
                        }
                    }
                    // Counted after filtering, so six categories with two hidden still take the
                    // evenly spaced path.
                    if (categoryList.size() <= 4) {// 平均平分
                        openAverage = true;
                        initIndicatorMargin(categoryList);
                    } else {
                        initIndicatorAndPager(categoryList);
                    }
                }
            } catch (Exception ex) {
                // Any parse or filtering failure is only logged, and the indicator and pager stay
                // unset.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Posted on every pause, so that EventBus subscribers for String events receive this stop
        // signal whenever the fragment pauses.
        EventBus.getDefault().post("stop_tv_original");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 计算indicator item的间距
     */
    private void initIndicatorMargin(@NonNull List<PCategory.Category> categoryList) {
        int width = com.pelnelix.ventures.tm_qing_news.common.UIUtils.getWindowWidth(getContext());
        int textPading = com.pelnelix.ventures.tm_qing_news.common.UIUtils.dip2px(getContext(), 5);
        int totalWidth = 0;
        Paint paint = new Paint();
        paint.setTextSize(com.pelnelix.ventures.tm_qing_news.common.UIUtils.dip2px(getContext(), 18));
        // moreFour counts the characters beyond four across all titles; each extra character adds
        // 0.6 dp to the margins of every tab.
        int moreFour = 0;
        float multiple = 0.6f;
        for (PCategory.Category category : categoryList) {
            int textWidth = (int) paint.measureText(category.plateName);
            totalWidth += (textWidth + textPading);
            if (category.plateName.length() > 4) {
                moreFour += (category.plateName.length() - 4);
            }
        }

        // The width left after each title's text plus 5 dp padding; when the titles already fill
        // the screen no margins are added, and the title views get an empty list.
        int marginTotal = (width - totalWidth);
        if (marginTotal > 0) {
            // There is one more gap than there are tabs. Example: width 1080, totalWidth 600,
            // three tabs gives marginTotal 480 and margin 120; the first tab gets 120+add left and
            // 60+add right, the middle tab gets 60+add on each side, and the last gets 60+add left
            // and 120 right.
            int marginNum = (categoryList.size() + 1);
            for (int i = 0; i < categoryList.size(); i++) {
                IndicatorMarginResp resp = new IndicatorMarginResp();
                if (categoryList.size() == 1) {
                    resp.leftMargin = marginTotal / marginNum;
                    resp.rightMargin = marginTotal / marginNum;
                } else {
                    int margin = (marginTotal / marginNum);
                    int add = com.pelnelix.ventures.tm_qing_news.common.UIUtils.dip2px(getContext(), moreFour * multiple);
                    if (i == 0) {
                        resp.leftMargin = margin + add;
                        resp.rightMargin = (margin / 2) + add;
                    } else if (i == categoryList.size() - 1) {
                        resp.leftMargin = (margin / 2) + add;
                        resp.rightMargin = margin;
                    } else {
                        resp.leftMargin = (margin / 2) + add;
                        resp.rightMargin = (margin / 2) + add;
                    }
                }
                marginRespList.add(resp);
            }
        }
        initIndicatorAndPager(categoryList);
    }

    private void initIndicatorAndPager(@NonNull List<PCategory.Category> categoryList) {

        // The navigator and the pager adapter are given the same filtered list, so they see the
        // same Category objects.
        pagerNavigator = new PagerNavigator(categoryList);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(pagerNavigator);

        // On a reload the existing adapter is reset with the new list and the pager returns to
        // page 0; otherwise a new adapter is built on the child fragment manager.
        if (mViewPager.getAdapter() instanceof TMNewsMainAdapter) {
            TMNewsMainAdapter adapter = (TMNewsMainAdapter) mViewPager.getAdapter();
            adapter.resetData(categoryList);
            magicIndicator.setNavigator(commonNavigator);
            mViewPager.setCurrentItem(0);
        } else {
            TMNewsMainAdapter adapter = new TMNewsMainAdapter(getContext(), getChildFragmentManager(), categoryList);
            // Keeps up to eight pages on each side of the current one alive when switching tabs.
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(adapter);
            magicIndicator.setNavigator(commonNavigator);
        }

        // 指示器跟随页面滑动，切换页面时释放视频
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Any playing video is released before the indicator moves to the newly selected
                // tab.
                GSYVideoManager.releaseAllVideos();
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    class PagerNavigator extends CommonNavigatorAdapter {
        private final List<PCategory.Category> categoryList;

        PagerNavigator(List<PCategory.Category> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
            simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            simplePagerTitleView.setSelectedColor(Color.WHITE);
            simplePagerTitleView.setNormalColor(0xFF9B9B9B);
            // The text is read from the Category when the title view is built, so a name changed
            // by refreshTitle shows once the titles are built again.
            simplePagerTitleView.setText(categoryList.get(index).plateName);

            NewsTagTitleView titleView = new NewsTagTitleView(context,
                    marginRespList, index);
            titleView.setThemeColor(themeColor);
            titleView.setInnerTitleView(simplePagerTitleView);

            titleView.setOnClickListener(v -> {
                // The click is reported to the tracker before the pager switches to this tab.
                AutoTrackerAgent.onViewClick(v);
                mViewPager.setCurrentItem(index);
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No separate indicator view is supplied to the navigator.
            return null;
        }
    }

    /* TMNewsMainCallback实现 */
    @Override
    public void scrollItem(int position, boolean smoothScroll) {
        mViewPager.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void refreshTitle(String title) {
        // Renames every tab whose typeName is regionalRecommend, for example to the located city
        // name; pagerNavigator must already exist, so this depends on the categories having
        // loaded.
        for (PCategory.Category c : pagerNavigator.categoryList) {
            if ("regionalRecommend".equals(c.typeName)) {
                c.plateName = title;
            }
        }
        pagerNavigator.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPress() {
        return FragmentBackHelper.handleBackPress(this);
    }

    // 只给父ViewPager添加一次监听
    @Override
    public void onResume() {
        super.onResume();
        if (!mHasAdd)
            hookParentViewPager();
    }

    private void hookParentViewPager() {
        // Attaches only when this fragment's view sits directly in a ViewPager; otherwise mHasAdd
        // stays false and the check repeats on each resume.
        if (getView() != null && getView().getParent() instanceof ViewPager) {
            ViewPager newsViewPager = (ViewPager) getView().getParent();
            newsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Switching pages in the parent pager also releases any playing video.
                    GSYVideoManager.releaseAllVideos();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mHasAdd = true;
        }
    }
}
