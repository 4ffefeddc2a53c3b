package org.quavetor.app.model;

import java.util.List;

/**
 * 报料动态：type 1 审核通过, 2 审核中/未通过（status 2 未通过, notice 为原因）, 3 赞成, 4 反对,
 * 5 评论, 6 已处理, 7 回复；f_nickname 为对方，comment 为相关评论
 */
public class Dynamic {
    public String news_id;
    public int type;
    public int status;
    public String notice;
    public String photo;
    public String nickname;
    public String cover_map;
    public String burst_content;
    public String created_at;
    public String f_nickname;
    public String comment_content;
    public List<Comment> comment;
    public boolean expended;
}
