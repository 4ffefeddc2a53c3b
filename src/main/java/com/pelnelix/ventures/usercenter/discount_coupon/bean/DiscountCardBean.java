/*
 * Holds one product card shown in the discount listing and fills it from a Gson JsonObject through
 * setData. Each key is copied only when it is present and not JSON null, so a missing key keeps
 * the field's previous or default value. Prices and links are stored as strings, and the "tag"
 * array is rebuilt into DiscountTagBean entries, each parsed by its own setData.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DiscountCardBean {
    // 标题
    private String goodsName;
    // 店铺名称
    private String shopName;
    // 商品图片
    private String imageUrl;
    // 折扣价格
    private String discountPrice;
    // 优惠卷折扣价
    private String couponPrice;
    // 原价
    private String normalPrice;
    /**
     * Stays 0 when the response has no sku_id or sends null for it.
     */
    private int skuId;
    private int categoryId;
    private String goodsUrl;
    /**
     * Never null; getTagBeans hands out this same list, so a caller's edits change the bean.
     */
    private List<DiscountTagBean> tagBeans = new ArrayList<>();

    public String getGoodsName() {
        return goodsName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public int getSkuId() {
        return skuId;
    }

    public List<DiscountTagBean> getTagBeans() {
        return tagBeans;
    }

    /**
     * Field names differ from JSON keys: store_name fills shopName, min_price fills discountPrice,
     * price fills normalPrice and img fills imageUrl. getAsInt also accepts a numeric string such
     * as "12" but throws NumberFormatException for non-numeric text.
     */
    public void setData(JsonObject jsonObject) {
        if (jsonContainAndNotNull(jsonObject, "sku_id")) {
            skuId = jsonObject.get("sku_id").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "category_id")) {
            categoryId = jsonObject.get("category_id").getAsInt();
        }

        if (jsonContainAndNotNull(jsonObject, "coupon_price")) {
            couponPrice = jsonObject.get("coupon_price").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "goods_name")) {
            goodsName = jsonObject.get("goods_name").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "store_name")) {
            shopName = jsonObject.get("store_name").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "min_price")) {
            discountPrice = jsonObject.get("min_price").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "price")) {
            normalPrice = jsonObject.get("price").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "img")) {
            imageUrl = jsonObject.get("img").getAsString();
        }

        if (jsonContainAndNotNull(jsonObject, "url")) {
            goodsUrl = jsonObject.get("url").getAsString();
        }

        // Old tags are cleared only when a new "tag" value arrives, so calling setData again
        // without it keeps the earlier tags.
        if (jsonContainAndNotNull(jsonObject, "tag")) {
            tagBeans.clear();
            // The value must be an array of objects; getAsJsonArray and getAsJsonObject throw
            // otherwise.
            JsonArray jsonArray = jsonObject.getAsJsonArray("tag");
            for (JsonElement jsonElement : jsonArray) {
                DiscountTagBean discountTagBean = new DiscountTagBean();
                discountTagBean.setData(jsonElement.getAsJsonObject());
                tagBeans.add(discountTagBean);
            }
        }
    }

    /**
     * A check with has alone would accept an explicit null, and getAsString on JsonNull throws.
     */
    private boolean jsonContainAndNotNull(JsonObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }

}
