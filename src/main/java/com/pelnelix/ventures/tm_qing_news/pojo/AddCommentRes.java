package com.pelnelix.ventures.tm_qing_news.pojo;

/** The answer to fcinformation/Comment/addComment as the comment screens read it: its code and message. */
public class AddCommentRes extends BaseResult {
}
