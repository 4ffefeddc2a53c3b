/*
 * Builds a swipeable tab strip of category pages for the audio section. Once the activity exists,
 * it loads the title font, theme colour and remote config, then requests the category list. The
 * list is saved and either used as received, when it is short, or swapped for the user's cached
 * channel selection. On the main thread `addFragment` turns each category into a child page and
 * connects a MagicIndicator tab bar to the ViewPager. When the channel manager returns with
 * RESULT_OK, the pages are rebuilt from the cache, and every subscription is kept in `disposables`
 * until detach.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AgentWebFragment;
import com.pelbelio.news.mobile.live_xm.LiveListFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.ViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment;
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

public class AudioBottomFragment extends TMFragment {

    /**
     * Request code passed to `startActivityForResult` when opening the channel manager;
     * `onActivityResult` rebuilds the pages only when this code comes back with RESULT_OK.
     */
    public static final int CHANEL_ADD = 11110;
    /**
     * The next five component ids are compared with `getComponent_id()` in `addFragment`, and each
     * one picks a different kind of page.
     */
    private static final String TYPE_LIVE = "videoa01";
    private static final String TYPE_RADIO = "radio";
    private static final String TYPE_TV = "tv";
    private static final String TYPE_ORIGINAL_TV = "originalTv";
    private static final String TYPE_ORIGINAL_RADIO = "originalRadio";
    /**
     * Read by `PagerNavigator.getIndicator` each time tabs are built; it is set only when the
     * remote config succeeds, so on failure it stays false and no underline is shown.
     */
    private boolean showCurTabLine;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private MagicIndicator magicIndicator;
    /**
     * Kept so that a rebuild can remove the previous listener before adding a new one; otherwise
     * each rebuild would forward ViewPager events to the indicator once more.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private ImageView ivAdd;

    /**
     * Cleared and refilled by every `addFragment` call, and the same list object is handed to the
     * adapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private Disposables disposables = new Disposables();
    /**
     * 隐藏栏目管理
     */
    private boolean mNeedHideChannel = false;
    private Map<String, Object> header = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_live_xm_audio_bottom_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoUtils.initModule(getContext());

        viewPager = view.findViewById(R.id.news_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        ivAdd = view.findViewById(R.id.iv_add);
        // The extra type "audio" matches the key this fragment uses when saving and reading
        // channels. The manager's result comes back through `CHANEL_ADD`.
        ivAdd.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChanelManageActivity.class);
            intent.putExtra("type", "audio");
            startActivityForResult(intent, CHANEL_ADD);
        });
    }

    /**
     * These three fields are filled in `onActivityCreated` and read later by `PagerNavigator` when
     * it builds each tab title and the underline.
     */
    private Typeface mTypeface;
    private Context context;
    private int themeColor;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != getContext()) {
            // If the font asset fails to load, the error is only logged; `mTypeface` stays null
            // and the titles keep the default font.
            try {
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        context = getContext();
        // The stored theme colour string is parsed once here; it becomes the colour of the
        // selected tab text and of the underline.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(context) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        header.put("domain", TMServerConfig.BASE_URL);
        // Both callbacks lead to `getCategory`, so categories load whether or not the config
        // arrives. On success `showCurTabLine` is set before the tabs are built, which matters
        // because the navigator reads it only at build time.
        Disposable d = VideoUtils.initConfig(context, new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config appConfig) {
                showCurTabLine = appConfig.showCurTabLine;
                getCategory();
            }

            @Override
            public void onFailder() {
                getCategory();
            }
        });
        disposables.add(d);
    }


    private void getCategory() {
        // The `map` step runs on the io thread, so saving channels and reading the cache stay off
        // the main thread. The view work in `subscribe` runs on the main thread after `observeOn`.
        Disposable d = Api.getInstance()
                .service
                .getCategory(1, 1, 1)
                .subscribeOn(Schedulers.io())
                .map(listApiRes -> {
                    ChannelUtils.saveAllChannel(getActivity(), listApiRes.data, "audio");
                    // The server list is saved before this branch, so the full set is stored even
                    // when it is too short to manage. With null or at most two entries, the cached
                    // user selection is skipped, the list is shown as it came (null as empty), and
                    // the flag hides the add button and spreads the tabs to fill the width.
                    if (listApiRes.data == null || listApiRes.data.size() <= 2) {
                        mNeedHideChannel = true;
                        return listApiRes.data == null ? new ArrayList<VideoCategory>() : listApiRes.data;
                    } else {
                        // With three or more server entries, the pages follow the user's saved
                        // channel choice (`myChannel`) rather than the raw server order.
                        return getCategoryFormCache(listApiRes.data);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoCategories -> {
                    // `mNeedHideChannel` is written inside `map` on the io thread and read here on
                    // the main thread after the switch.
                    if (mNeedHideChannel) {
                        ivAdd.setVisibility(View.GONE);
                    } else {
                        ivAdd.setVisibility(View.VISIBLE);
                    }
                    addFragment(videoCategories);
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("获取分类失败，请检查网络");
                });
        disposables.add(d);
    }

    /**
     * Pages are added in the same order as `categoryList`, one per category, so tab index, page
     * index and list index always match. The adapter and the navigator both depend on this.
     */
    private void addFragment(@NonNull List<VideoCategory> categoryList) {
        fragments.clear();
        String componentId;
        for (VideoCategory vc : categoryList) {
            // The component branch is taken only when `is_component` is 1 and the id is non-empty.
            // An id that matches none of the five types falls through to the template check below
            // and becomes an ordinary plate page.
            if (vc.getIs_component() == 1 && !TextUtils.isEmpty(vc.getComponent_id())) {
                componentId = vc.getComponent_id();
                if (TYPE_LIVE.equals(componentId)) {
                    // 直播
                    LiveListFragment liveListFragment = new LiveListFragment();
                    fragments.add(liveListFragment);
                    continue;
                } else if (TYPE_RADIO.equals(componentId)) {
                    //电台
                    Bundle bundle = new Bundle();
                    bundle.putString("title", vc.getPlate_name());
                    bundle.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/gbList.html");
                    fragments.add(AgentWebFragment.newInstance(bundle));
                    continue;
                } else if (TYPE_TV.equals(componentId)) {
                    //电视台
                    Bundle bundle = new Bundle();
                    bundle.putString("title", vc.getPlate_name());
                    bundle.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/tvList.html");
                    fragments.add(AgentWebFragment.newInstance(bundle));
                    continue;
                } else if (TYPE_ORIGINAL_TV.equals(componentId)) {
                    //原生电视台 TvShowDetailsFragment
                    Fragment tvShowDetailsFragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.TvShowDetailsFragment");
                    fragments.add(tvShowDetailsFragment);
                    continue;
                } else if (TYPE_ORIGINAL_RADIO.equals(componentId)) {
                    //原生电台 RadioDetailsNewFragment
                    Fragment tvShowDetailsFragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.RadioDetailsNewFragment");
                    fragments.add(tvShowDetailsFragment);
                    continue;
                }
            }

            // Template 8 gets a `WaterFallFragment`, and every other template gets an
            // `AudioFragment`. Both receive the category's `plate_id` in their arguments.
            if (vc.getTemplate_id() == 8) {
                WaterFallFragment waterFallFragment = new WaterFallFragment();
                Bundle args = new Bundle();
                args.putInt("plate_id", vc.getPlate_id());
                waterFallFragment.setArguments(args);
                fragments.add(waterFallFragment);
            } else {
                AudioFragment fragment = new AudioFragment();
                Bundle args = new Bundle();
                args.putInt("plate_id", vc.getPlate_id());
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        }

        // A new adapter is created on every rebuild, with the freshly built `fragments` list and
        // the matching category list.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), fragments, categoryList);

        viewPager.setAdapter(viewPagerAdapter);
        // The offscreen limit is set to the page count so that every page stays alive while
        // swiping. For example, with 5 categories all 5 pages are kept; ViewPager raises a value
        // below 1 to its default of 1.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);

        // A new navigator is built on each rebuild. Adjust mode, which is used only when channel
        // management is hidden, spreads the few tabs evenly across the width.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        if (mNeedHideChannel) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new PagerNavigator(categoryList));
        magicIndicator.setNavigator(commonNavigator);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Forwards ViewPager scroll, selection and state events to the indicator, so the tab bar
        // follows swipes.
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
     * Delegates to `ChannelUtils` under the "audio" key and returns only the user's own channels
     * (`myChannel`). `onActivityResult` passes null here instead of a server list.
     */
    private List<VideoCategory> getCategoryFormCache(List<VideoCategory> channelList) {
        ChannelWarp wrap = ChannelUtils.getChannelWarp(getActivity(), "audio", channelList);
        return wrap.myChannel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANEL_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    // Emits one cached list from the io thread and rebuilds the pages on the main
                    // thread. It does not request categories from the server again.
                    Disposable d = Observable.create((ObservableOnSubscribe<List<VideoCategory>>) emitter -> emitter.onNext(getCategoryFormCache(null)))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::addFragment);
                    disposables.add(d);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; if it was granted, the categories are fetched
        // again and the pages rebuilt.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCategory();
        }
    }

    /**
     * Supplies tab titles and the optional underline from the category list captured at build
     * time. It reads the outer fragment's `themeColor`, `mTypeface`, `showCurTabLine` and
     * `viewPager`.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<VideoCategory> categoryList;

        PagerNavigator(List<VideoCategory> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list gives zero tabs rather than throwing an error.
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            // Unselected titles are grey (90, 90, 90) and the selected title uses `themeColor`.
            // ColorTransitionPagerTitleView blends between the two while the user scrolls.
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            if (mTypeface != null) {
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            }
            colorTransitionPagerTitleView.setText(categoryList.get(index).getPlate_name());
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Tapping a tab moves to the page with the same index, which relies on the
                    // one-to-one order set up in `addFragment`.
                    viewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // When the config disables the line, null is returned and no underline indicator is
            // drawn.
            LinePagerIndicator indicator = null;
            if (showCurTabLine) {
                indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // The sizes are converted from dp to pixels: 18 wide and 4 high. The corner radius
                // equals the height, so the line ends are fully rounded.
                indicator.setLineWidth(CommonUtils.dip2px(context, 18));
                indicator.setLineHeight(CommonUtils.dip2px(context, 4));
                indicator.setRoundRadius(CommonUtils.dip2px(context, 4));
                indicator.setColors(themeColor);
            }
            return indicator;
        }
    }

    @Override
    public boolean onBackPress() {
        // Back-press handling is delegated to `FragmentBackHelper`, whose boolean result tells the
        // caller whether the press was consumed.
        return FragmentBackHelper.handleBackPress(this);
    }

    @Override
    public void onDetach() {
        // Clearing `disposables` here cancels the config, category and cache subscriptions, so
        // their callbacks cannot touch views after the fragment leaves its activity.
        disposables.clear();
        super.onDetach();
    }
}
