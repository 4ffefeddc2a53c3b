/*
 * Pairs an id with a list of GraphicInfo.ContentBean items; the list lives in the field content,
 * though its accessors are named ContentBeanList.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

public class UpdateGraphicResp {

    private List<GraphicInfo.ContentBean> content;
    private int id;

    public UpdateGraphicResp(List<GraphicInfo.ContentBean> contentBeanList, int id) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        this.content = contentBeanList;
        this.id = id;
    }

    public List<GraphicInfo.ContentBean> getContentBeanList() {
        return content;
    }

    public void setContentBeanList(List<GraphicInfo.ContentBean> contentBeanList) {
        this.content = contentBeanList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
