/*
 * A hot comment with the article fields shown beside it. children uses this same type, so replies
 * are parsed recursively and can hold replies of their own.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A hot comment with the article it belongs to and its replies.
 */
public class HotComment {
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("information_title")
    public String informationTitle;
    @SerializedName("intro")
    public String intro;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("h5url")
    public String h5Url;
    @SerializedName("type")
    public int type;
    @SerializedName("member_nickname")
    public String memberNickname;
    @SerializedName("head_pic")
    public String headPic;
    @SerializedName("comment_content")
    public String commentContent;
    @SerializedName("like_count")
    public int likeCount;
    @SerializedName("like_id")
    public int likeId;
    /**
     * Null, not an empty list, when the reply omits children.
     */
    @SerializedName("children")
    public List<HotComment> children;
}
