/*
 * Loads a paged message list from the server and shows it in a ListView whose adapter reads mDatas
 * directly, so appending to mDatas and notifying the adapter is how rows appear. onCreate requests
 * the first page. Pull-to-refresh clears the list and resets paging state before reloading, and
 * load-more asks for the next page. isMore, isLoading, index and requestSeq together decide
 * whether a request may start and whether a response is still current. Tapping a row that has a
 * URL opens it in UserCenterAdvActivity, or through an implicit intent when its query marks it as
 * new-JS.
 */
package com.pelnelix.ventures.usercenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.UcmessageListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PcWeiduNewActivity extends UCBaseActivity implements View.OnClickListener {
    private final static String TAG = "PcUserHistoryActivity";

    private TabLayout shouchang_tab_layout;
    /**
     * The same list object is handed to AdapterForList, so both see every add and clear.
     */
    private List<UcmessageListData> mDatas = new ArrayList<>();
    private AdapterForList listAdapter;
    private ImageView common_back_iv;
    private TMUser tmUser;
    /**
     * Read only by the adapter's getItemViewType.
     */
    private int tabNum = 1;

    private SpringView springView;
    private ListView listView;
    /**
     * One-based number of the next page to request; it is advanced after each parsed page and
     * reset to 1 on refresh.
     */
    private int index = 1;
    private int page_size = 20;
    /**
     * Becomes false once the page just loaded is the last one reported by total_page, which stops
     * further load-more requests.
     */
    private Boolean isMore = true;
    /**
     * Bumped for each request and on refresh; a callback whose captured seq no longer equals it is
     * treated as stale.
     */
    private int requestSeq = 0;
    /**
     * True while a request is in flight, so a repeated load-more cannot fetch the same page twice.
     */
    private boolean isLoading = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pc_weidu_new);

        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("消息");

        tmUser = TMSharedPUtil.getTMUser(this);

        getFootprintList();
        listView = (ListView) findViewById(R.id.collection_list);
        listAdapter = new AdapterForList(this, mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String url = mDatas.get(position).getUrl();
                if(!TextUtils.isEmpty(url)){
                    // Relative paths get the server base prefix, e.g. "/msg/7" becomes BASE_URL +
                    // "/msg/7"; both http and https URLs pass unchanged.
                    if(!url.startsWith("http")){
                        url = TMServerConfig.BASE_URL+url;
                    }
                    Intent intentAdvertisingDetails = new Intent(PcWeiduNewActivity.this, UserCenterAdvActivity.class);
                    intentAdvertisingDetails.putExtra("launchAdvertisingLinksAndroid", url);
                    intentAdvertisingDetails.putExtra("launchAdvertisingTitleAndroid", "消息");

                    // URLs whose query carries isNewJS=1 or isnewjs=1 go to the fragment route,
                    // and the intent built above is not used.
                    if(isNewJS(url)){
                        gotoNewJS(url);
                    }else{
                        startActivity(intentAdvertisingDetails);
                    }

                }



            }
        });


        springView = (SpringView) findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();

                        // Clearing and notifying first keeps the ListView from showing old rows
                        // while the first page reloads.
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();

                        isMore = true;
                        index = 1;
                        // Makes any response still in flight from before the refresh stale, and
                        // clearing isLoading lets the new request start even though that old one
                        // never finished.
                        requestSeq++;
                        isLoading = false;
                        getFootprintList();
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Does nothing when no pages remain or a request is pending, because
                        // getFootprintList checks both.
                        getFootprintList();
                    }
                }, 100);
            }
        });

        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
    }

    /**
     * Builds an implicit intent whose action is the package name plus ".find.normal". Its bundle
     * names a fragment class under "url", carries a JSON "param" holding the target URL, and sets
     * type 1.
     */
    private void gotoNewJS(String urlStr){
        String action = getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");

        //跳转页面的入参
        Gson gson = new Gson();
        //创建json对象
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", urlStr);
        // URLs containing this marker also get tmHideNavgation=1, giving a param such as
        // {"urlStr":"...","tmHideNavgation":1}.
        if(urlStr.contains("tenma02xsdwmjs_woryx")){
            jsonObject.addProperty("tmHideNavgation", 1);
        }
        bundle.putString("param", gson.toJson(jsonObject));
        bundle.putInt("type", 1);

        //跳转带参数
        pushIntent.putExtras(bundle);
        startActivity(pushIntent);
    }

    private boolean isNewJS(String url){
        String isNewJS = getValueByName(url,"isNewJS");
        String isnewjs = getValueByName(url,"isnewjs");
        return ("1".equals(isNewJS) || "1".equals(isnewjs));
    }
    /**
     * Takes the text after the first '?' (or the whole string when there is none, since indexOf
     * gives -1 and substring(0) keeps everything), splits it on '&', and returns the first segment
     * containing name anywhere, with every "name=" removed. Example: "a.html?x=2&isNewJS=1" yields
     * "isNewJS=1", then "1". It returns "" when no segment matches.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Clicks are tracked and passed to the base class; only back_rl closes the screen.
     */
    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.back_rl) {
            finish();

        }
    }

    private void getFootprintList() {

        // Both guards must pass: pages remain and no current request is pending.
        if (isMore && !isLoading) {

            isLoading = true;
            // The callback captures this number so it can tell whether a later refresh has
            // superseded it.
            final int seq = ++requestSeq;
            TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
            tMUserAjaxModel.messageList(index, page_size, new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    // A stale response is dropped without touching isLoading, which now belongs to
                    // the newer request.
                    if (seq != requestSeq) {
                        return;
                    }
                    isLoading = false;
                    Gson gson = new Gson();
                    JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                    if (null != thirdLoginAll && thirdLoginAll.has("code")) {
                        int code = thirdLoginAll.get("code").getAsInt();
                        if (200 == code) {
                            JsonObject data = thirdLoginAll.get("data").getAsJsonObject();
                            if (null != data && data.has("total_page") && data.has("list")) {

                                // Example: with total_page 3, loading page 1 keeps isMore true and
                                // moves index to 2; loading page 3 sets isMore false and index
                                // becomes 4. A total_page of 0 or 1 stops after the first page.
                                if (index >= data.get("total_page").getAsInt()) {
                                    isMore = false;
                                } else {
                                    isMore = true;
                                }
                                index++;

                                JsonArray lists = data.get("list").getAsJsonArray();
                                if (null != lists) {
                                    // Each array element is converted on its own and appended
                                    // after the existing rows, so pages accumulate in server
                                    // order.
                                    for (JsonElement list : lists) {
                                        UcmessageListData ucCollectionListData = gson.fromJson(list, UcmessageListData.class);
                                        mDatas.add(ucCollectionListData);
                                    }

                                    listAdapter.notifyDataSetChanged();

                                }
                            }


                        } else if (501 == code) {
                            Toast.makeText(PcWeiduNewActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                            TMSharedPUtil.clearTMUser(PcWeiduNewActivity.this);
                            EventBus.getDefault().post(new ModifyMemberSuccessEvent());

                            startActivity(new Intent(PcWeiduNewActivity.this, UserCenterActivity.class));
                        } else {
                            // Any other code shows the server's msg text.
                            Toast.makeText(PcWeiduNewActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A null body or one without a code field is reported as a network error.
                        Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // Only the current request may release the loading flag; the toast is shown
                    // even for stale failures.
                    if (seq == requestSeq) {
                        isLoading = false;
                    }
                    Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    if (seq == requestSeq) {
                        isLoading = false;
                    }
                    Toast.makeText(PcWeiduNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * 内部适配器
     */
    private class AdapterForList extends BaseAdapter {
        private Context context = null;
        private List<UcmessageListData> results;
        private ImageView img_icon_video;

        public AdapterForList(Context context, List<UcmessageListData> results) {
            this.context = context;
            this.results = results;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Reports type 1 when tabNum is 1 and type 2 otherwise.
            return 1 != tabNum ? 2 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row instead of reusing convertView, so no row carries
            // state over from another position.
            View view = LayoutInflater.from(context).inflate(R.layout.content_pc_weidu_new, parent, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView iv_logo_message = view.findViewById(R.id.iv_logo_message);
            // All rows show the same logo resource.
            iv_logo_message.setImageResource(TMConstant.logo);
            TextView push_time = (TextView) view.findViewById(R.id.push_time);
            TextView content = (TextView) view.findViewById(R.id.content);
            TextView url = (TextView) view.findViewById(R.id.url);

            title.setText(results.get(position).getTitle());
            push_time.setText(results.get(position).getPush_time());
            content.setText(results.get(position).getContent());
            url.setText("查看详情>>");
            // The details link is hidden when the item has no URL, which matches the click handler
            // ignoring such rows.
            if(TextUtils.isEmpty(results.get(position).getUrl())){
                url.setVisibility(View.GONE);
            }else{
                url.setVisibility(View.VISIBLE);
            }


            return view;
        }

        /**
         * results is the activity's mDatas, so adding here also changes the activity's list unless
         * results was null and got replaced.
         */
        public void add(UcmessageListData data) {
            if (results == null) {
                results = new ArrayList<>();
            }
            results.add(data);
            notifyDataSetChanged();
        }

        /**
         * Clears the shared list in place, so mDatas empties as well.
         */
        public void clear() {
            if (results != null) {
                results.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();

        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
    }
}
