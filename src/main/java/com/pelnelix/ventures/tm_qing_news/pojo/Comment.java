/*
 * One comment from a comment page, with its author, text, counts and like_id, filled by Gson from
 * snake_case keys.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("member_id")
    public int memberId;
    @SerializedName("member_nickname")
    public String nickname;
    @SerializedName("head_pic")
    public String headPic;
    @SerializedName("comment_content")
    public String content;
    /**
     * Kept as the text sent; no date parsing happens here.
     */
    @SerializedName("create_time")
    public String commentTime;
    @SerializedName("like_count")
    public int likeCount;
    @SerializedName("like_id")
    public int likeId;
    /**
     * Only a number; the replies themselves are not held in this object.
     */
    @SerializedName("child_count")
    public int childCount;
}
