package com.pelbelio.news.mobile.live_xm.audio;

/**
 * Posted when an audio's comment count changed: the details page shows the new count.
 */
public class AudioEventData {
    private int commentCount;

    public AudioEventData(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
