/*
 * Letter-grouped list of express companies. It shows each company's expName and relies on
 * LetterAdapter for the headers and clicks.
 */
package com.pelnelix.ventures.express.adapter;

import android.content.Context;

import com.pelnelix.ventures.express.bean.ExpressCompanyBean;

import java.util.List;

/**
 * 快递公司列表
 */
public class ExpressCompanyAdapter extends LetterAdapter<ExpressCompanyBean> {

    public ExpressCompanyAdapter(Context context, List<ExpressCompanyBean> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    /**
     * Returns whatever list the adapter currently holds, which after updateListView is the
     * filtered list.
     */
    public List<ExpressCompanyBean> getExpressCompany() {
        return getItems();
    }

    @Override
    protected String nameOf(ExpressCompanyBean item) {
        return item.getExpName();
    }
}
