/*
 * Shows a second-level discover page whose top bar and tabbed pager are built from layout JSON.
 * onViewCreated reads launch arguments: under the bottom-navigation activity it reads
 * "androidParam", otherwise "param". From these it takes the page id, background colour and
 * title-bar hiding. The layout JSON is either preloaded in "advanced_style_data" and parsed after
 * a short delay, or requested through getAdvancedLayoutInfo. onLayoutInfoNext parses it, fills the
 * header and hands each "tab" entry to initMagicIndicator. initMagicIndicator builds the
 * index-aligned title list and child fragments behind the MagicIndicator and ViewPager.
 */
package com.quavovik.tm_own_find.view.advanced;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.log.TMLog;
import com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedViewPagerAdapter;
import com.quavovik.tm_own_find.R;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.utils.FindUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class DiscoverAdvancedLevel2Fragment extends DiscoverAdvancedBaseFragment {

    private static final String TAG = DiscoverAdvancedLevel2Fragment.class.getSimpleName();

    private RelativeLayout rlDiscoverTitle;
    private TextView tvTitle;
    private RelativeLayout rlBack;

    private LinearLayout llContent;
    private SmartRefreshLayout srlDiscover;
    private MagicIndicator magicDiscoverAdvanced;
    private ViewPager vpDiscoverAdvanced;
    /**
     * Child pages for the pager; cleared and refilled by each initMagicIndicator call and read by
     * destroyFragments, so it holds only the latest tab set.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Bound to the main looper so posted runnables can touch views; its queue is emptied in
     * onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isHideTmTitleBar = false; // 是否隐藏tm头部
    private boolean isBottomNavigation = false; // 是否底部导航

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_advanced_level2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        String advancedStyleData = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (getActivity().getClass().getName().equals(TMUCConstant.Config.ACTIVITY_NAME_BOTTOM_NAV)) {
                // 底部导航
                String androidParam = bundle.getString("androidParam", "");
                // The bundle flag is inverted: a missing "is_need_title_bar" defaults to true, so
                // the TM title bar stays visible unless the JSON below overrides it.
                isHideTmTitleBar = !bundle.getBoolean("is_need_title_bar", true);
                isBottomNavigation = true;

                String topBackgroundColor = TMSharedPUtil.getTMThemeColor(Objects.requireNonNull(getContext()));
                if (!TextUtils.isEmpty(androidParam)) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(androidParam, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("pageID")) {
                        // 页面id进行转换
                        pageID = jsonObject.get("pageID").getAsString();
                    }
                    if (jsonObject != null && jsonObject.has("topBackgroundColor")) {
                        // 页面颜色处理
                        topBackgroundColor = jsonObject.get("topBackgroundColor").getAsString();
                    }

                    if (jsonObject != null && jsonObject.has("tmHideNavgation")) {
                        // Overrides the bundle flag: 1 hides the TM title bar, and any other
                        // integer shows it again.
                        isHideTmTitleBar = jsonObject.get("tmHideNavgation").getAsInt() == 1;
                    }
                }

                advancedStyleData = bundle.getString("advanced_style_data", "");
                // 背景处理
                refreshBackground(topBackgroundColor);
            } else {
                String param = bundle.getString("param", "");
                isBottomNavigation = false;

                // Outside bottom navigation, isHideTmTitleBar keeps its false default unless
                // "tmHideNavgation" sets it.
                String topBackgroundColor = TMSharedPUtil.getTMThemeColor(Objects.requireNonNull(getContext()));
                if (!TextUtils.isEmpty(param)) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("pageID")) {
                        // 页面id进行转换
                        pageID = jsonObject.get("pageID").getAsString();
                    }
                    if (jsonObject != null && jsonObject.has("topBackgroundColor")) {
                        // 页面颜色处理
                        topBackgroundColor = jsonObject.get("topBackgroundColor").getAsString();
                    }

                    if (jsonObject != null && jsonObject.has("tmHideNavgation")) {
                        isHideTmTitleBar = jsonObject.get("tmHideNavgation").getAsInt() == 1;
                    }
                }

                advancedStyleData = bundle.getString("advanced_style_data", "");
                // 背景处理
                refreshBackground(topBackgroundColor);
            }
        } else {
            // 背景处理
            refreshBackground(TMSharedPUtil.getTMThemeColor(Objects.requireNonNull(getContext())));
        }

        // 处理头部的头
        if (isHideTmTitleBar) {
            // With the TM title bar hidden, the top padding equals the status-bar height, so the
            // content starts below the status bar.
            int statusHeight = FindUtil.getStatusHeight(getActivity());
            llContent.setPadding(0, statusHeight, 0, 0);
        }

        if (TextUtils.isEmpty(advancedStyleData)) {
            // With no preloaded layout, the page is requested by pageID, taken from the arguments
            // when present. The result comes back through onLayoutInfoNext, onLayoutInfoError or
            // onLayoutInfoCancel.
            getAdvancedLayoutInfo(pageID);
        } else {
            final String finalAdvancedStyleData = advancedStyleData;
            // Preloaded layout data is parsed on the main looper 200 ms later, not within
            // onViewCreated itself, unless the view is destroyed first. The empty first argument
            // stands in for the request tag.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            onLayoutInfoNext("", finalAdvancedStyleData);
                        }
                    }, 200L
            );
        }
    }

    @Override
    public void onDestroyView() {
        // A null token clears every pending runnable and message on this handler, including the
        // delayed layout parse posted in onViewCreated.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initView(View view) {
        rlDiscoverTitle = view.findViewById(R.id.rlDiscoverTitle);
        tvTitle = view.findViewById(R.id.tvTitle);
        rlBack = view.findViewById(R.id.rlBack);
        llContent = view.findViewById(R.id.llContent);
        srlDiscover = view.findViewById(R.id.srlDiscover);
        srlDiscover.setEnableLoadMore(false);
        // Pull-to-refresh is switched off here. If a refresh does fire, the reload goes to the
        // parent fragment for the current pageID. That parent must be a
        // DiscoverAdvancedEntranceFragment or the cast fails.
        srlDiscover.setEnableRefresh(false);
        srlDiscover.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ((DiscoverAdvancedEntranceFragment) getParentFragment()).getAdvancedLayoutInfo(pageID);
            }
        });
        magicDiscoverAdvanced = view.findViewById(R.id.magicDiscoverAdvanced);
        vpDiscoverAdvanced = view.findViewById(R.id.vpDiscoverAdvanced);

        if(tvTitle != null) {
            // The title, back text and back arrow are all tinted with the shared title text
            // colour, and each is skipped if the layout lacks that view.
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }

        TextView tvBack = view.findViewById(R.id.tvBack);
        if(tvBack != null) {
            tvBack.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }

        ImageView ivCommonBack = view.findViewById(R.id.ivCommonBack);
        if(ivCommonBack != null) {
            ivCommonBack.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }
    }

    private void refreshBackground(String backgroundColor) {
        // 背景处理
        int color = Color.parseColor(backgroundColor.startsWith("#") ? backgroundColor : "#" + backgroundColor);
        rlDiscoverTitle.setBackgroundColor(color);
        llContent.setBackgroundColor(color);
    }

    /**
     * 数据返回
     *
     * @param o            参数
     * @param layoutInfo 信息
     */
    @Override
    protected void onLayoutInfoNext(Object o, String layoutInfo) {
        super.onLayoutInfoNext(o, layoutInfo);
        // Both refresh states are finished in all three callbacks, so the refresh indicator stops
        // whatever the outcome.
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();

        // The literal empty arrays "[]" and "[ ]" count as no layout and leave the page as it is.
        if (!layoutInfo.equals("[]") && !layoutInfo.equals("[ ]") && !TextUtils.isEmpty(layoutInfo)) {
            TMLog.i(TAG, "getAdvancedLayoutInfo = " + layoutInfo);

            Gson gson = new Gson();
            JsonObject rootJson = gson.fromJson(layoutInfo, JsonObject.class);
            // The expected shape is {"data":{"id":...,"param":"<JSON array as a string>"}}.
            // Missing or null "data" or "param" ends processing quietly.
            if (rootJson == null || !rootJson.has("data") || rootJson.get("data").isJsonNull()) {
                return;
            }

            JsonObject dataJson = rootJson.getAsJsonObject("data");
            if (dataJson == null || !dataJson.has("param") || dataJson.get("param").isJsonNull()) {
                return;
            }

            String param = dataJson.get("param").getAsString();

            // "param" is itself a JSON string, so it is parsed a second time into the list of
            // style entries. A null or empty list stops here, before pageID or the views change.
            List<AdvancedStyleData> advancedStyles = gson.fromJson(param, new TypeToken<List<AdvancedStyleData>>() {
            }.getType());
            if (advancedStyles == null || advancedStyles.isEmpty()) {
                return;
            }
            pageID = dataJson.get("id").getAsString();
            // The back button is hidden first, so it shows again only when a visible header entry
            // asks for it below.
            rlBack.setVisibility(View.GONE);
            Iterator<AdvancedStyleData> listIterator = advancedStyles.listIterator();
            while (listIterator.hasNext()) {
                AdvancedStyleData advancedStyleData = listIterator.next();

                if (advancedStyleData.getType().equals("header")) {
                    if (advancedStyleData.isShow_header()) {
                        rlDiscoverTitle.setVisibility(View.VISIBLE);

                        tvTitle.setText(advancedStyleData.getHeader_text());
                        // Back appears only when the TM title bar is hidden and the page is not
                        // inside bottom navigation. In that case this header bar is the only place
                        // to go back.
                        if (isHideTmTitleBar && !isBottomNavigation) {
                            rlBack.setVisibility(View.VISIBLE);
                        } else {
                            rlBack.setVisibility(View.GONE);
                        }
                    }
                    // Header entries are taken out of the list once applied. Hiding them happens
                    // only through the isShow_header check, because the title bar is never set to
                    // GONE here.
                    listIterator.remove();
                } else if (advancedStyleData.getType().equals("tab")) {
                    List<AdvancedStyleData.DataBean> dataBeanList = advancedStyleData.getData();
                    // Each "tab" entry rebuilds the indicator and pager from scratch. With several
                    // tab entries, the last one processed is what remains on screen.
                    initMagicIndicator(dataBeanList);
                }
            }
        }
    }

    /**
     * 数据返回错误
     *
     * @param o            参数
     * @param throwable    异常信息
     */
    @Override
    public void onLayoutInfoError(Object o, Throwable throwable) {
        // Errors only stop the refresh state; the page keeps whatever it showed before.
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();
    }

    /**
     * 中途断开
     */
    @Override
    public void onLayoutInfoCancel(Object o, Throwable throwable) {
        // A cancelled request is treated like an error: the refresh state stops and the views stay
        // unchanged.
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();
    }

    /**
     * Builds one title and one page per entry with jump type 2 or 3, so titleDataList and the
     * pages, built anew on each call, stay index-aligned. Other jump types are skipped entirely.
     */
    private void initMagicIndicator(List<AdvancedStyleData.DataBean> dataBeanList) {
        final List<String> titleDataList = new ArrayList<>();
        fragments.clear();
        for (AdvancedStyleData.DataBean dataBean : dataBeanList) {
            // 2： Android跳转      3：js跳转
            if (dataBean.getJump_type() == 2 || dataBean.getJump_type() == 3) {
                Fragment fragment = null;
                // The title is added before the page is built, so each accepted entry contributes
                // exactly one title and, at the add below, exactly one page.
                titleDataList.add(dataBean.getText());
                if (dataBean.getJump_type() == 2) {
                    // android跳转
                    try {
                        // The Android URL is used as a fragment class name for
                        // Fragment.instantiate. If instantiation throws, fragment stays null and
                        // is replaced below.
                        fragment = Fragment.instantiate(getContext(), dataBean.getAndroid_url());
                    } catch (Exception e) {

                    }
                } else if (dataBean.getJump_type() == 3) {
                    // js跳转
                    fragment = new TmNewJsFragment();

                    JsonObject paramObject = new JsonObject();
                    paramObject.addProperty("urlStr", dataBean.getJump_url());
                    paramObject.addProperty("title", dataBean.getText());
                    // The params are read as a JSON list of key/value pairs. Each pair becomes a
                    // property of paramObject, and a key named "urlStr" or "title" replaces the
                    // value set above. For example, [{key "a", value "1"}] gives {"urlStr":...,
                    // "title":..., "a":"1"}.
                    String params = dataBean.getParams().toString();
                    if (!TextUtils.isEmpty(params)) {
                        List<AdvancedStyleData.DataBean.ParamsBean> paramsBeans = new Gson()
                                .fromJson(params, new TypeToken<List<AdvancedStyleData.DataBean.ParamsBean>>() {
                                }.getType());
                        if (paramsBeans != null) {
                            for (AdvancedStyleData.DataBean.ParamsBean paramsBean : paramsBeans) {
                                paramObject.addProperty(paramsBean.getKey(), paramsBean.getValue());
                            }
                        } else {
                            return;
                        }
                    }

                    Bundle bundle = new Bundle();
                    // TmNewJsFragment receives the merged object as a JSON string under "param",
                    // the same key this fragment reads its own arguments from.
                    bundle.putString("param", new Gson().toJson(paramObject));
                    fragment.setArguments(bundle);
                }
                // A null page becomes DiscoverAdvancedErrorFragment, so the pager and titles stay
                // the same length.
                fragments.add(fragment == null ? new DiscoverAdvancedErrorFragment() : fragment);
            }
        }

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Titles keep their own width instead of splitting the bar evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor(
                        TMSharedPUtil.getTMThemeColor(context)));
                // Unselected titles are black and the selected one uses the theme colour.
                // ColorTransitionPagerTitleView blends between the two while swiping.
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#000000"));
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorTransitionPagerTitleView.setText(titleDataList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        // Tapping a title selects the page at the same index, which relies on
                        // titleDataList and fragments staying aligned.
                        vpDiscoverAdvanced.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // The underline is wrapped to the title text width, and its corners are rounded by
                // 5dp converted to pixels.
                indicator.setRoundRadius(CommonUtil.dip2px(context, 5f));
                indicator.setColors(Color.parseColor(TMSharedPUtil.getTMThemeColor(context)));
                return indicator;
            }
        });
        magicDiscoverAdvanced.setNavigator(commonNavigator);

        DiscoverAdvancedViewPagerAdapter discoverAdvancedViewPagerAdapter = new DiscoverAdvancedViewPagerAdapter(
                getChildFragmentManager(), fragments
        );
        vpDiscoverAdvanced.setAdapter(discoverAdvancedViewPagerAdapter);
        // The offscreen limit equals the page count, so every tab's fragment stays alive once
        // created rather than being rebuilt on swipe.
        vpDiscoverAdvanced.setOffscreenPageLimit(fragments.size());
        // Binding makes pager swipes move the indicator; clicks move the pager through the
        // listener above.
        ViewPagerHelper.bind(magicDiscoverAdvanced, vpDiscoverAdvanced);
    }

    public void destroyFragments() {
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                // commitAllowingStateLoss lets removal proceed even after the fragment's state has
                // been saved. The list itself is not cleared here.
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

}
