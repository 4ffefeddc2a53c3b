/*
 * Holds one style component of an advanced discover page layout. Gson builds these from the JSON
 * array that the entrance fragment reads out of the response's data.param string. Each component
 * carries header, title, background and row settings, plus a list of DataBean entries and optional
 * weather or history data. DataBean entries also work as XBanner items, because they expose their
 * image and text through BaseBannerInfo. All three classes implement Serializable, which lets
 * instances be put into a Bundle.
 */
package com.quavovik.tm_own_find.server.bean;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;

import java.io.Serializable;
import java.util.List;

public class AdvancedStyleData implements Serializable {
    private String type;
    private boolean show_header;
    private String header_text;
    /**
     * When a key is absent, Gson leaves the Java default in place: style_type, title_type, row_num
     * and max_row_num read 0, the booleans read false and the strings null.
     */
    private int style_type;
    private String background_color;
    private String img_src;
    private int title_type;
    private String title_text;
    private String title_img;
    private int row_num;
    private int max_row_num;
    private boolean is_show;            //数据组件是否为展开状态，默认false表示折叠
    private String component_id;        //数据组件id
    /**
     * This is null, not an empty list, when the JSON has no data key, so callers that iterate it
     * must check first.
     */
    private List<DataBean> data;
    /**
     * This is an int flag rather than a boolean, so the JSON must send a number; a true or false
     * value here makes decoding fail.
     */
    private int banner_show;            //banner是否显示
    private WeatherData weather;        //天气数据组件
    private List<DiscoverModelItem> history_list;   //历史记录数据组件

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShow_header() {
        return show_header;
    }

    public void setShow_header(boolean show_header) {
        this.show_header = show_header;
    }

    public String getHeader_text() {
        return header_text;
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public int getStyle_type() {
        return style_type;
    }

    public void setStyle_type(int style_type) {
        this.style_type = style_type;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public int getTitle_type() {
        return title_type;
    }

    public void setTitle_type(int title_type) {
        this.title_type = title_type;
    }

    public String getTitle_text() {
        return title_text;
    }

    public void setTitle_text(String title_text) {
        this.title_text = title_text;
    }

    public String getTitle_img() {
        return title_img;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }

    public int getRow_num() {
        return row_num;
    }

    public void setRow_num(int row_num) {
        this.row_num = row_num;
    }

    public int getMax_row_num() {
        return max_row_num;
    }

    public void setMax_row_num(int max_row_num) {
        this.max_row_num = max_row_num;
    }

    /**
     * The accessor names keep the field's is_ prefix, which gives isIs_show and setIs_show. Gson
     * ignores accessors and reads the field directly.
     */
    public boolean isIs_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public String getComponent_id() {
        return component_id;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it shows up in this
     * object.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getBanner_show() {
        return banner_show;
    }

    public void setBanner_show(int banner_show) {
        this.banner_show = banner_show;
    }

    public WeatherData getWeather() {
        return weather;
    }

    public void setWeather(WeatherData weather) {
        this.weather = weather;
    }

    public List<DiscoverModelItem> getHistory_list() {
        return history_list;
    }

    public void setHistory_list(List<DiscoverModelItem> history_list) {
        this.history_list = history_list;
    }

    /**
     * One entry within a component. banner_id and banner_status tie it to a banner, and the
     * BaseBannerInfo interface lets a list of these be handed to XBanner.
     */
    public static class DataBean implements Serializable, BaseBannerInfo {
        private int banner_id;          //数据组件中的banner_id
        private String component_id;    //数据组件中的component_id
        private String text;
        private String img_src;
        private int jump_type;   //跳转类型
        private String jump_url;   //跳转url
        /**
         * Declared as Object, so Gson decodes whatever JSON arrives into its generic types (a map,
         * list, string, number or boolean) rather than into ParamsBean; callers must check the
         * runtime type before using it.
         */
        private Object params;      //跳转需要的参数
        private String ios_url;     //ios三方链接
        private String android_url; //And 三方链接
        private String tag_text;    //角标文字
        private String tag_color;   //角标颜色
        private String num_text;    //数量文字
        private int banner_status;  //banner状态

        public int getBanner_id() {
            return banner_id;
        }

        public void setBanner_id(int banner_id) {
            this.banner_id = banner_id;
        }

        public String getComponent_id() {
            return component_id;
        }

        public void setComponent_id(String component_id) {
            this.component_id = component_id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImg_src() {
            return img_src;
        }

        public void setImg_src(String img_src) {
            this.img_src = img_src;
        }

        public int getJump_type() {
            return jump_type;
        }

        public void setJump_type(int jump_type) {
            this.jump_type = jump_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public Object getParams() {
            return params;
        }

        public void setParams(Object params) {
            this.params = params;
        }

        public String getIos_url() {
            return ios_url;
        }

        public void setIos_url(String ios_url) {
            this.ios_url = ios_url;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public void setAndroid_url(String android_url) {
            this.android_url = android_url;
        }

        public String getTag_text() {
            return tag_text;
        }

        public void setTag_text(String tag_text) {
            this.tag_text = tag_text;
        }

        public String getTag_color() {
            return tag_color;
        }

        public void setTag_color(String tag_color) {
            this.tag_color = tag_color;
        }

        public String getNum_text() {
            return num_text;
        }

        public void setNum_text(String num_text) {
            this.num_text = num_text;
        }

        public int getBanner_status() {
            return banner_status;
        }

        public void setBanner_status(int banner_status) {
            this.banner_status = banner_status;
        }

        /**
         * Gives XBanner the image source exactly as received, with no URL resolution done here.
         */
        @Override
        public Object getXBannerUrl() {
            return img_src;
        }

        /**
         * Caption text for XBanner; it is null when the entry has no text key.
         */
        @Override
        public String getXBannerTitle() {
            return text;
        }

        /**
         * A plain key/value pair of strings. Gson fills it only where a field or TypeToken names
         * this type, since params is declared as Object.
         */
        public static class ParamsBean implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
