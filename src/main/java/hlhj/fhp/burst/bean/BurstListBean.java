package hlhj.fhp.burst.bean;

import java.util.List;

/**
 * A page of the report list (report_list): the banner and the reports, each with its comments.
 */
public class BurstListBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<BannerBean> banner;
        public List<ListBean> list;

        public static class BannerBean {
            public String banner_img;
        }

        public static class ListBean {
            public int id;
            public String content;
            public String address;
            public String head_pic;
            public String iconName;
            public String member_name;
            public String member_nickname;
            /** Seconds since 1970. */
            public long create_at;
            public int laud_num;
            /** 1 when the logged-in member has liked it. */
            public int is_laud;
            /** 0 text, 1 images, 2 video. */
            public int source_type;
            public List<String> source;
            public String video_thumb;
            public List<CommentBean> comment;

            /**
             * A top-level comment names its author in one_member_*; a reply names its author in
             * member_* and the member it answers in one_member_*.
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
}
