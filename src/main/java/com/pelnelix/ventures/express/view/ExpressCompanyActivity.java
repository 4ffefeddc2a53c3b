/*
 * Shows every express company, fetched once when the screen is created. The list is sorted by
 * pinyin initial, with a letter side bar for jumping and a text box for filtering, and the tapped
 * company is returned to the caller. getExpressCompany fills expressCompanyBeans, the list passed
 * to the adapter's constructor, and then calls notifyDataSetChanged. filterData later gives the
 * adapter a replacement list through updateListView. The side bar and item clicks read the
 * adapter's current list, not expressCompanyBeans, so positions match the rows on screen even
 * while a filter is active.
 */
package com.pelnelix.ventures.express.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.adapter.ExpressCompanyAdapter;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;
import com.pelnelix.ventures.express.model.TMEPModelManager;
import com.pelnelix.ventures.express.utils.CharacterParser;
import com.pelnelix.ventures.express.utils.PinyinComparator;
import com.pelnelix.ventures.express.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressCompanyActivity extends TMActivity implements ExpressCompanyAdapter.OnItemClickListener, View.OnClickListener {

    private EditText searchEt;
    private RelativeLayout backBtn;

    private RecyclerView expressCompanyLv;
    private WaveSideBar sideBar;

    /**
     * Turns company names into pinyin, which is used both for the sort letters and for the filter
     * prefix match.
     */
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * This is the master list filled by getExpressCompany. While a filter is active, the adapter
     * may be showing a different list.
     */
    private List<ExpressCompanyBean> expressCompanyBeans;
    private ExpressCompanyAdapter expressCompanyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_company);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("快递公司");

        searchEt = (EditText) findViewById(R.id.search_et);
        backBtn = (RelativeLayout) findViewById(R.id.back_rl);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        expressCompanyBeans = new ArrayList<>();
        expressCompanyAdapter = new ExpressCompanyAdapter(this, expressCompanyBeans, this);
        expressCompanyLv = (RecyclerView) findViewById(R.id.express_company_lv);
        expressCompanyLv.setLayoutManager(new LinearLayoutManager(this));
        expressCompanyLv.setAdapter(expressCompanyAdapter);

        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans the adapter's current list for the first row whose sort letter equals the
                // chosen index, then scrolls that row to the top with zero offset. If no row
                // matches, nothing scrolls.
                for (int i = 0; i < expressCompanyAdapter.getExpressCompany().size(); i++) {
                    if (expressCompanyAdapter.getExpressCompany().get(i).getSortLetters().equals(index)) {
                        ((LinearLayoutManager) expressCompanyLv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }

        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is re-run on every keystroke. Clearing the box restores the full
                // list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Color.parseColor throws if the stored theme color is not a parseable color string.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        getExpressCompany();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // super.onClick runs before the id check. Only the back button is handled in this class.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.back_rl) {
            finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //修改沉浸式状态栏
        StatusBarUtil.translucentStatusBar(ExpressCompanyActivity.this, true);
    }

    private void getExpressCompany() {
        Map<String, String> requestParam = new HashMap<>();
        // An empty expName with page 1 and a maxSize of Integer.MAX_VALUE (2147483647) asks for a
        // single page as large as an int allows, so the list is not paged.
        requestParam.put("expName", "");
        requestParam.put("maxSize", String.valueOf(Integer.MAX_VALUE));
        requestParam.put("page", "1");

        TMEPModelManager.getInstance(this).getExpressCompany(requestParam, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject responseJsonObj = gson.fromJson(response, JsonObject.class);
                // A nonzero showapi_res_code means failure. In that case the showapi_res_error
                // text is shown as a toast and the list is left unchanged.
                int showapi_res_code = responseJsonObj.get("showapi_res_code").getAsInt();
                if (showapi_res_code != 0) {
                    Toast.makeText(ExpressCompanyActivity.this, responseJsonObj.get("showapi_res_error").getAsString(), Toast.LENGTH_LONG).show();
                } else {
                    JsonArray expressList = responseJsonObj.getAsJsonObject("showapi_res_body").getAsJsonArray("expressList");
                    for (JsonElement element : expressList) {
                        ExpressCompanyBean expressCompanyBean = gson.fromJson(element, ExpressCompanyBean.class);
                        // Takes the first character of the name's pinyin and upper-cases it. For
                        // example, pinyin starting with "s" gives "S", while a leading digit or
                        // symbol fails the [A-Z] test and gets "#". An empty pinyin string makes
                        // substring(0, 1) throw.
                        String sortString = characterParser.getSelling(expressCompanyBean.getExpName()).substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            expressCompanyBean.setSortLetters(sortString.toUpperCase());
                        } else {
                            expressCompanyBean.setSortLetters("#");
                        }
                        expressCompanyBeans.add(expressCompanyBean);

                    }
                    // Sorting happens after every row has its sort letter, so pinyinComparator
                    // compares finished rows and each letter's first row is the one the side bar
                    // jumps to.
                    Collections.sort(expressCompanyBeans, pinyinComparator);
                    expressCompanyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Network and parse failures appear only as a toast with the exception message.
                // The list is left as it was.
                Toast.makeText(ExpressCompanyActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Builds the list shown for the given text and hands it to the adapter, sorted, through
     * updateListView. An empty text gives the full list. Otherwise the list holds the companies
     * whose name contains the text or whose pinyin starts with it.
     */
    private void filterData(String filterStr) {
        // Until the company list has loaded there is nothing to filter, so typing has no effect.
        if (expressCompanyBeans == null || expressCompanyBeans.size() == 0) {
            return;
        }
        List<ExpressCompanyBean> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the master list itself, so the sort below reorders
            // expressCompanyBeans in place.
            filterDateList = expressCompanyBeans;
        } else {
            filterDateList.clear();
            for (ExpressCompanyBean expressCompanyBean : expressCompanyBeans) {
                String name = expressCompanyBean.getExpName();
                // Both tests are case-sensitive String operations. The typed text must therefore
                // match the case that characterParser.getSelling produces.
                if (name.contains(filterStr) || characterParser.getSelling(name)
                        .startsWith(filterStr)) {
                    filterDateList.add(expressCompanyBean);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        expressCompanyAdapter.updateListView(filterDateList);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current list, so after filtering it refers to the
        // filtered row.
        ExpressCompanyBean expressCompanyBean = expressCompanyAdapter.getExpressCompany().get(position);

        // The launching intent is reused as the result. The company goes under "expressCompany",
        // the key TMExpressActivity reads in onActivityResult.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("expressCompany", expressCompanyBean);
        intent.putExtras(bundle);

        // The caller accepts the result only with RESULT_OK. Leaving through the back button sets
        // no result, so the caller keeps its previous choice.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
