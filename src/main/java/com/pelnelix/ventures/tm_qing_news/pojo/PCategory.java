/*
 * Describes the category response as Gson maps it: the data array becomes a list of categories.
 * Each category can carry a style config, an extended style and nested children of the same type.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分类接口获取分类数据
 */
public class PCategory extends BaseResult {

    @SerializedName("data")
    public List<Category> categoryList;

    public static class Config {
        @SerializedName("style")
        public String style;

    }

    public static class Category {

        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("template_conf")
        public Config config;
        @SerializedName("is_show")
        public int isShow;
        @SerializedName("show_list")
        public int showList;
        @SerializedName("is_other")
        public int isOther;
        @SerializedName("url")
        public String url;
        @SerializedName("other_plate_id")
        public int otherPlateId;
        /**
         * The JSON key other_component lands in typeName, so search by the key rather than the
         * field name when tracing this value.
         */
        @SerializedName("other_component")
        public String typeName;
        @SerializedName("extend_style")
        public ExtendStyle extendStyle;
        @SerializedName("is_authorize")
        public int isAuthorize;
        /**
         * Children use the same Category type, so nesting at any depth parses the same way. If the
         * key is absent, the list stays null.
         */
        @SerializedName("children")
        public List<Category> subCategoryList;

        // 手动添加一个字段，用于保存fragmentName，不参与序列化
        public transient String fragmentName;
    }

    /**
     * This is separate from Plates.ExtendStyle: here row parses as an int, while there it is a
     * String.
     */
    public static class ExtendStyle {

        @SerializedName("plate_parameter")
        public String plateParameter;
        @SerializedName("row")
        public int row;
        @SerializedName("widthHeight")
        public String widthHeight;

    }
}
