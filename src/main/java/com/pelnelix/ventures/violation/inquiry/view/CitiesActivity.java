/*
 * Shows the cities of one province, read from the cached city JSON and sorted by pinyin, with a
 * letter side bar and a search box. onCreate reads the province id from the extras and builds the
 * adapter on the empty cityBeans list. getData then fills the list, derives the per-city flags and
 * sort letters, and refreshes the adapter. Tapping a city returns it to ProvincesActivity with
 * result code 20, and that screen passes it on to its own caller.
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
import com.pelnelix.ventures.violation.inquiry.adapter.CityAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;
import com.pelnelix.ventures.violation.inquiry.utils.CharacterParser;
import com.pelnelix.ventures.violation.inquiry.utils.PinyinComparator;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * city activity
 */
public class CitiesActivity extends TMActivity implements CityAdapter.OnItemClickListener {
    private RecyclerView lv_list;
    private CityAdapter mAdapter;

    /**
     * Holds the full, unfiltered city list. getData fills it and then notifies the adapter that
     * was constructed with it, and filterData reads it as the source for every search.
     */
    private List<CityBean> cityBeans;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private EditText searchEt;
    private WaveSideBar sideBar;
    private String provinceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys);
        // Both helpers must exist before getData runs at the end of onCreate, because it uses them
        // to assign sort letters and to sort the list.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("选择查询地-城市");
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
        // Expects province_id from ProvincesActivity.onItemClick. getExtras returns null when no
        // extras were sent, and the next line would then fail.
        Bundle bundle = getIntent().getExtras();
        provinceName = bundle.getString("province_name");
        String provinceId = bundle.getString("province_id");
        lv_list = (RecyclerView) findViewById(R.id.lv_1ist);
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        cityBeans = new ArrayList<>();
        mAdapter = new CityAdapter(this, cityBeans, this);
        lv_list.setAdapter(mAdapter);

        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        // side bar listening
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans the adapter's current list, which may be filtered, and scrolls the first
                // item whose sort letter equals the tapped index to the top. If nothing matches,
                // the scroll position stays as it is.
                for (int i = 0; i < mAdapter.getCityBeans().size(); i++) {
                    if (mAdapter.getCityBeans().get(i).getSortLetters().equals(index)) {
                        ((LinearLayoutManager) lv_list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        // search listening
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, so the list is re-filtered and re-sorted as the user
                // types.
                filterData(charSequence.toString()); // search
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        getData(provinceId);
    }

    /**
     * search logic
     *
     * @param filterStr search text
     */
    private void filterData(String filterStr) {
        // Returns early while no cities are loaded, so typing before getData has filled the list
        // changes nothing.
        if (cityBeans == null || cityBeans.size() == 0) return;
        List<CityBean> filterDateList = new ArrayList<>();
        // Empty text restores the whole list. Any other text builds a new list holding only the
        // matches.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = cityBeans;
        } else {
            filterDateList.clear();
            for (CityBean sortModel : cityBeans) {
                String name = sortModel.getCity_name();
                // A city matches when its Chinese name contains the text, or when its pinyin from
                // CharacterParser starts with it. Both tests are case-sensitive and compare the
                // text exactly as typed.
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Re-sorting keeps the filtered result in pinyin order, which the side-bar scan relies on.
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter's list is replaced here, so positions in onItemClick and the side bar refer
        // to this filtered list.
        mAdapter.updateListView(filterDateList);
    }

    /**
     * data
     *
     * @param provinceCode id
     */
    private void getData(String provinceCode) {
        // Expects the cache to hold an object with a data array of provinces, each with provinceId
        // and a list of cities. When nothing is cached, Gson returns null for the null string and
        // the next line fails.
        Gson gson = new Gson();
        String cities = TMVISharePUtil.getTMCities(this);
        JsonObject citiesJsonObj = gson.fromJson(cities, JsonObject.class);
        JsonArray provinceJsonArr = citiesJsonObj.getAsJsonArray("data");
        for (JsonElement provinceEle : provinceJsonArr) {
            JsonObject provinceObj = gson.fromJson(provinceEle, JsonObject.class);
            // Only the first province whose provinceId equals the given code is used. The break
            // after its city loop stops the scan.
            if (provinceCode.equals(provinceObj.get("provinceId").getAsString())) {
                JsonArray citiesJsonArr = provinceObj.getAsJsonArray("list");
                for (int i = 0; i < citiesJsonArr.size(); i++) {
                    JsonObject cityJsonObj = citiesJsonArr.get(i).getAsJsonObject();
                    CityBean cityBean = gson.fromJson(cityJsonObj, CityBean.class);
                    // engineno field processing
                    int engineno = Integer.parseInt(cityBean.getEngineno());
                    if (engineno == -1) {
                        cityBean.setEngineno("0");
                    }
                    if (engineno > 0 || engineno == -1) {
                        cityBean.setEngine("1");
                    } else {
                        cityBean.setEngine("0");
                    }
                    // class no field processing
                    int classno = Integer.parseInt(cityBean.getClassno());
                    if (classno == -1) {
                        cityBean.setClassno("0");
                    }
                    if (classno > 0 || classno == -1) {
                        cityBean.setClassX("1");
                        cityBean.setClassa("1");
                    } else {
                        cityBean.setClassX("0");
                        cityBean.setClassa("0");
                    }
                    // abbr processing
                    String str = cityBean.getCityPrefix();
                    cityBean.setAbbr(str);

                    // The sort letter is the uppercased first pinyin character when it falls in A
                    // to Z, otherwise "#". A name whose pinyin starts with "b" gets "B". An empty
                    // pinyin string would make substring throw.
                    String pinyin = characterParser.getSelling(cityBean.getCity_name());
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        cityBean.setSortLetters(sortString.toUpperCase());
                    } else {
                        cityBean.setSortLetters("#");
                    }
                    cityBeans.add(cityBean);
                }
                break;
            }
        }
        // Sorting once after loading gives the side bar its letter order before the first draw.
        Collections.sort(cityBeans, pinyinComparator);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置状态栏透明
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        CityBean cityBean = mAdapter.getCityBeans().get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("city", cityBean);
        intent.putExtras(bundle);
        // The CityBean travels as a Parcelable under the key city. ProvincesActivity forwards the
        // extras without checking this code.
        setResult(20, intent);
        finish();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
