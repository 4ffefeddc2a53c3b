/*
 * Holds the decoded reply for the member's own reports: code, then data as a plain list of
 * reports, each with its author, counters, media links in source and its comments.
 */
package hlhj.fhp.burst.bean;

import java.util.List;

/**
 * A page of the logged-in member's own reports (my_report).
 */
public class MyBurstBean {
    public int code;
    /**
     * Unlike BurstListBean, data is the report list itself, with no banner or wrapping object.
     */
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String content;
        public String address;
        public String head_pic;
        public String iconName;
        public String member_name;
        public String member_nickname;
        /** Seconds since 1970, as text. */
        public String create_at;
        public int laud_num;
        public int is_laud;
        public int source_type;
        public List<String> source;
        public String video_thumb;
        public List<CommentBean> comment;

        /**
         * Same fields as the comments in BurstListBean's reports.
         */
        public static class CommentBean {
            public int id;
            public String content;
            public String one_content;
            public String member_name;
            public String member_nickname;
            public String one_member_name;
            public String one_member_nickname;
        }
    }
}
