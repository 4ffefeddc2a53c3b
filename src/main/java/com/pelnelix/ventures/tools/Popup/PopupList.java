/*
 * Process-wide holder for home popup definitions, the server time that came with them, and the
 * per-popup display record kept between runs. The single instance is created eagerly when the
 * class loads. setList replaces the whole list and turns null into an empty list, so getList never
 * returns null. PopupBean exposes only getters and has no setters.
 */
package com.pelnelix.ventures.tools.Popup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页弹窗列表（接口 /Api/Popup/getPopupList 的 list）与服务器当前时间（秒），全局一份
 */
public class PopupList {

    private static final PopupList instance = new PopupList();

    /**
     * Starts empty rather than null, so readers can iterate before any list is set.
     */
    private List<PopupBean> list = new ArrayList<>();
    /**
     * Independent of setList; it stays zero until setCurrentTime is called.
     */
    private long currentTime;

    public static PopupList getInstance() {
        return instance;
    }

    public List<PopupBean> getList() {
        return list;
    }

    public void setList(List<PopupBean> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * 一个弹窗。type 2 打开 target 中 androidInfo.src 指定的页面，type 3 用网页打开 target；
     * show_type 1 为总次数，其他为每天次数，show_number 为 0 时不限
     */
    public static class PopupBean {
        private String id;
        private int position;
        private int type;
        private String target;
        private String image_url;
        private long start_time;
        private long end_time;
        private int show_type;
        private int show_number;

        public String getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getImage_url() {
            return image_url;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getShow_type() {
            return show_type;
        }

        public int getShow_number() {
            return show_number;
        }
    }

    /**
     * 某个弹窗已展示的次数与最后展示的日期（yyyy-MM-dd）
     */
    public static class PopupSaveBean {
        private int number;
        private String lastTime;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }
    }
}
