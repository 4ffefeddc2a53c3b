/*
 * Searches companies by name and returns the chosen company's invitation code to the caller.
 * Pull-to-refresh and every keystroke in the search box both reach getCompany, which posts get_all
 * and the trimmed text and parses the JSON reply. A 200 reply with a data.list array fills
 * CompanyAdapter. Any other reply just stops the refresh indicators. mPage is only ever set to 0
 * here, so each successful response replaces the list rather than appending. Tapping a row calls
 * clickCom, which puts that row's invitec_code into the result under "result" with RESULT_OK and
 * finishes.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.inf.ItemListener;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.CompanyAdapter;

import java.util.List;

public class SearchInviteCompanyActivity extends UCBaseActivity implements ItemListener.Company{


    private RecyclerView companyList;
    private SmartRefreshLayout refreshLayout;
    private CompanyAdapter companyAdapter;
    private EditText et_key;
    /**
     * Page index checked in getCompany to choose between replacing and appending adapter data.
     */
    private int mPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        companyList = findViewById(R.id.companyList);
        refreshLayout = findViewById(R.id.refreshLayout);
        et_key = findViewById(R.id.et_key);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchInviteCompanyActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); //设置为垂直布局，这也是默认的
        companyList.setLayoutManager(linearLayoutManager);
        companyAdapter = new CompanyAdapter(this,this);
        companyList.setHasFixedSize(true);
        companyList.setNestedScrollingEnabled(false);
        companyList.setAdapter(companyAdapter);

        DividerItemDecoration decorationA = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getDrawable(R.drawable.uc_user_list_divider);
        decorationA.setDrawable(dividerDrawable);
        companyList.addItemDecoration(decorationA);
        initRefreshAndLoad();
        // Triggers the refresh listener once on open, so the first query runs with the search box
        // still empty.
        refreshLayout.autoRefresh();

        et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Seachal:", "变化:$s;$start;$before;$count");
                // Every text change starts a new refresh, or queries directly when a refresh is
                // already running. Each one queries with the current
                // trimmed text, so the list follows the latest keystrokes.
                if (!refreshLayout.autoRefresh()) {
                    // Resetting the page makes this direct query replace the list, as a
                    // pull-to-refresh would.
                    mPage = 0;
                    getCompany();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void initRefreshAndLoad() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));//   刷新,下拉头部,上拉脚部
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(false);   //    关闭自动加载
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);  //是否在加载的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 0;
                getCompany();
            }
        });

        // With load-more disabled the footer never fires a request, so the refresh listener and
        // the text watcher are the only callers of getCompany.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getCompany() {
        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("get_all", 1);
        // The keyword is trimmed, so text made only of spaces is sent as an empty string.
        jsonObject.addProperty("unit_name", et_key.getText().toString().trim());
        tMUserAjaxModel.getUnitInviteCode(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                // Both indicators are stopped before parsing, so the spinner ends whatever the
                // reply holds.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                TMLog.d(TAG, "getUnitInviteCode: " + string);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(string, JsonObject.class);
                // A null parse result or a missing code field goes to onError; a 200 reply without
                // data or list leaves the current list as it is.
                if (jsonObject != null && jsonObject.has("code")) {
                    int status = jsonObject.get("code").getAsInt();
                    if (200 == status) {
                        if (jsonObject.has("data")) {
                            JsonObject dataObject = jsonObject.getAsJsonObject("data");
                            if (dataObject.has("list")) {
                                // Each list entry stays a raw JsonObject; the adapter and clickCom
                                // read fields from it by key.
                                List<JsonObject> msgs = gson.fromJson(dataObject.get("list"),
                                        new TypeToken<List<JsonObject>>() {
                                        }.getType());
                                if (mPage == 0) {
                                    companyAdapter.setData(msgs);
                                } else {
                                    companyAdapter.addData(msgs);
                                }
                            }
                        }
                    }else{
                       // onError is called with nulls only to reuse its indicator cleanup; no
                       // message is shown.
                       onError(null,null);
                    }
                }else{
                    onError(null,null);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int i = view.getId();
        if (i == R.id.back_rl) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL= findViewById(R.id.base_header_rl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void clickCom(JsonObject jsonObject) {
        Intent intent = new Intent();
        // get returns null when invitec_code is absent, so every row passed here must carry that
        // key.
        intent.putExtra("result", jsonObject.get("invitec_code").getAsString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
