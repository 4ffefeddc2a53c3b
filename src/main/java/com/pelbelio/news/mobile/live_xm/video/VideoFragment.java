/*
 * Hosts a tabbed pager of video and live channel pages with a matching tab strip. When the view is
 * created it loads an app config, then fetches the channel categories from the server, merges them
 * with the locally stored channel selection, and builds one child page per category. The kind of
 * child page depends on the category's component id, or else its template id. A create button is
 * made visible when the logged-in user's live-permission check returns true, and login and logout
 * events re-run or hide that check. Every background request goes into one Disposables container
 * that is cleared when the view is destroyed, and page switches release playing video and audio.
 */
package com.pelbelio.news.mobile.live_xm.video;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AgentWebFragment;
import com.pelbelio.news.mobile.live_xm.LiveGraphicActivity;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.LiveListFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.ViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.audio.AudioPlayManger;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.common.CountUtils;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2ListFragment;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment;
import com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment;
import com.pelbelio.news.mobile.live_xm.video.ui.WaterFallRectangleFragment;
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
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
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

import org.greenrobot.eventbus.EventBus;

public class VideoFragment extends TMFragment {

    private ViewPager viewPager;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Rebuilt in place by addFragment and handed to the adapter, so position i always matches the
     * category at position i in the list passed alongside it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ImageView ivAdd;

    /**
     * Request code for the channel management screen; onActivityResult matches it to reload the
     * cached channel selection.
     */
    public static final int CHANEL_ADD = 0x1111;

    /**
     * Set once a listener has been added to an enclosing ViewPager, so later resumes do not add a
     * second one.
     */
    private boolean mHasAdd;

    /**
     * Becomes true when the server returns two or fewer categories; it then hides the add button
     * and makes the tabs share the full width.
     */
    private boolean mNeedHideChannel = false;

    /**
     * Sent only with the V2 permission request, carrying the server base URL as "domain".
     */
    private Map<String, Object> header = new HashMap<>();

    private MagicIndicator magicIndicator;

    private Context context;

    private PopupWindow popupWindow;

    private ImageView createLiveView;

    /**
     * Parsed from stored preferences in onActivityCreated; used as the selected tab text colour
     * and the indicator line colour.
     */
    private int themeColor;

    private int nightThemeColor;

    /**
     * Taken from the loaded config; when false, getIndicator returns null and no underline is
     * drawn.
     */
    private boolean showCurTabLine;

    /**
     * Kept so that a rebuild in addFragment can remove the previous listener before adding a new
     * one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. A login refreshes the
     * stored user and re-runs the permission check, while a logout hides the create button without
     * a request.
     */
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

    private Typeface mTypeface;

    /**
     * Collects every subscription started here so that onDestroyView can cancel them all at once.
     */
    private Disposables disposables = new Disposables();
    /**
     * Set when the config's liveVersion is "V2"; addFragment then builds Live2ListFragment instead
     * of LiveListFragment for the live component.
     */
    private boolean isLiveV2=false;

    /**
     * These ids are compared with VideoCategory.getComponent_id() in addFragment to choose a
     * component page.
     */
    private static final String TYPE_LIVE = "videoa01";

    private static final String TYPE_TV = "tv";

    private static final String TYPE_RADIO = "radio";

    private static final String TYPE_ORIGINAL_RADIO = "originalRadio";

    private static final String TYPE_ORIGINAL_TV = "originalTv";

    private static final String TYPE_TV2 = "tv2";

    private static final String TYPE_TV3 = "tv3";

    private static final String TYPE_RADIO2 = "radio2";

