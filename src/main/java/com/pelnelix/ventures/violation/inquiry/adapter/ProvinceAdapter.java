/*
 * Letter-indexed province list on LetterAdapter. nameOf gives the province name for display, and
 * getProvinceBeans returns the base adapter's getItems().
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;

import com.pelnelix.ventures.express.adapter.LetterAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.ProvinceBean;

import java.util.List;

/**
 * 省份列表
 */
public class ProvinceAdapter extends LetterAdapter<ProvinceBean> {

    public ProvinceAdapter(Context context, List<ProvinceBean> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    public List<ProvinceBean> getProvinceBeans() {
        return getItems();
    }

    @Override
    protected String nameOf(ProvinceBean item) {
        return item.getProvinceName();
    }
}
