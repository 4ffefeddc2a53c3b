/*
 * Lists the provinces found in the cached city JSON, sorted by pinyin, with a letter side bar and
 * a search box. Tapping a province opens CitiesActivity with that province's name and id. When
 * CitiesActivity returns data, the extras are sent back to this screen's caller with result code 1
 * and this screen closes, so the caller gets the chosen city in one step.
 */
package com.pelnelix.ventures.violation.inquiry.view;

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

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.ProvinceAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.ProvinceBean;
import com.pelnelix.ventures.violation.inquiry.utils.CharacterParser;
import com.pelnelix.ventures.violation.inquiry.utils.PinyinComparator;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * province display
 */
public class ProvincesActivity extends TMActivity implements ProvinceAdapter.OnItemClickListener {
    private RecyclerView lv_list;
    private ProvinceAdapter mAdapter;
    private List<ProvinceBean> provinceBeans;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private EditText searchEt;
    private WaveSideBar sideBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parser and comparator are created before getData, which uses both when building and
        // sorting the list.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Shares the city screen's layout, so both screens use the same view ids for the header,
        // list, search box and side bar.
        setContentView(R.layout.activity_citys);
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("选择查询地-省份");
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.back_rl);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });

        searchEt = (EditText) findViewById(R.id.search_et);
        lv_list = (RecyclerView) findViewById(R.id.lv_1ist);
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        provinceBeans = new ArrayList<>();
        mAdapter = new ProvinceAdapter(this, provinceBeans, this);
        lv_list.setAdapter(mAdapter);

        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans the adapter's current, possibly filtered list for the first province with
                // the tapped letter and scrolls it to the top. Nothing moves when no entry
                // matches.
                for (int i = 0; i < mAdapter.getProvinceBeans().size(); i++) {
                    if (mAdapter.getProvinceBeans().get(i).getSortLetters().equals(index)) {
                        ((LinearLayoutManager) lv_list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        // search
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //filter query
                filterData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        getData();
    }

    private void getData() {
        // Reads the same cache that CitiesActivity uses. A null cache makes Gson return null, and
        // getAsJsonArray then fails.
        Gson gson = new Gson();
        String cities = TMVISharePUtil.getTMCities(this);
        JsonObject citiesJsonObj = gson.fromJson(cities, JsonObject.class);
        JsonArray provinceJsonArr = citiesJsonObj.getAsJsonArray("data");
        for (JsonElement provinceEle : provinceJsonArr) {
            JsonObject provinceObj = gson.fromJson(provinceEle, JsonObject.class);
            // Keeps only each province's provinceId and name. CitiesActivity later re-reads the
            // cache to find the cities by that id.
            ProvinceBean provinceBean = new ProvinceBean();
            provinceBean.setProvinceCode(provinceObj.get("provinceId").getAsString());
            provinceBean.setProvinceName(provinceObj.get("province").getAsString());
            String pinyin = characterParser.getSelling(provinceBean.getProvinceName());
            // The letter is the uppercased first pinyin character when it is A to Z, otherwise
            // "#". An empty pinyin string would make substring throw.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                provinceBean.setSortLetters(sortString.toUpperCase());
            } else {
                provinceBean.setSortLetters("#");
            }
            provinceBeans.add(provinceBean);
        }
        Collections.sort(provinceBeans, pinyinComparator);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * match filter
     *
     * @param filterStr name
     */
    private void filterData(String filterStr) {
        // Returns early while no provinces are loaded.
        if (provinceBeans == null || provinceBeans.size() == 0) {
            return;
        }
        List<ProvinceBean> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = provinceBeans;
        } else {
            filterDateList.clear();
            for (ProvinceBean sortModel : provinceBeans) {
                String name = sortModel.getProvinceName();
                // Matches on a Chinese substring or a pinyin prefix. Both are case-sensitive and
                // use the text as typed.
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Keeping the filtered list sorted preserves the letter order that the side-bar scan
        // depends on.
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any return that carries data is
        // forwarded. If the user backs out of CitiesActivity, data is null and this screen stays
        // open.
        if (data != null) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // status bar sets transparency
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position refers to the adapter's current list, so taps work correctly in a filtered
        // view.
        ProvinceBean provinceBean = mAdapter.getProvinceBeans().get(position);
        Intent intent = new Intent();
        intent.putExtra("province_name", provinceBean.getProvinceName());
        intent.putExtra("province_id", provinceBean.getProvinceCode());
        intent.setClass(this, CitiesActivity.class);
        // Request code 20 is passed here but never compared in onActivityResult.
        startActivityForResult(intent, 20);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
