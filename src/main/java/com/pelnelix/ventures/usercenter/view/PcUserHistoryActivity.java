/*
 * Shows the signed-in user's browsing history as a paged list with pull-to-refresh, load-more and
 * an edit mode for deleting entries. getFootprintList is the single loader: it requests page
 * `index`, appends the parsed items to mDatas, pushes them to HistoryAdapter and advances `index`.
 * Refresh, and every successful delete or clear, set `index` back to 1 and reload, so page 1
 * replaces the list. changeEdit toggles edit mode, which shows the delete bar and locks the
 * SpringView. Tapping an entry opens either a native activity or a web page, depending on JSON
 * stored in the entry's extend field.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.pelnelix.ventures.usercenter.server.bean.UcHistoryListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Layout views are looked up in onCreate, so the fields below stay null until it runs.
 */
public class PcUserHistoryActivity extends UCBaseActivity implements View.OnClickListener {
    private static final String TAG = "PcUserHistoryActivity";
    private ImageView common_back_iv;
    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    /**
     * Every page loaded since the last reset of `index` to 1, in arrival order. The adapter is
     * handed this same list.
     */
    private List<UcHistoryListData> mDatas = new ArrayList<>();
    private SpringView springView;
    /**
     * 1-based number of the next page to request. It starts at 1, is reset to 1 on refresh, delete
     * and clear, and goes up by one after each successful page response.
     */
    private int index = 1;
    private int page_size = 20;
    private TextView editTextView;
    private TMUser tmUser;
    private TextView deleteTv1;
    private TextView deleteTv2;
    private View deleteLl;
    /**
     * Mirrors the adapter's edit state. It changes only in changeEdit, which flips it each time it
     * is called.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_history);
        common_back_iv = (ImageView) findViewById(R.id.common_back_iv);

        common_back_iv.setOnClickListener(this);

        tmUser = TMSharedPUtil.getTMUser(this);

        // Starts the first page load as soon as the user is read, using index 1.
        getFootprintList();

        recyclerView = (RecyclerView) findViewById(R.id.history_rv);

        historyAdapter = new HistoryAdapter(this);

        recyclerView.setAdapter(historyAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        historyAdapter.setClickListener(new HistoryAdapter.HistoryItemListener() {
            @Override
            public void  onHistoryItemClick(UcHistoryListData collectionListData) {
                String extend = collectionListData.getExtend();
                if (!TextUtils.isEmpty(extend)){
                    Gson gson = new Gson();

                    JsonObject jsonObject = gson.fromJson(extend,JsonObject.class);

                    if (jsonObject != null && jsonObject.has("androidInfo")){
                        JsonObject androidInfo = jsonObject.get("androidInfo").getAsJsonObject();

                        if (androidInfo != null && androidInfo.has("native") && androidInfo.has("src")
                                && androidInfo.has("paramStr") && androidInfo.has("wwwFolder")){
                            // Native entry: src holds a fully qualified activity class name, which
                            // is started with paramStr passed as an extra.
                            if (androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())){
                                String activityName = androidInfo.get("src").getAsString();
                                Class clazz = null;
                                try {
                                    clazz =  Class.forName(activityName);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                Intent intent = new Intent(PcUserHistoryActivity.this,clazz);
                                intent.putExtra("paramStr",androidInfo.get("paramStr").getAsString());
                                startActivity(intent);
                            }

                            // Web entry: this branch excludes the one above because it needs
                            // native to be false. The resulting URL goes to
                            // PcUserCollectionWebActivity under the paramStr extra.
                            if(!androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())){
                                Intent intent = new Intent();
                                if (androidInfo.get("src").getAsString().startsWith("http")){
                                    intent.putExtra("paramStr",androidInfo.get("src").getAsString());
                                }else {
                                    intent.putExtra("paramStr","file:///android_asset/pages/"+androidInfo.get("wwwFolder").getAsString() + androidInfo.get("src").getAsString());

                                }
                                intent.setClass(PcUserHistoryActivity.this,PcUserCollectionWebActivity.class);
                                startActivity(intent);
                            }
                        }
                    }


                }
            }

            @Override
            public void onSelectSizeChange(int selectSize) {
                if (selectSize == 0){
                    deleteTv2.setEnabled(false);
                    deleteTv2.setText("删除");
                }else {
                    deleteTv2.setEnabled(true);
                    deleteTv2.setText("删除("+selectSize +")");
                }
            }
        });

        editTextView = (TextView) findViewById(R.id.title_edit);

        editTextView.setOnClickListener(this);

        deleteLl = findViewById(R.id.delete_ll);
        deleteTv1 = (TextView) findViewById(R.id.delete_tv_1);
        deleteTv1.setOnClickListener(this);
        deleteTv2 = (TextView) findViewById(R.id.delete_tv_2);
        deleteTv2.setOnClickListener(this);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both listeners wait 100 ms, then close the spinner before starting the request,
                // so the indicator hides before the data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Refresh restarts from page 1, and getFootprintList clears mDatas when it
                        // sees page 1.
                        index = 1;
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
                        // Load-more keeps the current `index`, which already points one page past
                        // the last page received.
                        getFootprintList();

                    }
                }, 100);

            }
        });

        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

    }


    @Override
    public void onClick(View v) {
        // The click is reported to the tracker and the base class before it is dispatched by view
        // id.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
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
     * Asks for confirmation before clearing everything. Only the positive button calls clearAll;
     * cancelling or dismissing the dialog sends nothing.
     */
    private void showClearDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要清空吗？清空后将永久无法找回，请谨慎操作。")
                .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearAll();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(true);

