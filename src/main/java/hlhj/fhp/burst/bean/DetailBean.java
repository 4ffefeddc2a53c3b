package hlhj.fhp.burst.bean;

import java.util.List;

/**
 * A report's comments (comment_detail); a reply carries the comment it answers in p_comment.
 */
public class DetailBean {
    public int code;
    public DataBean data;

    public static class DataBean {
        public List<CommentBean> comment;

        public static class CommentBean {
            public int id;
            public String content;
            public String head_pic;
            public String member_nickname;
            public String user_nickname;
            /** Seconds since 1970, as text. */
            public String create_at;
            public PCommentBean p_comment;

            public static class PCommentBean {
                public String content;
            }
        }
    }
}
