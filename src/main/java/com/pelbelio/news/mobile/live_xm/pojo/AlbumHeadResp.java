/*
 * Holds the album head reply as Gson fills it: the envelope fields come from BaseResult, and the
 * album itself sits under "data" in AlbumHeadData, which is read only through getters.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An audio album's head: its name, creator, description, picture and share data.
 */
public class AlbumHeadResp extends BaseResult {
    /**
     * Mapped to the JSON key "data", so the field can keep a clearer name.
     */
    @SerializedName("data")
    public AlbumHeadData headData;

    /**
     * With Gson's default naming, these fields match the server's snake_case keys by name, so
     * renaming one breaks its mapping; keys missing from the reply leave numbers at 0 and strings
     * null.
     */
    public static class AlbumHeadData {
        private int theme_id;
        private String theme_name;
        private String theme_img;
        private String creator;
        private String description;
        private int type;
        private int is_reprint;
        private String share_img;
        private String share_url;

        public int getTheme_id() {
            return theme_id;
        }

        public String getTheme_name() {
            return theme_name;
        }

        public String getTheme_img() {
            return theme_img;
        }

        public String getCreator() {
            return creator;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public int getIs_reprint() {
            return is_reprint;
        }

        public String getShare_img() {
            return share_img;
        }

        public String getShare_url() {
            return share_url;
        }
    }
}
