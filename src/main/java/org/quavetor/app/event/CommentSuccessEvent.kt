package org.quavetor.app.event

import org.quavetor.app.model.Comment

/** 回复成功：comment 为被回复的评论 */
class CommentSuccessEvent(val comment: Comment)
