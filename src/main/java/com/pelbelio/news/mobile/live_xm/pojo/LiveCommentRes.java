package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a live's comments and their count.
 */
public class LiveCommentRes extends BaseResult {
    public int total;
    @SerializedName("data")
    public List<Comment> commentList;

    public static class Comment {
        public String username;
        public String avatar;
        public String content;
    }
}
