/*
 * Saves and loads the discount search history as a JSON string list under one key of a named
 * preference store, using TMSharedP. Writing null or an empty list stores an empty string, which
 * reading turns back into an empty LinkedList.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.tools.TMSharedP;

import java.util.LinkedList;
import java.util.List;

public class DiscountShared {

    /**
     * getDiscountHistoryList and setDataList both read and write under these two names.
     */
    public static final String SPF_DISCOUNT_NAME                             = "tm_discount_sp";
    public static final String SPF_DISCOUNT_HISTORY_KEY                      = "tm_discount_history";

    //获取历史搜索
    public static List<String> getDiscountHistoryList(Context context) {
        List<String> dataList;
        String value = TMSharedP.getString(context, SPF_DISCOUNT_NAME, SPF_DISCOUNT_HISTORY_KEY);
        if (TextUtils.isEmpty(value)) {
            dataList = new LinkedList<String>();
        } else {
            Gson gson = new Gson();
            // Gson builds this list from the stored text, so it need not be a LinkedList like the
            // empty case.
            dataList = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        }
        return dataList;
    }

    //保存关键字
    public static void setDataList(Context context, List<String> dataList) {
        if (null == dataList || dataList.size() <= 0) {
            TMSharedP.putString(context, SPF_DISCOUNT_NAME, SPF_DISCOUNT_HISTORY_KEY, "");
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(dataList);
        TMSharedP.putString(context, SPF_DISCOUNT_NAME, SPF_DISCOUNT_HISTORY_KEY, strJson);
    }
}
