/*
 * Letter-indexed city list built on LetterAdapter. It only tells the base class which name to show
 * for a CityBean, and exposes the base item list as getCityBeans.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;

import com.pelnelix.ventures.express.adapter.LetterAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;

import java.util.List;

/**
 * 城市列表
 */
public class CityAdapter extends LetterAdapter<CityBean> {

    public CityAdapter(Context context, List<CityBean> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    public List<CityBean> getCityBeans() {
        return getItems();
    }

    @Override
    protected String nameOf(CityBean item) {
        return item.getCity_name();
    }
}
