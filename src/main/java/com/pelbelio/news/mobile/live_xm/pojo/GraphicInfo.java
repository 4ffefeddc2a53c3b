/*
 * One picture-and-text live entry as Gson fills it, read through getters; its content is a list of
 * blocks, each pairing a type with its strings.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * One entry of a picture-and-text live: its author, times and contents (type 1 text, 2 picture,
 * 3 or 4 video).
 */
public class GraphicInfo {
    private int id;
    /**
     * Both username and user_name are kept because each maps to its own JSON key; nothing here
     * chooses between them.
     */
    private String username;
    private String user_name;
    /**
     * The three times stay as the server's strings; nothing here parses them.
     */
    private String add_time;
    private String create_time;
    private String update_time;
    private List<ContentBean> content;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * Unlike the outer class, a block also has setters, so its type and strings can be set in
     * code.
     */
    public static class ContentBean {
        private int type;
        /**
         * One block can hold several strings under a single type.
         */
        private List<String> content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }
    }
}
