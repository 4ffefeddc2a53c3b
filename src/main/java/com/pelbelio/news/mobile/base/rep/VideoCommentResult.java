package com.pelbelio.news.mobile.base.rep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A video's comments. Under the newer calls it is the payload ({list, total}); the older comment
 * list call answers it as the envelope itself, its comments under "data" (listBeanList).
 */
public class VideoCommentResult {
    public int code;
    public String msg;
    private List<ListBean> list;
    private int total;
    @SerializedName("data")
    public List<ListBean> listBeanList;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /** One comment; child_count counts its answers, like_id is the member's like (0: none). */
    public static class ListBean {
        private int comment_id;
        private int video_id;
        private int member_id;
        private String member_nickname;
        private String head_pic;
        private String comment_content;
        private String comment_time;
        private int child_count;
        private int like_count;
        private int like_id;

        public int getComment_id() {
            return comment_id;
        }

        public int getVideo_id() {
            return video_id;
        }

        public int getMember_id() {
            return member_id;
        }

        public String getMember_nickname() {
            return member_nickname;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public String getComment_content() {
            return comment_content;
        }

        public String getComment_time() {
            return comment_time;
        }

        public int getChild_count() {
            return child_count;
        }

        public void setChild_count(int child_count) {
            this.child_count = child_count;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getLike_id() {
            return like_id;
        }

        public void setLike_id(int like_id) {
            this.like_id = like_id;
        }
    }
}
