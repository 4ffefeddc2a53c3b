/*
 * Settings arrive as a data array of key/value strings. Gson fills the private fields directly,
 * and only the getters expose them.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Matrix settings as key/value pairs.
 */
public class MatrixConfig extends BaseResult {
    @SerializedName("data")
    private List<Item> data;

    /**
     * Returns the parsed list itself, or null when data was absent.
     */
    public List<Item> getData() {
        return data;
    }

    public static class Item {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
