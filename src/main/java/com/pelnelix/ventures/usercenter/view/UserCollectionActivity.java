/*
 * Shows the signed-in user's saved collection in two tabs, loads it page by page from the server,
 * and lets the user open, delete or clear entries. Tab switches, pull-to-refresh, load-more and
 * the reloads after a delete all go through getStarList, which reads the shared index, tabNum and
 * lastRequestTime fields and appends parsed items to mDatas before passing them to the adapter.
 * Edit mode, toggled by changeEdit, shows the delete bar and turns off the spring gestures, while
 * the adapter reports selection counts back so the delete button can be enabled. A successful
 * clear or delete leaves edit mode and reloads page 1.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.UcCollectionListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.CollectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserCollectionActivity extends UCBaseActivity implements View.OnClickListener  {


    /**
     * Holds every item loaded so far for the current tab; page 1 replaces it and later pages
     * append to it, and the adapter is handed this same list.
     */
    private List<UcCollectionListData> mDatas = new ArrayList<>();

    private RecyclerView recyclerView;
    private CollectionAdapter collectionAdapter;

    private View deleteLl;
    private TextView deleteTv1;
    private TextView deleteTv2;


    private TextView editTv;
    private SpringView springView;
    /**
     * Tracks whether the delete bar and item selection are showing; only changeEdit flips it.
     */
    private boolean isEdit = false;
    private final static String TAG ="UserCollectionActivity";
    /**
     * Collection type sent to the server: 1 for the tab titled "文章", 2 for the tab titled "视频",
     * and it starts at 1.
     */
    private int tabNum = 1;
    /**
     * Page number the next getStarList call asks for; it advances by one after each accepted reply
     * that carries a list.
     */
    private int index = 1;
    private int page_size = 20;
    private TMUser tmUser;
    /**
     * Stamp of the newest stamped request; replies whose stamp differs from it are discarded.
     */
    private long lastRequestTime;
    private TabLayout shouchang_tab_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection);


        ImageView common_back_iv = (ImageView) findViewById(R.id.common_back_iv);
        common_back_iv.setOnClickListener(this);

        // The stored user supplies the member code for the list, clear and delete requests.
        tmUser = TMSharedPUtil.getTMUser(this);
        shouchang_tab_layout= (TabLayout) findViewById(R.id.shouchang_tab_layout);
        shouchang_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stamping here makes any reply still pending for the other tab stale, so it
                // cannot overwrite the new tab's list.
                lastRequestTime = System.currentTimeMillis();
                // Leaving edit mode first keeps selections from the old tab out of the new list.
                if(isEdit){
                    changeEdit();
                }
                // A new tab always starts again from page 1, so its first reply clears mDatas.
                index = 1;
                if (tab.getText().toString().equals("视频")){
                    tabNum = 2;
                }
                if (tab.getText().toString().equals("文章")){
                    tabNum = 1;
                }
                getStarList(lastRequestTime);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        changeTabsFont();
        // The first load passes 0 while lastRequestTime is still 0, so its stamp is 0 and its
        // reply is kept until a tab switch or refresh sets a new stamp.
        getStarList(0);


        recyclerView = (RecyclerView) findViewById(R.id.collection_list);
        collectionAdapter = new CollectionAdapter(this);
        collectionAdapter.setClickListener(new CollectionAdapter.CollectionItemListener() {
            @Override
            public void onCollectionItemClick(UcCollectionListData collectionListData) {
                // The item's extend field is a JSON string; only an androidInfo object holding all
                // four keys native, src, paramStr and wwwFolder leads anywhere, and any other
                // shape makes the click do nothing.
                String extend = collectionListData.getExtend();
                if (!TextUtils.isEmpty(extend)) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(extend, JsonObject.class);
                    if (jsonObject != null && jsonObject.has("androidInfo")) {
                        JsonObject androidInfo = jsonObject.get("androidInfo").getAsJsonObject();
                        if (androidInfo != null && androidInfo.has("native") && androidInfo.has("src") && androidInfo.has("paramStr") && androidInfo.has("wwwFolder")) {
                            // With native true and a non-empty src, src is taken as a fully
                            // qualified activity class name that is loaded by reflection and given
                            // paramStr as an extra.
                            if (androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())) {

                                String activityName = androidInfo.get("src").getAsString();
                                Class clazz = null;
                                try {
                                    clazz = Class.forName(activityName);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Skip unknown activity classes instead of launching a null component
                                if (clazz != null) {
                                    Intent intent = new Intent(UserCollectionActivity.this, clazz);
                                    intent.putExtra("paramStr", androidInfo.get("paramStr").getAsString());

                                    startActivity(intent);
                                }
                            }

                            // With native false and a non-empty src, the page opens in
                            // PcUserCollectionWebActivity; an src starting with "http" is passed
                            // unchanged as the URL.
                            if (!androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())) {

                                Intent intent = new Intent();
                                if (androidInfo.get("src").getAsString().startsWith("http")) {
                                    intent.putExtra("paramStr", androidInfo.get("src").getAsString());
                                } else {
                                    intent.putExtra("paramStr", "file:///android_asset/pages/" + androidInfo.get("wwwFolder").getAsString() + androidInfo.get("src").getAsString());
                                }
                                intent.setClass(UserCollectionActivity.this, PcUserCollectionWebActivity.class);

                                startActivity(intent);
                            }
                        }
                    }


                }


            }

            @Override
            public void onSelectSizeChange(int selectSize) {
                // The adapter reports the selection count, so three selected items show the label
                // "删除(3)", and zero disables the button so nothing empty is sent.
                if (selectSize == 0) {
                    deleteTv2.setEnabled(false);
                    deleteTv2.setText("删除");
                } else {
                    deleteTv2.setEnabled(true);
                    deleteTv2.setText("删除(" + selectSize + ")");
                }
            }
        });
        recyclerView.setAdapter(collectionAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        editTv = (TextView) findViewById(R.id.title_edit);
        editTv.setOnClickListener(this);

        deleteLl = findViewById(R.id.delete_ll);
        deleteTv1 = (TextView) findViewById(R.id.delete_tv_1);
        deleteTv1.setOnClickListener(this);
        deleteTv2 = (TextView) findViewById(R.id.delete_tv_2);
        deleteTv2.setOnClickListener(this);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The 100 ms delay lets the spring header finish before the refresh runs; it
                // resets to page 1 and takes a fresh stamp so older pending replies are dropped.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //结束刷新
                        springView.onFinishFreshAndLoad();
                        index = 1;
                        lastRequestTime = System.currentTimeMillis();
                        getStarList(lastRequestTime);
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //结束刷新
                        springView.onFinishFreshAndLoad();
                        // Load-more keeps the current page counter and passes 0, so its reply is
                        // checked against the stamp that was current when it was sent.
                        getStarList(0);
                    }
                }, 100);
            }
        });

        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
    }


    /**
     * Applies the Songti font and title text colour to every tab only when the "Typeface"
     * preference holds 2; any other value, including the default 0, leaves the tabs as they are.
     */
    private void changeTabsFont() {
       SharedPreferences sp = getApplicationContext().getSharedPreferences("Typeface", Context.MODE_PRIVATE);
       if(sp != null){
           int typeface_switch=sp.getInt("Typeface",0);
           if(typeface_switch==2){
               // A missing font asset or an unparsable colour throws here, and the catch keeps
               // that from stopping the screen.
               try {
               for (int i = 0; i < shouchang_tab_layout.getTabCount(); i++) {
                   TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                   Typeface mtypeface=Typeface.createFromAsset(getAssets(), "Songti.ttc");
                   tv.setTypeface(mtypeface);
                   tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
                   //设置tab的默认样式
                   shouchang_tab_layout.getTabAt(i).setCustomView(tv);
               }
               }
               catch (Exception e){
                   e.printStackTrace();
               }

           }
       }


    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        // Clicks are dispatched by view id: back closes the screen, the title toggles edit mode,
        // and the two delete-bar labels clear all or delete the selection.
        int viewId = v.getId();
        if (viewId == R.id.common_back_iv) {
            finish();
        } else if (viewId == R.id.title_edit) {
            changeEdit();
        } else if (viewId == R.id.delete_tv_1) {
            showClearDialog();
        } else if (viewId == R.id.delete_tv_2) {
            sendDeleteMessage();
        }
    }

    /**
     * Clearing cannot be undone, so it runs only after the user confirms in this dialog;
     * cancelling just dismisses it.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要清空吗？清空后将永久无法找回，请谨慎操作。").setPositiveButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAll();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Sends the member code together with the current tabNum, so only the type shown in the
     * selected tab is cleared.
     */
    private void clearAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code", tmUser.getMember_code());
        jsonObject.addProperty("type", tabNum);

        TMLoginedUserAjaxModel tmUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(UserCollectionActivity.this);
        tmUserAjaxModel.clearCollection(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // The event tells other listeners that the member's data changed.
                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                Toast.makeText(UserCollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // On success, leave edit mode and reload from page 1 with stamp 0, so the reply is
                // kept unless a later tab switch or refresh supersedes it.
                changeEdit();
                index = 1;
                getStarList(0);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Errors and cancellations leave edit mode and the loaded list as they were.
                Toast.makeText(UserCollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(UserCollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void sendDeleteMessage() {
        // Nothing is sent when the adapter returns a null selection string.
        if (collectionAdapter.getSelectIdString() != null) {
            JsonObject jsonObject = new JsonObject();
            // The adapter supplies the selected ids already joined into one string under star_id.
            jsonObject.addProperty("star_id", collectionAdapter.getSelectIdString());

            TMLoginedUserAjaxModel tmUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(UserCollectionActivity.this);
            tmUserAjaxModel.deleteStarList(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    Toast.makeText(UserCollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // The delete button can only be pressed in edit mode, so this toggle turns
                    // edit mode off before page 1 is reloaded.
                    changeEdit();
                    index = 1;
                    getStarList(0);
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(UserCollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Toast.makeText(UserCollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Requests page index of type tabNum, page_size items at a time, and handles the reply on the
     * callback; time is the stamp for this request, and 0 means use the current one.
     */
    private void getStarList(long time) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // Each call builds a fresh TMEncryptBean and passes its header when fetching the model
        // instance.
        TMLoginedUserAjaxModel tmUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(UserCollectionActivity.this, tmEncryptBean.getEncryptHeader());
        // Worked example: a tab switch at 1000 stamps 1000, then a refresh at 1500 stamps 1500;
        // when the tab's reply arrives, 1000 differs from 1500 and it is dropped, while a later
        // load-more passes 0 and takes 1500.
        final long stamp = time == 0 ? lastRequestTime : time;
        tmUserAjaxModel.getStarList(index, tmUser.getMember_code(), page_size, tabNum, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // A response is dropped when its request's stamp is no longer the latest. Tab
                // switches and pull-to-refresh stamp their requests, so an older tab's reply cannot
                // overwrite the newer list. Load-more and post-delete reloads pass 0 and take the
                // stamp current when they are sent.
                if(stamp != lastRequestTime){
                    Log.d(TAG, "onNext: 丢弃");
                    return;
                }
                Log.d(TAG, "onNext: "+response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                // A reply that does not parse or has no code is shown as a network error.
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        JsonObject data = thirdLoginAll.get("data").getAsJsonObject();

                        // totla_page is only checked for presence; the page count itself is not
                        // read.
                        if (data != null && data.has("totla_page") && data.has("list")) {
                            // Page 1 replaces the list, so refreshes, tab switches and reloads
                            // after a delete do not duplicate items.
                            if (index == 1) {
                                mDatas.clear();
                            }
                            // With page_size 20, the first accepted reply moves index from 1 to 2,
                            // so the next load-more asks for page 2 and appends up to 20 more
                            // items.
                            index++;

                            JsonArray lists = data.get("list").getAsJsonArray();
                            if (lists != null) {
                                for (JsonElement list : lists) {
                                    UcCollectionListData ucCollectionListData = gson.fromJson(list, UcCollectionListData.class);

                                    mDatas.add(ucCollectionListData);
                                }
                            }

                            collectionAdapter.setData(mDatas, tabNum);
                        }
                        // Editing is offered only when there is something to select, so an empty
                        // list disables the edit title.
                        if (mDatas.size() == 0) {
                            editTv.setEnabled(false);
                        } else {
                            editTv.setEnabled(true);
                        }
                    } else if (501 == code) {
                        Toast.makeText(UserCollectionActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(UserCollectionActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(UserCollectionActivity.this, UserCenterActivity.class));
                    } else {
                        // Any other code shows the server's msg text to the user.
                        Toast.makeText(UserCollectionActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserCollectionActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserCollectionActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(UserCollectionActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toggles edit mode: entering shows the delete bar with fresh labels, keeps delete disabled
     * until something is selected, and disables pull-to-refresh and load-more; leaving reverses
     * each of these.
     */
    private void changeEdit() {
        if (isEdit) {
            deleteLl.setVisibility(View.GONE);
            collectionAdapter.setEdit(false);
            isEdit = false;
            editTv.setText("编辑");

            springView.setEnable(true);
        } else {
            deleteLl.setVisibility(View.VISIBLE);
            deleteTv1.setText("一键清空");
            deleteTv2.setText("删除");
            deleteTv2.setEnabled(false);
            collectionAdapter.setEdit(true);
            isEdit = true;
            editTv.setText("取消");

            springView.setEnable(false);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        LinearLayout baseHeaderRL = (LinearLayout) findViewById(R.id.base_header_rl);
        if (baseHeaderRL != null) {
            TextView title_edit = (TextView) findViewById(R.id.title_edit);

            title_edit.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            shouchang_tab_layout.setTabTextColors(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)), Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            shouchang_tab_layout.setSelectedTabIndicatorColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));

        }
    }
}
