/*
 * Holds one tag's id, color and name, each read as a string from a JsonObject and left null when
 * its key is missing or null.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

import com.google.gson.JsonObject;

public class DiscountTagBean {
    private String id;
    private String color;
    private String name;

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A numeric id such as 3 is stored as the text "3" because getAsString converts it.
     */
    public void setData(JsonObject jsonObject) {
        if (jsonContainAndNotNull(jsonObject, "id")) {
            id = jsonObject.get("id").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "color")) {
            color = jsonObject.get("color").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "name")) {
            name = jsonObject.get("name").getAsString();
        }
    }

    private boolean jsonContainAndNotNull(JsonObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }
}
