/*
 * Plain holder for one favourites entry from the server; all fields are read through getters only,
 * and extend carries what is needed to reopen the item.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 收藏列表的一项；extend 是打开原内容所需的 JSON 文本
 */
public class UcCollectionListData {

    private int star_id;
    private String title;
    private String pic;
    private String extend;

    public int getStar_id() {
        return star_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getExtend() {
        return extend;
    }
}