    private static final String TYPE_RADIO3 = "radio3";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_layout, container, false);

        VideoUtils.initModule(getContext());

        // init title
        View titleContainer = view.findViewById(R.id.title_container);
        // With the toolbar hidden, the title container is removed from layout and the
        // indicator_top view is shown and set up in its place.
        if (VideoUtils.sHideToolbar) {
            titleContainer.setVisibility(View.GONE);
            View indicatorTop = view.findViewById(R.id.indicator_top);
            indicatorTop.setVisibility(View.VISIBLE);
            CommonUtils.initIndicatorTop(getActivity(), indicatorTop);
        } else {
            CommonUtils.initTitleBar(getActivity(), titleContainer);
        }

        viewPager = view.findViewById(R.id.news_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        this.ivAdd = view.findViewById(R.id.iv_add);
        createLiveView = view.findViewById(R.id.create_btn);
        CommonUtils.setImageColor(createLiveView);
        createLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                showPopupWindow();
            }
        });

        // Opens channel management for the "video" type; the result comes back through
        // onActivityResult under CHANEL_ADD.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                Intent intent = new Intent(getActivity(), ChanelManageActivity.class);
                intent.putExtra("type", "video");
                startActivityForResult(intent, CHANEL_ADD);
            }
        });

        header.put("domain", TMServerConfig.BASE_URL);
        // On success, liveVersion and showCurTabLine are stored before getCategory runs, so
        // addFragment and getIndicator read the loaded values. On failure, categories still load,
        // with isLiveV2 and showCurTabLine left false and no permission check made.
        Disposable d = VideoUtils.initConfig(view.getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config config) {
                if("V2".equals(config.liveVersion)){
                    isLiveV2=true;
                }
                showCurTabLine = config.showCurTabLine;
                getLivePermission();
                getCategory();
            }

            @Override
            public void onFailder() {
                getCategory();
            }
        });
        // The config request is tracked so it is cancelled if the view is destroyed before it
        // answers.
        disposables.add(d);
        CountUtils.upload(getContext());
        return view;
    }

    /**
     * Builds the popup once on first use and reuses it; each option starts its activity and then
     * dismisses the popup.
     */
    private void showPopupWindow() {

        if (popupWindow == null) {
            View view = LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.layout_video_popup, null);

            LinearLayout linear_video = view.findViewById(R.id.linear_video);
            LinearLayout linear_img_txt = view.findViewById(R.id.linear_img_txt);

            linear_video.setOnClickListener(v -> {
                // 视频直播
                Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            });

            linear_img_txt.setOnClickListener(v -> {
                // 图文直播
                startActivity(new Intent(getActivity(), LiveGraphicActivity.class));
                popupWindow.dismiss();
            });
            // With a background drawable set, focusable plus outside-touchable lets a tap outside
            // the popup dismiss it.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        // Anchored below the create button, shifted 20 pixels left and 20 pixels down.
        popupWindow.showAsDropDown(createLiveView, -20, 20, 5);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the title keeps the layout's text; it is coloured either way.
        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            tvTitle.setText(title);
        }
        CommonUtils.setTitleColor(tvTitle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            try {
                // If the font asset is missing or unreadable, the exception is only printed and
                // mTypeface stays null, so tab titles fall back to the default typeface.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        TMLoginManager.registerLoginChangeListener(onLoginListener);
        this.context = getContext();
        // Color.parseColor needs a string such as "#RRGGBB"; an unparsable stored value throws
        // IllegalArgumentException here.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(context));
        boolean isNight = TMSharedPUtil.getTMNight(context);
        // Sets the global theme mode from the stored night flag before onThemeChanged runs, so
        // that call sees the current mode.
        if (isNight) {
            TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.NIGHT);
        } else {
            TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
        }
        onThemeChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the parent was not yet a ViewPager, mHasAdd stays false and the hook is retried on
        // the next resume.
        if (!mHasAdd) {
            hookParentViewPager();
        }
    }

    /**
     * Only acts when this fragment's view sits directly inside a ViewPager, as one page of an
     * outer pager. Switching outer pages then stops all video and audio and posts
     * "stop_tv_original" on the default EventBus, unless FloatWindow.get() returns an instance.
     */
    private void hookParentViewPager() {
        if (getView() != null && getView().getParent() instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) getView().getParent();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (FloatWindow.get() == null) {
                        GSYVideoManager.releaseAllVideos();
                        AudioPlayManger.releaseAll();
                        EventBus.getDefault().post("stop_tv_original");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mHasAdd = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CHANEL_ADD with RESULT_OK is handled; cancelled or other results leave the current
        // pages as they are.
        switch (requestCode) {
            case CHANEL_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the saved selection on an io thread, passing null so that no server
                    // list is merged in, then rebuilds pages and tabs on the main thread.
                    Disposable d = Observable.create(new ObservableOnSubscribe<List<VideoCategory>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<VideoCategory>> emitter) {
                            List<VideoCategory> channelList = getCategoryFormCache(null);
                            emitter.onNext(channelList);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(channelList -> addFragment(channelList));
                    disposables.add(d);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, so any permission request whose first result is granted
        // reloads the categories.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCategory();
        }
    }


    private void getCategory() {
        // Runs the request on an io thread; the map step below therefore also runs off the main
        // thread.
        Observable<ApiRes<List<VideoCategory>>> observable = Api.getInstance().service.getCategory(1, 1, null);
        Disposable d = observable.subscribeOn(Schedulers.io())
                .map(new Function<ApiRes<List<VideoCategory>>, List<VideoCategory>>() {
                    @Override
                    public List<VideoCategory> apply(ApiRes<List<VideoCategory>> listApiRes) {
                        // Every response is saved as the full "video" channel list before the size
                        // check, even when that list is null.
                        ChannelUtils.saveAllChannel(getActivity(), listApiRes.data, "video");
                        List<VideoCategory> channelList;
                        // Example: a response with 2 categories is used as is and hides the add
                        // button, while one with 5 is passed through getCategoryFormCache and
                        // yields the user's selected channels. A null list becomes an empty list.
                        if (listApiRes.data == null || listApiRes.data.size() <= 2) {
                            mNeedHideChannel = true;
                            channelList = listApiRes.data == null ? new ArrayList<>() : listApiRes.data;
                        } else {
                            channelList = getCategoryFormCache(listApiRes.data);
                        }
                        return channelList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoCategory>>() {
                    @Override
                    public void accept(List<VideoCategory> videoCategories) {
                        // Runs on the main thread, after the map step has set mNeedHideChannel.
                        if (mNeedHideChannel) {
                            ivAdd.setVisibility(View.GONE);
                        } else {
                            ivAdd.setVisibility(View.VISIBLE);
                        }
                        addFragment(videoCategories);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure only a toast is shown and addFragment is not called, so the
                        // pager keeps whatever pages it had.
                        throwable.printStackTrace();
                        ToastUtil. showToast("获取分类失败，请检查网络");
                    }
                });
        disposables.add(d);

    }

    /**
     * Returns the myChannel list of the wrap that ChannelUtils builds for the "video" type;
     * callers pass either the fresh server list or null.
     */
    private List<VideoCategory> getCategoryFormCache(List<VideoCategory> channelList) {
        ChannelWarp wrap = ChannelUtils.getChannelWarp(getActivity(), "video", channelList);
        return wrap.myChannel;
    }

    /**
     * Each category yields exactly one fragment, because unmatched components fall through to the
     * template branch, which always adds one. This keeps fragments, categoryList, the adapter and
     * the tab indexes aligned.
     */
    private void addFragment(@NonNull List<VideoCategory> categoryList) {
        fragments.clear();
        for (VideoCategory vc : categoryList) {
            // A category counts as a component only when its flag is 1 and its id is non-empty;
            // otherwise the template id alone decides.
            if (vc.getIs_component() == 1 && !TextUtils.isEmpty(vc.getComponent_id())) {
                String componentId = vc.getComponent_id();
                if (TYPE_LIVE.equals(componentId)) {
                    if(isLiveV2){
                        Bundle bundle = new Bundle();
                        bundle.putInt("plate_id", vc.getOther_plate_id());
                        Live2ListFragment live2ListFragment = new Live2ListFragment();
                        live2ListFragment.setArguments(bundle);
                        fragments.add(live2ListFragment);
                    }else{
                        fragments.add(new LiveListFragment());
                    }
                    continue;
                } else if (TYPE_RADIO.equals(componentId)) {
                    // Radio and TV lists are web pages loaded from the server base URL plus a
                    // fixed path, titled with the category's plate name.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", vc.getPlate_name());
                    bundle1.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/gbList.html");
                    fragments.add(AgentWebFragment.newInstance(bundle1));
                    continue;
                } else if (TYPE_TV.equals(componentId)) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", vc.getPlate_name());
                    bundle1.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/tvList.html");
                    fragments.add(AgentWebFragment.newInstance(bundle1));
                    continue;
                } else if (TYPE_ORIGINAL_TV.equals(componentId) || TYPE_TV3.equals(componentId)) {
                    // The class is loaded by name through reflection, so it must be present at
                    // runtime or instantiate throws.
                    Fragment fragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.TvShowDetailsFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("station_type", componentId);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    continue;
                } else if (TYPE_ORIGINAL_RADIO.equals(componentId) || TYPE_RADIO3.equals(componentId)) {
                    Fragment fragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.RadioDetailsNewFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("station_type", componentId);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    continue;
                } else if (TYPE_TV2.equals(componentId)) {
                    Fragment fragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.TvShowZjFragment");
                    fragments.add(fragment);
                    continue;
                } else if (TYPE_RADIO2.equals(componentId)) {
                    Fragment fragment = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.RadioShowZjFragment");
                    fragments.add(fragment);
                    continue;
                }
            }
            // unknown components fall back to the template based pages
            if (vc.getTemplate_id() == 8) {
                WaterFallFragment waterFallFragment = new WaterFallFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", vc.getPlate_id());
                waterFallFragment.setArguments(bundle);
                fragments.add(waterFallFragment);
            } else if (vc.getTemplate_id() == 15) {
                WaterFallRectangleFragment waterFallFragment = new WaterFallRectangleFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", vc.getPlate_id());
                waterFallFragment.setArguments(bundle);
                fragments.add(waterFallFragment);
            } else {
                VideoListFragment fragment = new VideoListFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("plate_id", vc.getPlate_id());
                fragment.setArguments(bundle1);
                fragments.add(fragment);
            }
        }

        // add adapter to viewpager and titlelayout
        // 设置预加载策略
        try {
            // Exceptions while installing the adapter are only printed, and the tab strip below is
            // still built from categoryList.
            viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), fragments, categoryList);
            viewPager.setAdapter(viewPagerAdapter);
            // Setting the limit to the page count keeps every created page alive. With 6
            // categories the limit is 6, so no page is destroyed while swiping. ViewPager raises a
            // limit below 1 to 1.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh navigator is created on each rebuild so the tabs reflect the new category list.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        if (mNeedHideChannel) {
            // Adjust mode spreads the few remaining tabs evenly across the width instead of
            // letting them scroll.
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new PagerNavigator(categoryList));
        magicIndicator.setNavigator(commonNavigator);
        // Without this removal, each reload, such as after channel management, would stack another
        // listener that releases players and drives the indicator again.
        if (mPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Unlike the outer pager hook, audio is released on every page change here, while
                // video is kept only when FloatWindow.get() returns an instance.
                if (FloatWindow.get() == null) {
                    GSYVideoManager.releaseAllVideos();
                }
                AudioPlayManger.releaseAll();
                // Forwarding the pager's events is what keeps the tab strip in sync with swipes.
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Supplies one coloured title per category and an optional underline indicator to the tab
     * strip.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<VideoCategory> categoryList;

        PagerNavigator(List<VideoCategory> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list gives zero tabs rather than an exception.
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            // Unselected titles are grey and the selected one uses themeColor; the title view
            // blends between the two while scrolling.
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
                    AutoTrackerAgent.onViewClick(view);
                    // Works because tab index and page index refer to the same category, as
                    // addFragment guarantees.
                    viewPager.setCurrentItem(index);

                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = null;
            // Returning null leaves the tab strip with no indicator line.
            if (showCurTabLine) {
                indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Example: at density 3.0 the line is 20 dp = 60 px wide, 2 dp = 6 px high, with a
                // 4 dp = 12 px corner radius.
                indicator.setLineWidth(dip2px(20));
                indicator.setLineHeight(dip2px(2));
                indicator.setRoundRadius(dip2px(4));
                indicator.setColors(themeColor);
            }
            return indicator;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Uses the context field, so it must only be called after onActivityCreated has set it, as
        // getIndicator is.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. Example: 2 dp
        // at density 2.75 gives 5.5 + 0.5 = 6.0, which is 6 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void getLivePermission() {
        HashMap<String, Object> param = new HashMap<>();
        int userId = -1;
        TMUser mUser = TMSharedPUtil.getTMUser(getContext());
        if (mUser != null) {
            userId = mUser.getMember_id();
        }
        // With no stored user, or a member id below 1, no request is made and the create button
        // keeps its current visibility.
        if (userId < 1) {
            return;
        }
        param.put("user_id", userId);
        Observable<PermissonRep> observable = null;
        AppConfig.Config config = AppConfiger.getInstance().getConfig(getActivity());
        // A missing config or empty liveVersion uses the original endpoint; only "V2" switches to
        // the Api2 endpoint with the domain header.
        if (config == null || TextUtils.isEmpty(config.liveVersion)) {
            observable = Api.getInstance().service.getPermission(param);
        } else {
            if (config.liveVersion.equals("V2")) {
                observable = Api2.getService().getPermissionV2(header, param);
            } else {
                observable = Api.getInstance().service.getPermission(param);
            }
        }

        Disposable d = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissonRep -> {
                    // INVISIBLE rather than GONE keeps the button's space in the title bar.
                    if (!permissonRep.isRet()) {
                        createLiveView.setVisibility(View.INVISIBLE);
                    } else {
                        createLiveView.setVisibility(View.VISIBLE);
                    }
                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    @Override
    public void onDestroyView() {
        // Unregistering and clearing here stops login callbacks and late responses from touching
        // the views being destroyed.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPress() {
        // Back handling is passed to FragmentBackHelper, which decides whether this fragment
        // consumes the press.
        return FragmentBackHelper.handleBackPress(this);
    }
}
