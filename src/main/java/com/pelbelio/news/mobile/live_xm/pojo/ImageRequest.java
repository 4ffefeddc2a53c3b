package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A new entry of a picture-and-text live: the author and its contents (type 1 text, 2 picture,
 * 4 video).
 */
public class ImageRequest {
    @SerializedName("live_id") public int liveId;
    @SerializedName("member_id") public int memberId;
    @SerializedName("user_name") public String userName;
    public String avatar;
    @SerializedName("content") public List<Content> contentList;

    public static class Content {
        public int type;
        @SerializedName("content") public List<String> contentStr;
    }
}
