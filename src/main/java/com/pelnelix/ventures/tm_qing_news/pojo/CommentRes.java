/*
 * The envelope's data object becomes page: a total count, a page count and that page's Comment
 * list.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of comments (commentList, commentDetail).
 */
public class CommentRes extends BaseResult {

    @SerializedName("data")
    public Page page;

    public static class Page {
        @SerializedName("total")
        public int total;
        @SerializedName("totalPage")
        public int totalPage;
        /**
         * Null when the reply has no list key, since Gson leaves absent fields unset.
         */
        @SerializedName("list")
        public List<Comment> list;
    }
}
