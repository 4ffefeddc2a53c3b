/*
 * Turns a raw response string into the inherited code and msg values and a DiscountCouponBean
 * parsed from the "data" object; classOfT is not used.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.callback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxGenericsCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCouponBean;

import okhttp3.ResponseBody;

public abstract class RxDiscountCouponCallback<T> extends RxGenericsCallback<DiscountCouponBean, ResponseBody> {
    @Override
    public DiscountCouponBean transform(String response, Class classOfT) throws ClassCastException {
        Gson gson = new Gson();
        // Gson returns null here for an empty body, which is why each step checks responseObj
        // first.
        JsonObject responseObj = gson.fromJson(response, JsonObject.class);
        if (responseObj != null && responseObj.has("code")) {
            code = responseObj.get("code").getAsInt();
        }
        if (responseObj != null && responseObj.has("msg")) {
            msg = responseObj.get("msg").getAsString();
        }
        if (responseObj != null && responseObj.has("data")) {
            JsonObject dataObj = responseObj.getAsJsonObject("data");
            // A new bean is made on each call, so cards from an earlier response do not carry
            // over.
            dataResponse = new DiscountCouponBean();
            ((DiscountCouponBean)dataResponse).setData(dataObj);
        }
        return (DiscountCouponBean) dataResponse;
    }
}
