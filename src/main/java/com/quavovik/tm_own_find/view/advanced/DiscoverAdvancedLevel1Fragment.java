/*
 * Shows a page of configurable rows (the "advanced style" layout) in a RecyclerView inside a
 * pull-to-refresh layout. The layout JSON comes either from the fragment arguments or from
 * `getAdvancedLayoutInfo(pageID)`, and it is applied in `onLayoutInfoNext`. That method moves any
 * header row into the title bar, drops rows that do not apply, and refills the list the adapter
 * shares. It then starts follow-up requests for weather (a location thread, then
 * `LocationHandler`, then `getWeather`), banner visibility and recently used items. Each follow-up
 * finds its row in `advancedStyleDataList` by type and refreshes only that position. Item clicks
 * record history, then open a page or a mini program.
 */
package com.quavovik.tm_own_find.view.advanced;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.bean.utils.TMLocationUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.quavovik.permissionlib.TMPermission;
import com.quavovik.tm_own_find.Adapter.advanced.DiscoverAdvancedAdapter;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;
import com.quavovik.tm_own_find.R;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.quavovik.tm_own_find.server.TMLoginedUserAjaxModel;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.server.bean.WeatherData;
import com.quavovik.tm_own_find.server.impl.TMLoginedUserAjaxModelImpl;
import com.quavovik.tm_own_find.utils.CommonUtil;
import com.quavovik.tm_own_find.utils.FindUtil;
import com.quavovik.tm_own_find.utils.StringU;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;
import com.quavovik.tm_own_find.view.FindThreeFragmentAutoFullActivity;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DiscoverAdvancedLevel1Fragment extends DiscoverAdvancedBaseFragment {

    private static final String TAG = DiscoverAdvancedLevel1Fragment.class.getSimpleName();
    /**
     * View references are filled by `initView`, which must run before any method here that touches
     * them.
     */
    private RecyclerView rvDiscoverAdvanced;
    private SmartRefreshLayout srlDiscover;
    private RelativeLayout rlDiscoverTitle, rlBack;
    private TextView tvTitle;
    private LinearLayout llContent;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same instance. The follow-up callbacks find
     * their rows in it by type.
     */
    private List<AdvancedStyleData> advancedStyleDataList;

    private DiscoverAdvancedAdapter discoverAdvancedAdapter;

    /**
     * App ids as strings. After `setHistoryApp` the most recent id comes first. The list is joined
     * with commas and sent to the server.
     */
    private List<String> historyIds;
    /**
     * Holds at most 10 items. This same list object is handed to the recently_used row, so
     * clearing or refilling it changes what that row references.
     */
    private ArrayList<DiscoverModelItem> historyModelList;

    /**
     * A `Handler` built with no looper argument binds to the creating thread. It is created in
     * `onViewCreated` on the main thread, so location results are handled there.
     */
    private LocationHandler locationHandler;
    /**
     * Used only for the delayed history fetch. Its pending tasks are dropped in `onDestroyView`.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True when the host title bar is hidden. It then adds top padding equal to the status-bar
     * height and, together with `isBottomNavigation`, decides whether the back button shows.
     */
    private boolean isHideTmTitleBar = false;
    private boolean isBottomNavigation = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_advanced_level1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: the handler, the views and the adapter must exist before
        // `refreshBackground` or `onLayoutInfoNext` use them further down.
        locationHandler = new LocationHandler(this);

        initView(view);

        initAdvancedStyleAdapter();

        Bundle bundle = getArguments();
        String advancedStyleData = "";
        if (bundle != null) {
            String param = "";
            // The host activity's class decides which argument key holds the page parameters:
            // "androidParam" under the bottom-navigation activity, "param" otherwise.
            String activityName = getActivity().getClass().getName();
            if (activityName.equals(TMUCConstant.Config.ACTIVITY_NAME_BOTTOM_NAV)) {
                param = bundle.getString("androidParam", "");
                // `is_need_title_bar` defaults to true, so when the key is missing the title bar
                // stays and `isHideTmTitleBar` is false.
                isHideTmTitleBar = !bundle.getBoolean("is_need_title_bar", true);
                isBottomNavigation = true;
            } else {
                param = bundle.getString("param", "");
                isBottomNavigation = false;
            }
            // Starts from the theme color and is replaced only if the param JSON carries
            // topBackgroundColor.
            String topBackgrountColor = TMSharedPUtil.getTMThemeColor(Objects.requireNonNull(getContext()));
            if (!TextUtils.isEmpty(param)) {
                Gson gson = new Gson();
                // Gson throws on a malformed param string. For example,
                // {"pageID":"12","topBackgroundColor":"1E90FF","tmHideNavgation":1} sets pageID
                // "12", a background of "#1E90FF" and a hidden host title bar.
                JsonObject obj = gson.fromJson(param, JsonObject.class);
                if (obj != null && obj.has("pageID")) {
                    pageID = obj.get("pageID").getAsString();
                }
                if (obj != null && obj.has("topBackgroundColor")) {
                    topBackgrountColor = obj.get("topBackgroundColor").getAsString();
                }
                if (obj != null && obj.has("tmHideNavgation")) {
                    // Only the value 1 hides the bar, and this overrides the value taken from
                    // `is_need_title_bar`.
                    isHideTmTitleBar = obj.get("tmHideNavgation").getAsInt() == 1;
                }
            }
            // A preloaded layout string in the same shape `onLayoutInfoNext` parses. Passing it
            // skips the network request.
            advancedStyleData = bundle.getString("advanced_style_data", "");

            refreshBackground(topBackgrountColor);
        } else {
            refreshBackground(TMSharedPUtil.getTMThemeColor(Objects.requireNonNull(getContext())));
        }

        if (isHideTmTitleBar) {
            // The status-bar height becomes the content's top padding, so rows start below it
            // while the host title bar is hidden.
            int topMargin = FindUtil.getStatusHeight(getActivity());
            llContent.setPadding(0, topMargin, 0, 0);
        }

        // With no preloaded layout the page is requested by `pageID`. If the param had no pageID
        // key, the value already held is used.
        if (TextUtils.isEmpty(advancedStyleData)) {
            getAdvancedLayoutInfo(pageID);
        } else {
            // No request produced this data, so an empty tag is passed.
            onLayoutInfoNext("", advancedStyleData);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending delayed `getHistoryApp`, so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Adds a missing "#" prefix, so "1E90FF" becomes "#1E90FF". `Color.parseColor` throws
     * `IllegalArgumentException` for a string it cannot parse. The title bar and the content area
     * get the same color.
     */
    public void refreshBackground(String color) {
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        rlDiscoverTitle.setBackgroundColor(Color.parseColor(color));
        llContent.setBackgroundColor(Color.parseColor(color));
    }

    private void initView(View view) {
        rlDiscoverTitle = view.findViewById(R.id.rlDiscoverTitle);
        rlBack = view.findViewById(R.id.rlBack);
        tvTitle = view.findViewById(R.id.tvTitle);
        llContent = view.findViewById(R.id.llContent);
        rvDiscoverAdvanced = view.findViewById(R.id.rvDiscoverAdvanced);
        srlDiscover = view.findViewById(R.id.srlDiscover);
        // Only pull-down refresh is used. The rows are loaded in one piece, so load-more is off.
        srlDiscover.setEnableLoadMore(false);

        // Refresh asks the parent fragment to reload this `pageID`. The cast throws
        // `ClassCastException` if the parent is not a `DiscoverAdvancedEntranceFragment`. This
        // fragment's `onLayoutInfoNext`, `onLayoutInfoError` and `onLayoutInfoCancel` stop the
        // spinner.
        srlDiscover.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ((DiscoverAdvancedEntranceFragment) getParentFragment()).getAdvancedLayoutInfo(pageID);
            }
        });

        //返回按钮
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getActivity().finish();
            }
        });

        // `findViewById` returns null when the inflated layout lacks an id, hence the checks. All
        // three title-bar parts take the theme title text color.
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }

        TextView tvBack = view.findViewById(R.id.tvBack);
        if (tvBack != null) {
            tvBack.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }

        ImageView ivCommonBack = view.findViewById(R.id.ivCommonBack);
        if (ivCommonBack != null) {
            ivCommonBack.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getContext())));
        }
    }

    private void initAdvancedStyleAdapter() {
        historyIds = new ArrayList<>();
        historyModelList = new ArrayList<>();

        advancedStyleDataList = new ArrayList<>();
        discoverAdvancedAdapter = new DiscoverAdvancedAdapter(getContext(), advancedStyleDataList);
        // Nested scrolling is turned off on the list, which sits inside the refresh layout.
        rvDiscoverAdvanced.setNestedScrollingEnabled(false);
        rvDiscoverAdvanced.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDiscoverAdvanced.setAdapter(discoverAdvancedAdapter);
        // `parentPosition` is the row's index in `advancedStyleDataList`; the "more" branch of
        // `discoverAdvancedItemClick` reads that row.
        discoverAdvancedAdapter.setOnDiscoverAdvancedItemClickListener(new OnDiscoverAdvancedItemClickListener() {
            @Override
            public void onItemClick(Object clickParam, int parentPosition) {
                discoverAdvancedItemClick(clickParam, parentPosition);
            }
        });
    }

    @Override
    protected void onLayoutInfoNext(Object tag, String data) {
        super.onLayoutInfoNext(tag, data);
        // The spinner is stopped before the checks below, so it stops even when the data is
        // rejected.
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();

        // An empty string or an empty array means nothing to show, and the current rows stay as
        // they are.
        if (data.equals("[]") || data.equals("[ ]") || TextUtils.isEmpty(data)) return;
        TMLog.i(TAG, "getAdvancedLayoutInfo = " + data);

        Gson gson = new Gson();
        // Expected shape: {"data":{"id":..,"param":"<JSON array as a string>"}}. The param value
        // is a string, so it is parsed a second time below.
        JsonObject obj = gson.fromJson(data, JsonObject.class);

        if (obj == null || !obj.has("data") || obj.get("data").isJsonNull())
            return;
        JsonObject dataObj = obj.getAsJsonObject("data");
        if (dataObj == null || !dataObj.has("param") || dataObj.get("param").isJsonNull())
            return;
        String param = dataObj.get("param").getAsString();

        List<AdvancedStyleData> styleDataList = gson.fromJson(param, new TypeToken<List<AdvancedStyleData>>() {
        }.getType());

        // An empty row list leaves the old rows and `pageID` unchanged.
        if (styleDataList == null || styleDataList.isEmpty()) return;
        // `pageID` is taken from the reply, so a later refresh asks for the page actually shown.
        pageID = dataObj.get("id").getAsString();

        boolean isLogin = false;
        // A user counts as logged in only when one is stored and its `member_id` is non-zero.
        if (TMSharedPUtil.getTMUser(getContext()) != null && TMSharedPUtil.getTMUser(getContext()).getMember_id() != 0) {
            isLogin = true;
        }

        boolean isHasWeather = false;
        boolean isHasBanner = false;

        // The title bar and back button are hidden by default and shown again only by a header row
        // with `show_header` set.
        rlDiscoverTitle.setVisibility(View.GONE);
        rlBack.setVisibility(View.GONE);

        // The iterator allows removing rows while scanning. For example, [header, weather(is_show
        // false), banner, grid] becomes [banner, grid] with `isHasBanner` true and no location
        // lookup.
        Iterator<AdvancedStyleData> advancedStyleDataListIt = styleDataList.listIterator();

        while (advancedStyleDataListIt.hasNext()) {
            AdvancedStyleData item = advancedStyleDataListIt.next();
            switch (item.getType()) {
                case "header":
                    if (item.isShow_header()) {
                        rlDiscoverTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(item.getHeader_text());
                        // The back button shows only when the host title bar is hidden and the
                        // host is not the bottom-navigation activity.
                        if (isHideTmTitleBar && isBottomNavigation == false) {
                            rlBack.setVisibility(View.VISIBLE);
                        } else {
                            rlBack.setVisibility(View.GONE);
                        }
                    }
                    // Header rows are always removed, even when hidden, because they fill the
                    // title bar rather than a list row.
                    advancedStyleDataListIt.remove();
                    break;
                case "recently_used":
                    if (isLogin) {
                        // The posted task runs after this method returns, unless the view is
                        // destroyed first. By then advancedStyleDataList holds the new rows, which
                        // getHistoryApp searches for the recently_used row. The user is checked
                        // again inside getHistoryApp because login state may change during the
                        // delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getHistoryApp();
                            }
                        }, 200);
                    } else {
                        advancedStyleDataListIt.remove();
                    }
                    break;
                case "weather":
                    // A hidden weather row is dropped, so no location lookup is started for it.
                    if (item.isIs_show()) {
                        isHasWeather = true;
                    } else {
                        advancedStyleDataListIt.remove();
                    }
                    break;
                // Banner rows always stay; the flag triggers a fetch of the banner's `banner_show`
                // value.
                case "banner":
                    isHasBanner = true;
                    break;
                // Any other row type is kept as it is.
                default:
            }
        }
        // The shared list is refilled in place, and the follow-ups below start only afterwards,
        // because their callbacks search this list by type.
        advancedStyleDataList.clear();
        advancedStyleDataList.addAll(styleDataList);
        discoverAdvancedAdapter.notifyDataSetChanged();

        if (isHasWeather) {
            getLocation();
        }

        if (isHasBanner) {
            getBannerShow();
        }

    }

    @Override
    protected void onLayoutInfoError(Object tag, Throwable error) {
        super.onLayoutInfoError(tag, error);
        // On error or cancel only the spinner stops, and the rows already shown stay.
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();
    }

    @Override
    protected void onLayoutInfoCancel(Object tag, Throwable error) {
        super.onLayoutInfoCancel(tag, error);
        srlDiscover.finishRefresh();
        srlDiscover.finishLoadMore();
    }

    private void getWeather(TMLocationInfo location) {
        // Without a location fix nothing is requested, and the weather row keeps no weather data.
        if (location != null && location.getLocation() != null) {
            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getContext());
            tmLoginedUserAjaxModel.getWeather(5, location.getLocation().getLatitude(), location.getLocation().getLongitude(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String data) {
                    if (data.equals("[]") || data.equals("[ ]") || TextUtils.isEmpty(data)) return;
                    TMLog.i(TAG, "getWeather = " + data);

                    Gson gson = new Gson();
                    JsonObject obj = gson.fromJson(data, JsonObject.class);

                    if (obj == null || !obj.has("data") || obj.get("data").isJsonNull())
                        return;
                    // The server's weather object is combined with the province, city and district
                    // from the location's address component.
                    WeatherData weatherData = gson.fromJson(obj.get("data").getAsJsonObject(), WeatherData.class);
                    weatherData.setProvince(location.getAddressComponent().getProvince());
                    weatherData.setCity(location.getAddressComponent().getCity());
                    weatherData.setDistrict(location.getAddressComponent().getDistrict());

                    // Unlike the banner and history lookups this loop does not stop at the first
                    // match, so every weather row gets the data. The list also scrolls back to the
                    // top.
                    for (int i = 0; i < advancedStyleDataList.size(); i++) {
                        AdvancedStyleData advancedStyleData = advancedStyleDataList.get(i);
                        if (advancedStyleData.getType().equals("weather")) {
                            advancedStyleData.setWeather(weatherData);
                            discoverAdvancedAdapter.notifyItemChanged(i);
                            rvDiscoverAdvanced.scrollToPosition(0);
                        }
                    }
                }

                @Override
                public void onError(Object tag, Throwable error) {

                }

                @Override
                public void onCancel(Object tag, Throwable error) {

                }
            });
        }
    }

    private void getLocation() {
        // Only the coarse permission is checked, but both location permissions are requested with
        // request code 1207. No location is fetched in this call in that case.
        if (!TMPermission.getInstance().hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1207);
        } else {
            // The location lookup runs on a new thread. The result goes back through
            // locationHandler with what = 1, the only value handleMessage acts on. A result with no
            // location (no fix, location off, auto_location "0") reaches getWeather, which does nothing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TMLocationInfo location = TMLocationUtils.getLocation(getActivity());
                    Message message = new Message();
                    message.what = 1;
                    message.obj = location;
                    locationHandler.sendMessage(message);
                }
            }).start();
        }
    }

    private void getHistoryApp() {
        if (TMSharedPUtil.getTMUser(getContext()) != null && TMSharedPUtil.getTMUser(getContext()).getMember_id() != 0) {
            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getContext());
            tmLoginedUserAjaxModel.getHistoryApp(TMSharedPUtil.getTMUser(getContext()).getMember_id(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String data) {
                    Log.d(TAG, "onNext: getHistoryApp" + data);
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                    // Replies with a code are handled below; a reply without one shows an error
                    // toast.
                    if (jsonObject != null && jsonObject.has("code")) {
                        int code = jsonObject.get("code").getAsInt();
                        if (200 == code) {
                            // History is reset only on code 200 with a non-null data field. A reply
                            // with another code leaves the old history untouched and shows no message.
                            // A reply without a code shows the toast below.
                            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                                historyIds.clear();
                                historyModelList.clear();
                                // The data field must be a JSON array. Only the first 10 entries
                                // are kept: a reply of 14 items keeps items 1 to 10 in server
                                // order.
                                JsonArray lists = jsonObject.getAsJsonArray("data");
                                for (JsonElement element : lists) {
                                    DiscoverModelItem discoverModelItem = new DiscoverModelItem();
                                    discoverModelItem.setInfo(element.getAsJsonObject());
                                    historyModelList.add(discoverModelItem);
                                    if (historyModelList.size() >= 10) {
                                        break;
                                    }
                                }

                                // `historyIds` is rebuilt in the same order as `historyModelList`,
                                // so the server's order becomes the local order.
                                for (int i = 0; i < historyModelList.size(); i++) {
                                    historyIds.add("" + historyModelList.get(i).getId());
                                }

                                for (int i = 0; i < advancedStyleDataList.size(); i++) {
                                    AdvancedStyleData advancedStyleData = advancedStyleDataList.get(i);
                                    if (advancedStyleData.getType().equals("recently_used")) {
                                        // Only the first recently_used row receives the list, and
                                        // the shared instance is passed to it.
                                        advancedStyleData.setHistory_list(historyModelList);
                                        discoverAdvancedAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable error) {
                    // Any request failure shows an error toast and keeps the old history.
                    Toast.makeText(getContext(), "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable error) {
                }
            });
        }
    }

    /**
     * Nothing happens when no user is logged in. The id moves to the front without duplicates:
     * ["3","7","9"] with a click on "7" becomes ["7","3","9"] and is sent as "7,3,9".
     */
    private void setHistoryApp(String app_id) {
        if (TMSharedPUtil.getTMUser(getContext()) != null && TMSharedPUtil.getTMUser(getContext()).getMember_id() != 0) {
            if (historyIds.contains(app_id)) historyIds.remove(app_id);
            // The local list is changed before the request, so it keeps the new order even if the
            // request fails.
            historyIds.add(0, app_id);
            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getContext());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("member_id", TMSharedPUtil.getTMUser(getContext()).getMember_id());
            jsonObject.addProperty("history", getHistoryString(historyIds));
            tmLoginedUserAjaxModel.setHistoryApp(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String data) {
                    Log.d(TAG, "onNext: getHistoryApp" + data);
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("code")) {
                        int code = jsonObject.get("code").getAsInt();
                        if (200 == code) {
                            // After a successful save the history is reloaded from the server,
                            // which also caps it at 10 items again.
                            getHistoryApp();
                        }
                    } else {
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable error) {
                    Toast.makeText(getContext(), "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable error) {
                }
            });
        }
    }

    /**
     * Joins with commas and no trailing comma: ["7","3"] gives "7,3", and an empty list gives "".
     */
    private String getHistoryString(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i));
            if (i < list.size() - 1) stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    private void discoverAdvancedItemClick(Object clickParam, int parentPosition) {
        // A click carries either a `DataBean` from a configured row or a `DiscoverModelItem` from
        // the recently used row; any other payload is ignored.
        if (clickParam == null) return;
        if (clickParam instanceof AdvancedStyleData.DataBean) {
            AdvancedStyleData.DataBean dataBean = ((AdvancedStyleData.DataBean) clickParam);
            // "more" opens a list of the whole row. The entire parent row, picked by
            // `parentPosition`, is passed as JSON.
            if (dataBean.getComponent_id().equals("more")) {
                Intent intent = new Intent(getContext(), DiscoverAdvancedMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", new Gson().toJson(advancedStyleDataList.get(parentPosition)));
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            } else {
                // History is recorded before the jump type is checked, so it is saved even when
                // jump_type 0 opens nothing.
                if (!TextUtils.isEmpty(dataBean.getComponent_id())) {
                    setHistoryApp(dataBean.getComponent_id());
                }

                Intent intent = new Intent(getContext(), FindThreeFragmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("model_name", dataBean.getText());
                // The params are turned into text and parsed again as key/value pairs, then
                // flattened into one object. For example,
                // [{"key":"a","value":"1"},{"key":"b","value":"2"}] becomes {"a":"1","b":"2"}.
                String content = dataBean.getParams().toString();

                JsonObject paramObj = new JsonObject();
                if (!TextUtils.isEmpty(content)) {
                    Type listType = new TypeToken<List<AdvancedStyleData.DataBean.ParamsBean>>() {
                    }.getType();
                    List<AdvancedStyleData.DataBean.ParamsBean> paramsList = new Gson().fromJson(content, listType);
                    if (paramsList == null) return;
                    for (AdvancedStyleData.DataBean.ParamsBean paramsBean : paramsList) {
                        paramObj.addProperty(paramsBean.getKey(), paramsBean.getValue());
                    }
                }

                // jump_type 0 opens nothing and 1 launches a mini program. Types 2 and 3 open
                // `FindThreeFragmentActivity` with bundle type 1 and 2 respectively. Any other
                // value still starts that activity, with only `model_name` set.
                if (dataBean.getJump_type() == 0) return;
                if (dataBean.getJump_type() == 1) {
                    goWxApp(paramObj);
                    return;
                } else if (dataBean.getJump_type() == 2) {
                    bundle.putString("url", dataBean.getAndroid_url());
                    bundle.putString("param", new Gson().toJson(paramObj));
                    bundle.putInt("type", 1);
                } else if (dataBean.getJump_type() == 3) {
                    bundle.putInt("type", 2);
                    // The jump URL goes through `CommonUtil.transferUrl`. If `StringU.isAutoFull`
                    // accepts the result, the auto-full activity is used instead.
                    bundle.putString("url", CommonUtil.transferUrl(dataBean.getJump_url()));
                    if (StringU.isAutoFull(bundle.getString("url"))) {
                        intent = new Intent(getContext(), FindThreeFragmentAutoFullActivity.class);
                    }
                    bundle.putString("param", new Gson().toJson(paramObj));
                }

                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        } else if (clickParam instanceof DiscoverModelItem) {
            DiscoverModelItem dataBean = ((DiscoverModelItem) clickParam);
            // History items always re-record their id, which moves them to the front of the
            // history.
            setHistoryApp("" + dataBean.getId());

            Intent intent = new Intent(getContext(), FindThreeFragmentActivity.class);
            Bundle bundle = new Bundle();
            String url = dataBean.getUrl();
            bundle.putString("model_name", dataBean.getModelName());
            // form 0 opens a web URL with bundle type 2, form 1 opens Android info with type 1,
            // and form 2 launches a mini program. Any other form starts the activity with only
            // `model_name`.
            if (dataBean.getForm() == 0) {
                bundle.putInt("type", 2);
                // A relative URL is prefixed with `TMServerConfig.BASE_URL`; "app/x.html" becomes
                // BASE_URL + "app/x.html". Absolute http and https URLs are used as they are.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = TMServerConfig.BASE_URL + url;
                    bundle.putString("url", url);
                } else {
                    bundle.putString("url", url);
                }
                if (StringU.isAutoFull(bundle.getString("url"))) {
                    intent = new Intent(getContext(), FindThreeFragmentAutoFullActivity.class);
                }
                bundle.putString("param", new Gson().toJson(dataBean.getParam()));
            } else if (1 == dataBean.getForm()) {
                bundle.putString("url", dataBean.getAndroidInfo());
                bundle.putString("param", new Gson().toJson(dataBean.getParam()));
                bundle.putInt("type", 1);
            } else if (2 == dataBean.getForm()) {
                goWxApp(dataBean.getParam());
                return;
            }
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * Fetches a server value and stores it on the banner row. Errors and cancels are ignored, so
     * the banner keeps its configured state.
     */
    private void getBannerShow() {
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getContext());
        tmLoginedUserAjaxModel.getBannerShow(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String data) {
                if (data.equals("[]") || data.equals("[ ]") || TextUtils.isEmpty(data)) return;
                TMLog.i(TAG, "getWeather = " + data);

                Gson gson = new Gson();
                JsonObject obj = gson.fromJson(data, JsonObject.class);

                if (obj == null || !obj.has("data") || obj.get("data").isJsonNull())
                    return;
                JsonObject dataObj = obj.getAsJsonObject("data");
                // Only the first banner row is updated, with the integer `banner_show` value.
                if (dataObj == null || !dataObj.has("banner_show")) return;
                for (int i = 0; i < advancedStyleDataList.size(); i++) {
                    AdvancedStyleData advancedStyleData = advancedStyleDataList.get(i);
                    if (advancedStyleData.getType().equals("banner")) {
                        advancedStyleData.setBanner_show(dataObj.get("banner_show").getAsInt());
                        discoverAdvancedAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable error) {

            }

            @Override
            public void onCancel(Object tag, Throwable error) {

            }
        });
    }

    private void goWxApp(JsonObject obj) {
        // username is required, path defaults to "" and type to 0.
        if (obj == null || obj.isJsonNull()) return;
        // A missing username shows a toast and opens nothing.
        if (!obj.has("username")) {
            Toast.makeText(getContext(), "小程序username不存在，无法跳转", Toast.LENGTH_LONG).show();
            return;
        }
        String userName = obj.get("username").getAsString();
        String path = "";
        if (obj.has("path")) {
            path = obj.get("path").getAsString();
        }
        int type = 0;
        if (obj.has("type")) {
            type = obj.get("type").getAsInt();
        }
        // All three launch callbacks only log, and nothing in this fragment reacts to the result.
        TMShareUtil.getInstance(getContext()).goWXApp(userName, path, type, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("sharemm4", "拉起小程序完成");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("sharemm4", "拉起小程序失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("sharemm4", "拉起小程序取消");
            }
        });
    }

    /**
     * Static, with only a weak reference to the fragment, so a queued location result does not
     * keep the fragment alive. If the fragment has been collected, the result is dropped.
     */
    private static class LocationHandler extends Handler {

        WeakReference<DiscoverAdvancedLevel1Fragment> mainFragmentWeakReference;

        public LocationHandler(DiscoverAdvancedLevel1Fragment fragment) {
            mainFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only `what == 1`, the value `getLocation` sends, is handled. The cast expects a
            // `TMLocationInfo` or null, and `getWeather` ignores null.
            if (msg.what == 1) {
                if (mainFragmentWeakReference.get() != null) {
                    mainFragmentWeakReference.get().getWeather((TMLocationInfo) msg.obj);
                }
            }
        }
    }

}
