/*
 * Models the personal center layout as a list of sections, each with an optional title,
 * description and image plus a list of items that say where a tap goes and whether the item is
 * shown. Both levels and ParamsBean are Serializable, so a list can go into a Bundle, as the
 * function list argument key in TMUCConstant expects.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心功能区：type 为 header（头部，style_type 选样式）、banner、long_banner、short_banner、grid、menu；
 * data 是其中的功能项
 */
public class NewFunctionBean implements Serializable {

    private String type;
    private String style_type;
    private String title;
    private String desc_text;
    private String img_src;
    private List<DataBean> data;

    public String getType() {
        return type;
    }

    public String getStyle_type() {
        return style_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc_text() {
        return desc_text;
    }

    public String getImg_src() {
        return img_src;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 功能项：inner_page_id 指内置页面；jump_type 2 原生组件（android_url + params），3 外链（jump_url）
     */
    public static class DataBean implements Serializable {
        private String text;
        private String img_src;
        private String inner_page_id;
        /**
         * A string, so compare it with "2" or "3", not with ints.
         */
        private String jump_type;
        private String jump_url;
        private String android_url;
        /**
         * False when the JSON leaves the key out.
         */
        private boolean is_switch;
        /**
         * The initializer runs only when the constructor runs; Gson uses the implicit no-argument
         * constructor here, so an item without a show key stays visible.
         */
        private boolean show = true;
        private List<ParamsBean> params;

        public String getText() {
            return text;
        }

        public String getImg_src() {
            return img_src;
        }

        public String getInner_page_id() {
            return inner_page_id;
        }

        public String getJump_type() {
            return jump_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public boolean isIs_switch() {
            return is_switch;
        }

        public boolean isShow() {
            return show;
        }

        public List<ParamsBean> getParams() {
            return params;
        }

        /**
         * One key/value pair handed to the native page named by android_url.
         */
        public static class ParamsBean implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
