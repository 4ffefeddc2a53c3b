package com.pelbelio.news.mobile.base.entity;

import java.util.List;

/**
 * A live as the live list and the live details give it: its station, its stream (live), its
 * category, its pictures (attchments) and counters.
 */
public class Live {
    private int id;
    private String title;
    private String summary;
    private String address;
    private String human_hour;
    private int online_count;
    private int commentable_count;
    private int like_count;
    private List<AttchmentsBean> attchments;
    private StationBean station;
    private LiveBean live;
    private CategoryBean live_news_category;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddress() {
        return address;
    }

    public String getHuman_hour() {
        return human_hour;
    }

    public int getOnline_count() {
        return online_count;
    }

    public int getCommentable_count() {
        return commentable_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public List<AttchmentsBean> getAttchments() {
        return attchments;
    }

    public StationBean getStation() {
        return station;
    }

    public LiveBean getLive() {
        return live;
    }

    public CategoryBean getLive_news_category() {
        return live_news_category;
    }

    /** A picture of the live. */
    public static class AttchmentsBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** The station that broadcasts it. */
    public static class StationBean {
        private String title;
        private String logo;

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }
    }

    /** Its stream: the live address while it runs, the playback address after. */
    public static class LiveBean {
        private String start_time;
        private String end_time;
        private String live_url;
        private String playback_url;

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getLive_url() {
            return live_url;
        }

        public String getPlayback_url() {
            return playback_url;
        }
    }

    /** Its kind. */
    public static class CategoryBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