        builder.show();
    }

    /**
     * Clears all history for the member_code of the stored user. On success it notifies listeners
     * through ModifyMemberSuccessEvent, flips edit mode and reloads from page 1. Error and cancel
     * both show the same failure toast.
     */
    private void clearAll(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("member_code",tmUser.getMember_code());
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        tmLoginedUserAjaxModel.clearHistory(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                Toast.makeText(PcUserHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // The clear button sits in the delete bar shown in edit mode, so this flip
                // normally returns the screen to normal mode.
                changeEdit();
                index=1;
                getFootprintList();
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcUserHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcUserHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendDeleteMessage(){
        // A null selection string makes this a no-op. The string is sent unchanged as
        // footprint_id, in whatever format the adapter builds.
        String selectString = historyAdapter.getSelectIdString();
        if (selectString != null){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("footprint_id",historyAdapter.getSelectIdString());
            TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
            tmLoginedUserAjaxModel.deleteHistory(jsonObject.toString(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    Toast.makeText(PcUserHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Same success path as clearAll: leave edit mode, then reload from page 1 so
                    // removed rows disappear.
                    changeEdit();
                    index =1;
                    getFootprintList();
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(PcUserHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancel(Object tag, Throwable e) {
                    Toast.makeText(PcUserHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Entering edit mode disables pull-to-refresh and load-more, so `index` and mDatas cannot
     * change while rows are being selected. The delete button starts disabled until
     * onSelectSizeChange reports a selection.
     */
    private void changeEdit(){
        if (isEdit){
            editTextView.setText("编辑");
            historyAdapter.setEdit(false);
            isEdit = false;
            deleteLl.setVisibility(View.GONE);
            springView.setEnable(true);
        }else {
            editTextView.setText("取消");
            historyAdapter.setEdit(true);
            isEdit = true;
            deleteLl.setVisibility(View.VISIBLE);
            deleteTv2.setEnabled(false);
            springView.setEnable(false);
        }
    }

    /**
     * Requests page `index` with page_size items per page, using a model instance that carries the
     * encrypted header. Outcomes: code 200 appends a page; 501 logs the user out and opens
     * UserCenterActivity; any other code shows the server's msg; a body with no code shows a
     * network error.
     */
    private void getFootprintList(){
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this,tmEncryptBean.getEncryptHeader());
        tmLoginedUserAjaxModel.getFootprintList(index,tmUser.getMember_code(),page_size,1,1,new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " +response);
                Gson gson = new Gson();
                JsonObject result = gson.fromJson(response,JsonObject.class);
                if (result != null && result.has("code")){
                    int code = result.get("code").getAsInt();
                    if (200 == code){
                        JsonObject data = result.get("data").getAsJsonObject();
                        // A page is applied only when data contains both totla_page and list.
                        // Otherwise mDatas and `index` stay unchanged.
                        if (data != null && data.has("totla_page") && data.has("list")){
                            // Page 1 replaces the list and later pages append. For example, after
                            // page 1 `index` is 2, and a load-more fetches page 2 and leaves
                            // `index` at 3.
                            if (index == 1){
                                mDatas.clear();
                            }
                            index++;

                            JsonArray lists = data.get("list").getAsJsonArray();
                            JsonArray time_lists = null;
                            if (data.has("time_list")){
                                time_lists = data.get("time_list").getAsJsonArray();
                            }


                            // Items are added only when time_list is also present. A response
                            // without it still advances `index` and pushes the unchanged list to
                            // the adapter.
                            if (lists != null && time_lists != null){
                                Log.d(TAG, "onNext: cfscds");
                                for (JsonElement list : lists) {
                                    Log.d(TAG, "onNext: 12232");
                                    UcHistoryListData ucHistoryListDataList = gson.fromJson(list, UcHistoryListData.class);
                                    // Every loaded row is marked as a normal item, not a title
                                    // row.
                                    ucHistoryListDataList.setIs_title(false);
                                    mDatas.add(ucHistoryListDataList);
                                }
                            }
                            historyAdapter.setData(mDatas);
                        }
                        // Edit mode is offered only while at least one item is loaded.
                        if (mDatas.size() == 0){
                            editTextView.setEnabled(false);
                        }
                        else {
                            editTextView.setEnabled(true);
                        }
                    }else  if (501 == code) {
                        Toast.makeText(PcUserHistoryActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        // Code 501: the stored user is cleared and ModifyMemberSuccessEvent is
                        // posted before the login screen opens, so listeners see the signed-out
                        // state.
                        TMSharedPUtil.clearTMUser(PcUserHistoryActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcUserHistoryActivity.this, UserCenterActivity.class));
                    }else {
                        Toast.makeText(PcUserHistoryActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();

                    }
                }else {
                    Toast.makeText(PcUserHistoryActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcUserHistoryActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcUserHistoryActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if (editTextView != null){
            editTextView.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        LinearLayout baseHeaderRL = (LinearLayout) findViewById(R.id.base_header_rl);
    }

}
