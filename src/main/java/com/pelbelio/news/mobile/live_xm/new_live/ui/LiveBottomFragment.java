/*
 * Builds a tabbed page of live categories. When the activity is created, it loads the title font
 * and theme color, then requests app config through VideoUtils.initConfig. Only when that succeeds
 * does it fetch the plate list from Api2 on an io thread, save every channel under the "live" key,
 * and keep the myChannel subset. Back on the main thread, addFragment creates one
 * Live2ListFragment per category and a MagicIndicator tab strip, kept in step with the ViewPager
 * by a page-change listener. An OK result from ChanelManageActivity rebuilds the tabs from
 * ChannelUtils without a network call.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.ViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMThemeManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * @description 直播首页 tab+fragment
 */

public class LiveBottomFragment extends TMFragment {

    /**
     * Every subscription started here (config, category list, post-edit reload) is added to this,
     * so the single clear in onDetach reaches all of them.
     */
    private Disposables disposables = new Disposables();
    private Map<String, Object> header = new HashMap<>();
    /**
     * Request code passed to startActivityForResult for the channel screen and matched again in
     * onActivityResult.
     */
    final public static int CHANEL_ADD = 11111;


    private ViewPager viewPager;
    /**
     * Refilled by addFragment on each load and cleared first, so a rebuild after a channel edit
     * replaces the pages instead of appending to them.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private MagicIndicator magicIndicator;
    /**
     * Stays null if the asset cannot be loaded, and title views then keep their default typeface.
     */
    private Typeface mTypeface;
    /**
     * Set in onActivityCreated before getConfig starts, so it is ready when PagerNavigator colors
     * the selected titles and the indicator line.
     */
    private int themeColor;
    private ImageView ivAdd;
    private Context context;
    /**
     * Kept so a later rebuild can detach this exact listener before attaching a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_live_xm_audio_bottom_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoUtils.initModule(getContext());
        viewPager = view.findViewById(R.id.news_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        ivAdd = view.findViewById(R.id.iv_add);
        // The "live" extra names the same channel set that getCategory saves and
        // getCategoryFormCache reads.
        ivAdd.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChanelManageActivity.class);
            intent.putExtra("type", "live");
            startActivityForResult(intent, CHANEL_ADD);
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Font loading failures are only logged, leaving mTypeface null.
        if (getContext() != null) {
            try {
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context = getContext();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // valid color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        // The stored night flag picks the theme mode before onThemeChanged applies it.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(context) ?
                TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        // Config must load first, because getCategory is only called from its success callback.
        getConfig();
    }

    private void getConfig() {
        Disposable d = VideoUtils.initConfig(getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config appConfig) {
                getCategory();
            }

            @Override
            public void onFailder() {
                // On failure no category request is made, so the pager stays empty and ivAdd is
                // never made visible.
                ToastUtil.showToast("获取分类失败，请检查网络");
            }
        });
        disposables.add(d);
    }

    private void getCategory() {
        // The request and the map step both run on Schedulers.io, so saving channels stays off the
        // main thread. Only addFragment and the error toast run on the main thread.
        Disposable d = Api2.getService().getPlateList(TMServerConfig.BASE_URL)
                .subscribeOn(Schedulers.io())
                .map((Function<List<VideoCategory>, List<VideoCategory>>) videoCategories -> {
                    // The full server list is saved first, then the map returns only the user's
                    // myChannel subset, which becomes the tabs.
                    ChannelUtils.saveAllChannel(getActivity(), videoCategories, "live");
                    return getCategoryFormCache(videoCategories);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addFragment, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("获取分类失败，请检查网络");
                });
        disposables.add(d);
    }

    /**
     * Touches views, so it must run on the main thread, as both callers arrange with observeOn.
     */
    private void addFragment(@NonNull List<VideoCategory> categoryList) {
        fragments.clear();
        // The add button appears only after a category list has arrived.
        ivAdd.setVisibility(View.VISIBLE);
        for (VideoCategory vc : categoryList) {
            Live2ListFragment fragment = new Live2ListFragment();
            Bundle bundle1 = new Bundle();
            // Each page gets its category's plate id in its arguments under the key "plate_id".
            bundle1.putInt("plate_id", vc.getPlate_id());
            fragment.setArguments(bundle1);
            fragments.add(fragment);
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), fragments, categoryList);
        viewPager.setAdapter(viewPagerAdapter);
        // Makes the offscreen limit equal the page count, so every page stays alive once created.
        // With 6 categories the limit is 6. With an empty list it is 0, which ViewPager raises to
        // its default of 1.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(new PagerNavigator(categoryList));
        magicIndicator.setNavigator(commonNavigator);
        // Without this removal, each rebuild would stack another listener, and the indicator would
        // get every scroll event several times.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Forwards every pager event to the indicator, so the tab highlight follows swipes as well
        // as taps.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * getCategory passes the fresh server list here, while onActivityResult passes null. In both
     * cases only the myChannel part of the wrap is returned.
     */
    private List<VideoCategory> getCategoryFormCache(List<VideoCategory> channelList) {
        ChannelWarp wrap = ChannelUtils.getChannelWarp(getActivity(), "live", channelList);
        return wrap.myChannel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CHANEL_ADD with RESULT_OK causes a rebuild. A cancelled return leaves the current
        // tabs unchanged.
        switch (requestCode) {
            case CHANEL_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the stored channels on an io thread, then rebuilds the pager and tabs
                    // on the main thread.
                    Disposable d = Observable.create((ObservableOnSubscribe<List<VideoCategory>>) emitter -> {
                        emitter.onNext(getCategoryFormCache(null));
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::addFragment);
                    disposables.add(d);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores requestCode. Any result whose first grant is PERMISSION_GRANTED restarts the
        // config-then-category chain.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getConfig();
        }
    }

    @Override
    public boolean onBackPress() {
        return FragmentBackHelper.handleBackPress(this);
    }

    @Override
    public void onDetach() {
        disposables.clear();
        super.onDetach();
    }

    /**
     * Builds titles and the indicator from the same list handed to ViewPagerAdapter, so title i
     * and page i refer to the same category.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {

        private List<VideoCategory> categoryList;

        PagerNavigator(List<VideoCategory> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list yields no tabs instead of throwing.
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            // Unselected titles are gray rgb(90,90,90) and the selected one takes themeColor.
            // ColorTransitionPagerTitleView blends between the two while a swipe is in progress.
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            if (mTypeface != null) {
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            }
            colorTransitionPagerTitleView.setText(categoryList.get(index).getPlate_name());
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the click to the tracker before switching to the page at the
                    // captured index.
                    AutoTrackerAgent.onViewClick(view);
                    viewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            // Sizes are given in dp and converted to pixels with CommonUtils.dip2px: an 18dp line,
            // 4dp thick, with 4dp corner rounding.
            indicator.setLineWidth(CommonUtils.dip2px(context, 18));
            indicator.setLineHeight(CommonUtils.dip2px(context, 4));
            indicator.setRoundRadius(CommonUtils.dip2px(context, 4));
            indicator.setColors(themeColor);
            return indicator;
        }
    }
}
