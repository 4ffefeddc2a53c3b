/*
 * Groups click callbacks as nested interfaces; Company hands over the raw JsonObject of the tapped
 * row.
 */
package com.pelnelix.ventures.usercenter.inf;

import com.google.gson.JsonObject;

/**
 * 列表项点击回调
 */
public interface ItemListener {

    /**
     * 单位列表：点中的单位（服务器返回的原始 JSON）
     */
    interface Company {
        void clickCom(JsonObject jsonObject);
    }
}
