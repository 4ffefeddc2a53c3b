/*
 * Builds a three-page pager (a live list fragment and two web fragments loading pages under the
 * server base URL) with a tab indicator driven by the pager's scroll events. It also shows or
 * hides the button that opens the live history list, based on a permission request for the
 * logged-in user. That request runs when the view is created and again on login; logout hides the
 * button. onActivityCreated must set context and themeColor before getCategory, because building
 * the tab titles and indicator reads both. Config and permission subscriptions collect in
 * disposables and are cleared on detach.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.live_xm.AgentWebFragment;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.LiveListFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.MainViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMThemeManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class TVFragment extends TMFragment{


    /**
     * Pages in the same order as the tab titles passed to PagerNavigator; getCategory clears and
     * refills it so a rebuild does not stack duplicates.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Holds the config and permission subscriptions so they can be cleared together in onDetach.
     */
    private Disposables disposables = new Disposables();
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Starts with its layout visibility; only the permission result and logout change it.
     */
    private View createLiveView;
    /**
     * Selected-title and indicator-line color, parsed in onActivityCreated before the navigator is
     * built.
     */
    private int themeColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_layout, container, false);
        VideoUtils.initModule(getContext());
        viewPager = view.findViewById(R.id.news_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        createLiveView = view.findViewById(R.id.create_btn);
        createLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                Intent intent = new Intent (getActivity(),LiveHistoryListActivity.class);
                startActivity(intent);
            }
        });
        // Only the returned Disposable is kept, so the config request is cleared with the others
        // in onDetach.
        Disposable d = VideoUtils.initConfig(view.getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config config) {

            }

            @Override
            public void onFailder() {

            }
        });
        disposables.add(d);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        CommonUtils.initTitleBar(getActivity(), view.findViewById(R.id.title_container));
        // Returns without a request when no user with a member id of at least 1 is stored, leaving
        // the button as laid out.
        getLivePermission();
        // The title argument is optional; without arguments the title view keeps its layout text.
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
    }

    //登录监听
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            VideoUtils.setUser(getContext());
            getLivePermission();
        }

        @Override
        public void onLogout() {
            createLiveView.setVisibility(View.INVISIBLE);
        }
    };
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        // dip2px reads this field, so it must be set before getCategory builds the indicator.
        context = getContext();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // recognized color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getContext()));
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(context)?TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        getCategory();
    }

    /**
     * Page i of the adapter must line up with title i in the navigator, so the three fragments are
     * added in the same order as the titles at the navigator setup.
     */
    private void getCategory(){
            fragments.clear();
            fragments.add(new LiveListFragment());
            Bundle bundle = new Bundle();
            bundle.putString("title", "电视");
            bundle.putString("load_url", TMServerConfig.BASE_URL+"/application/tvradio/h5/tvList.html");
            fragments.add(AgentWebFragment.newInstance(bundle));
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", "广播");
            bundle1.putString("load_url", TMServerConfig.BASE_URL+"/application/tvradio/h5/gbList.html");
            fragments.add(AgentWebFragment.newInstance(bundle1));
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getChildFragmentManager(), fragments, null);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the three titles across the navigator's width instead of making them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new PagerNavigator("直播","电视","广播"));
        magicIndicator.setNavigator(commonNavigator);
        // MagicIndicator is not bound to the ViewPager here, so each pager callback is forwarded
        // by hand to keep the tabs and indicator line in step.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                magicIndicator.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                // Releases every GSY player on a page switch, so video started on the page left
                // behind stops playing.
                GSYVideoManager.releaseAllVideos();
                magicIndicator.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }
        });
    }

    /**
     * Supplies the tab titles and indicator line; getCount drives how many titles the navigator
     * creates.
     */
    class PagerNavigator extends CommonNavigatorAdapter {

        private List<String> categoryList;

        PagerNavigator(String... categoryList) {
            this.categoryList = Arrays.asList(categoryList);
        }

        @Override
        public int getCount() {
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int i) {
            ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
            simplePagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            simplePagerTitleView.setTextSize(16);
            simplePagerTitleView.setSelectedColor(themeColor);
            simplePagerTitleView.setText(categoryList.get(i));
            // Tapping a title only moves the pager; the page-change listener then updates the
            // indicator.
            simplePagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(i));
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            // Line sizes are given in dp and converted to pixels with the screen density.
            indicator.setLineWidth(dip2px(18));
            indicator.setLineHeight(dip2px(4));
            indicator.setRoundRadius(dip2px(4));
            indicator.setColors(themeColor);
            return indicator;
        }
    }

    private Context context;
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 3.0, 18 dp gives
     * 54.5 and returns 54; at density 1.5, 4 dp gives 6.5 and returns 6.
     */
    public int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    @Override
    public void onDestroyView() {
        // Matches the register call in onActivityCreated; the listener touches this view's button.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        // Clears the subscriptions gathered in onCreateView and getLivePermission once the
        // fragment leaves its activity.
        disposables.clear();
        super.onDetach();

    }

    @Override
    public boolean onBackPress() {
        return FragmentBackHelper.handleBackPress(TVFragment.this);
    }


    //直播相关
    private void getLivePermission() {
        HashMap<String, Object> param = new HashMap<>();
        int userId = -1;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null) {
            userId = tmUser.getMember_id();
        }
        if (userId >= 1) {
            param.put("user_id", userId);
        } else {
            return;
        }
        Observable<PermissonRep> observable = Api.getInstance().service.getPermission(param);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(getActivity());
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().getPermissionV2(config.header, param);
        }
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where setVisibility must be called.
        Disposable permissionDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissonRep -> {
                    if (!permissonRep.isRet()) {
                        createLiveView.setVisibility(View.INVISIBLE);
                    } else {
                        createLiveView.setVisibility(View.VISIBLE);
                    }
                }, Throwable::printStackTrace);
        disposables.add(permissionDisposable);
    }



}
