/*
 * Holds one page of the discount listing: the total count, page size, current and last page
 * numbers, and the cards built from the "data" array. setData copies each key only when it is
 * present and non-null, and turns every array element into a DiscountCardBean through that bean's
 * own setData.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponBean {
    private int total;
    private int per_page;
    private int current_page;
    private int last_page;
    /**
     * Starts empty; setBeans replaces the list object itself rather than copying into it.
     */
    private List<DiscountCardBean> beans = new ArrayList<>();

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal() {
        return total;
    }

    public List<DiscountCardBean> getBeans() {
        return beans;
    }

    public void setBeans(List<DiscountCardBean> beans) {
        this.beans = beans;
    }

    /**
     * For {"total":45,"per_page":10,"current_page":2,"last_page":5,"data":[a,b]} the counters take
     * those numbers and beans ends with two cards.
     */
    public void setData(JsonObject jsonObject) {

        if (jsonContainAndNotNull(jsonObject, "total")) {
            total = jsonObject.get("total").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "per_page")) {
            per_page = jsonObject.get("per_page").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "current_page")) {
            current_page = jsonObject.get("current_page").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "last_page")) {
            last_page = jsonObject.get("last_page").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "data")) {
            // This empties the current list object, including one handed in through setBeans.
            beans.clear();
            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            for (JsonElement jsonElement : jsonArray) {
                DiscountCardBean discountCardBean = new DiscountCardBean();
                discountCardBean.setData(jsonElement.getAsJsonObject());
                beans.add(discountCardBean);
            }
        }

    }

    private boolean jsonContainAndNotNull(JsonObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }
}
