/*
 * Shows all news tags as a horizontal tab strip over a ViewPager with one page per tag. start
 * passes a tag name. onCreate finds the views, and then loadTag fetches the tag list off the main
 * thread. initIndicatorAndPager builds the tabs through PagerNavigator and the pages through
 * TagPageAdapter from the same list, links them with ViewPagerHelper, and opens on the tag whose
 * showName matches. The inner navigator reads themeColor, mTypeface and mViewPager from the
 * activity, so initViews must set them before the list arrives.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TagPageAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.FontUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTag;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 标签列表
 */
public class TagListActivity extends TMActivity {

    private ViewPager mViewPager;

    private MagicIndicator magicIndicator;

    /**
     * Font for the tab titles; it may be null, and then the titles keep their default font.
     */
    private Typeface mTypeface;

    /**
     * Read once in initViews and used as the selected tab text color.
     */
    private int themeColor;

    private Disposables disposables = new Disposables();

    /**
     * Opens the screen with the tag whose showName equals tagName selected; a null or unmatched
     * name opens the first tag.
     */
    public static void start(Context context, String tagName) {
        Intent starter = new Intent(context, TagListActivity.class);
        starter.putExtra("tag_name", tagName);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_tag_list);
        String tagName = null;
        if (getIntent() != null) {
            tagName = getIntent().getStringExtra("tag_name");
        }
        // initViews must run before loadTag because the response callback uses the pager,
        // indicator, theme color and typeface that it assigns.
        initViews();
        loadTag(tagName);
    }

    private void initViews() {
        View titleView = findViewById(R.id.title_container);
        ImageView back = findViewById(R.id.back);
        mViewPager = (ViewPager) findViewById(R.id.news_view_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        findViewById(R.id.back).setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            onBackPressed();
        });
        themeColor = ServerConfig.getThemeColor(this);
        CommonUtils.initTitleBar(this, titleView);
        CommonUtils.setImageColor(back);
        mTypeface = FontUtils.getIndicatorTypeFace(this);
    }

    private void loadTag(String tagName) {
        // Fetches the full tag list. On error the trace is only printed, and the pager stays with
        // no adapter or tabs.
        Disposable disposable = Api.getInstance().service.getNewsTagList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listTResult -> {
                    initIndicatorAndPager(listTResult.data, tagName);
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void initIndicatorAndPager(List<NewsTag> tagList, String tagName) {
        // A null list leaves the screen empty. Otherwise initPos is the index of the first tag
        // whose showName equals tagName, or 0; for example, "B" in [A, B, C] gives 1.
        if (tagList != null) {
            int initPos = 0;
            if (!TextUtils.isEmpty(tagName)) {
                for (int i = 0; i < tagList.size(); i++) {
                    NewsTag tag = tagList.get(i);
                    if (TextUtils.equals(tagName, tag.showName)) {
                        initPos = i;
                        break;
                    }
                }
            }
            PagerNavigator pagerNavigator = new PagerNavigator(tagList);
            CommonNavigator commonNavigator = new CommonNavigator(TagListActivity.this);
            commonNavigator.setSkimOver(true);
            // 设置自定义导航器view
            commonNavigator.setAdapter(pagerNavigator);
            TagPageAdapter adapter = new TagPageAdapter(getSupportFragmentManager(), tagList);
            // Keeps up to 8 pages on each side of the current one alive, so moving between nearby
            // tags does not rebuild their fragments.
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(adapter);
            magicIndicator.setNavigator(commonNavigator);
            LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // Draws divider_splitter only between titles, with 13 dp of padding at both ends of
            // each divider.
            titleContainer.setDividerPadding(UIUtil.dip2px(TagListActivity.this, 13));
            titleContainer.setDividerDrawable(getDrawable(R.drawable.divider_splitter));
            // 绑定ViewPager和指示器
            ViewPagerHelper.bind(magicIndicator, mViewPager);
            // Called after bind so the tab strip follows the jump to the preselected tag.
            mViewPager.setCurrentItem(initPos);
        }
    }

    // Tab标题栏导航器
    class PagerNavigator extends CommonNavigatorAdapter {

        /**
         * The same list object that the pager adapter received, so tab i and page i are always the
         * same tag.
         */
        private List<NewsTag> mTagList;

        PagerNavigator(List<NewsTag> tagList) {
            mTagList = tagList;
        }

        // 获取标题栏的数量
        @Override
        public int getCount() {
            return mTagList == null ? 0 : mTagList.size();
        }

        // 自己定义标题栏内容
        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            // Unselected titles use a fixed gray and the selected one uses the theme color; the
            // view blends between the two as the pager scrolls.
            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#797a7b"));
            colorTransitionPagerTitleView.setTextSize(16);
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            if (mTypeface != null) {
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            }
            colorTransitionPagerTitleView.setText(mTagList.get(index).showName);
            colorTransitionPagerTitleView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                // A click only moves the pager; the bound helper then updates the tab strip's
                // selection.
                mViewPager.setCurrentItem(index);
            });
            return colorTransitionPagerTitleView;
        }

        // 不显示指示器
        @Override
        public IPagerIndicator getIndicator(Context context) {
            return null;
        }

    }

}
