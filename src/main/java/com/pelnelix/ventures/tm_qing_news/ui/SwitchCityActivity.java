/*
 * Lets the user choose a district and returns its code and name to the caller with result code
 * 10102. Start-up loads the top-level areas (id 0) into the list and keeps them in provinceList.
 * Tapping an entry either drills down by loading that entry's children, or returns it if its pids
 * has exactly two comma-separated parts. Typing searches areas by name, and clearing the text
 * restores the top-level list. A one-shot AMap location fix fills the location row, which returns
 * the located code and name, or the preset defaults if no fix arrived.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.AreaCityAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;
import com.pelnelix.ventures.tm_qing_news.pojo.TResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换区域
 */
public class SwitchCityActivity extends TMActivity {

    private EditText editCity;
    private AreaCityAdapter cityAdapter;
    /**
     * The second-level area last tapped; non-null means the header tap should go back to the saved
     * cityList.
     */
    private AreaResp mCityArea;
    private String mProvince;
    private TextView mTvSelectCity;
    private AMapLocationClient mLocationClient;
    private RecyclerView mRecycler;
    private Disposables disposables = new Disposables();
    /**
     * Preset code and name, returned by the location row until a successful fix overwrites them.
     */
    private String cityCode = "510107";
    private String areaName = "武侯区";
    private TextView tvCity;
    /**
     * Filled only by the id 0 load; it is the list shown whenever the view returns to the top
     * level.
     */
    private List<AreaResp> provinceList = new ArrayList<>();
    private List<AreaResp> cityList = new ArrayList<>();
    private LinearLayout mLinearLocation;
    /**
     * The latest search request, kept separately so a newer query or cleared text can cancel it.
     */
    private Disposable searchDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_switch_city_activity);

        CommonUtils.initTitleBar(this, findViewById(R.id.head_frame));

        editCity = (EditText) findViewById(R.id.edit_city);
        setEditHint();


        findViewById(R.id.image_close).setOnClickListener(view -> finish());

        tvCity = findViewById(R.id.tv_city);

        mRecycler = findViewById(R.id.recycler_city);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mTvSelectCity = findViewById(R.id.select_city);
        mLinearLocation = findViewById(R.id.linear_location);
        // Loads the top-level areas; the answer arrives later on the main thread, after
        // cityAdapter below has been created.
        loadData(0);
        //初始化定位
        initLocation();
        //适配器
        cityAdapter = new AreaCityAdapter();
        mRecycler.setAdapter(cityAdapter);

        setListener();

    }

    private void setListener() {

        // Returns cityCode and areaName as they stand when tapped, either the located district or
        // the defaults.
        mLinearLocation.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("city_code", cityCode);
            intent.putExtra("city_name", areaName);
            setResult(10102, intent);
            finish();
        });

        //点击区域选中全部
        mTvSelectCity.setOnClickListener(view -> {
            // Header tap steps back one level: from a chosen second-level area back to its sibling
            // list, titled with the province; otherwise to the top-level list.
            if (mCityArea != null) {
                cityAdapter.setList(cityList);
                mTvSelectCity.setText(mProvince);
                mCityArea = null;
            } else {
                cityAdapter.setList(provinceList);
                mTvSelectCity.setText("全国");
            }
        });
        //recyclerview 点击item
        cityAdapter.setOnItemClickListener((areaResp) -> {
            // An entry with empty pids is treated as top-level and only its name is remembered.
            // Any other entry is recorded as mCityArea, and the adapter's current children list is
            // copied as cityList for the header to return to.
            if (areaResp != null) {
                if (TextUtils.isEmpty(areaResp.pids)) {
                    mProvince = areaResp.name;
                } else {
                    mCityArea = areaResp;
                    if (!TextUtils.isEmpty(areaResp.pids)) {
                        cityList = new ArrayList<>(cityAdapter.getChildrenBeanList());
                    }
                }
                // Depth is judged by counting pids parts. For example, "1,5" has 2 parts, so the
                // code and name are returned and the screen closes. "1" or "1,5,9" instead loads
                // the tapped area's children by id. Empty pids splits to one empty part, so a
                // top-level tap also drills down.
                String[] split = areaResp.pids.split(",");
                if (split.length == 2) {
                    //点击二级城市，返回数据
                    Intent intent = new Intent();
                    intent.putExtra("city_code", areaResp.code);
                    intent.putExtra("city_name", areaResp.name);
                    setResult(10102, intent);
                    finish();
                } else {
                    //点击的不是区 不用返回
                    mTvSelectCity.setText(areaResp.name);
                    loadData(areaResp.id);
                }
            }
        });
        //输入文字,查询区域
        editCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit, so each keystroke starts a new search, which cancels the
                // one before.
                String string = editable.toString();
                if (!TextUtils.isEmpty(string)) {
                    searchCity(string);
                } else {
                    //默认显示省列表
                    if (searchDisposable != null) {
                        // Cancels an in-flight search so its late answer cannot overwrite the
                        // restored top-level list.
                        searchDisposable.dispose();
                    }
                    mTvSelectCity.setText("全国");
                    cityAdapter.setList(provinceList);
                    mCityArea = null;
                }

            }
        });
    }

    private void searchCity(String areaName) {
        // Only the newest query may update the list. For example, typing "ab" then "abc" drops the
        // "ab" answer if it has not arrived yet.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        Disposable subscribe = Api.getInstance().service.searchAreaCode(areaName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TResult<List<AreaResp>>>() {
                    @Override
                    public void accept(TResult<List<AreaResp>> tResult) throws Exception {
                        if (tResult.data != null) {
                            cityAdapter.setList(tResult.data);
                            // Jumps back to the top so the first match is visible after the list
                            // is replaced.
                            mRecycler.scrollToPosition(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        searchDisposable = subscribe;
        disposables.add(subscribe);
    }


    private void loadData(int id) {
        Disposable subscribe = Api.getInstance().service.getAreaCode(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TResult<List<AreaResp>>>() {
                    @Override
                    public void accept(TResult<List<AreaResp>> tResult) throws Exception {
                        // Only the top-level load is saved for later returns; deeper loads just
                        // replace the adapter contents.
                        if (id == 0) {
                            provinceList.addAll(tResult.data);
                        }

                        cityAdapter.setList(tResult.data);
                        mRecycler.scrollToPosition(0);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        disposables.add(subscribe);

    }

    //设置搜索框图标
    private void setEditHint() {
        // The three leading spaces leave room for the icon span placed over the first character.
        String str = "   输入区县名称";
        SpannableString spannableString = new SpannableString(str);
        Drawable drawable = getResources().getDrawable(R.mipmap.tm_qing_news_switch_city_search);
        // ImageSpan draws using the drawable's bounds, so without this the icon would have zero
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editCity.setHint(spannableString);
    }

    private void initLocation() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Error code 0 is taken as success, and the district and its adcode replace
                    // the defaults. Any failure, or a null location, just shows the current
                    // areaName.
                    if (aMapLocation.getErrorCode() == 0) {
                        areaName = aMapLocation.getDistrict();//城区信息
                        cityCode = aMapLocation.getAdCode();// 获取区编号
                        tvCity.setText(areaName);

                    } else {
                        tvCity.setText(areaName);
                    }
                } else {
                    tvCity.setText(areaName);
                }
            }
        };
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single high-accuracy fix; the listener is expected to fire once per start.
        option.setOnceLocation(true);
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        // Stops and destroys the location client so its listener is not called after the activity
        // is gone.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }


}
