/*
 * A read-only holder whose private fields keep the snake_case JSON names. Gson matches them
 * without SerializedName, and the getters repeat those names.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * An item of the personalised feed, named as that service names its fields.
 */
public class PersonalityBean {
    /**
     * The item id and category_id are kept as strings, unlike the int ids in the other reply
     * types.
     */
    private String item_id;
    private int type;
    private String title;
    private String content;
    private String url;
    private String cover_url;
    private String category_id;
    /**
     * Kept as the raw text; no time parsing happens here.
     */
    private String publish_time;
    private String extra1;
    private String extra2;

    public String getItem_id() {
        return item_id;
    }

    /**
     * type is the one numeric field; it is 0 when the reply omits it.
     */
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }
}
