/*
 * Turns a raw response string into the inherited code and msg values and a list in which Gson
 * converts each "data" element into classOfT.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.callback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxGenericsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class RxListCallback<T> extends RxGenericsCallback<List<T>, ResponseBody> {
    @Override
    public List<T> transform(String response, Class classOfT) throws ClassCastException {
        Gson gson = new Gson();
        JsonObject responseObj = gson.fromJson(response, JsonObject.class);
        if (responseObj != null && responseObj.has("code")) {
            code = responseObj.get("code").getAsInt();
        }
        if (responseObj != null && responseObj.has("msg")) {
            msg = responseObj.get("msg").getAsString();
        }
        if (responseObj != null && responseObj.has("data")) {
            // A fresh list is made per call; without a "data" key the earlier dataResponse is
            // returned unchanged.
            dataResponse = new ArrayList<T>();
            JsonArray dataObj = responseObj.getAsJsonArray("data");
            for (JsonElement jsonElement : dataObj) {
                ((List<T>) dataResponse).add((T) gson.fromJson(jsonElement.toString(), classOfT));
            }
        }
        return (List<T>) dataResponse;
    }
}
