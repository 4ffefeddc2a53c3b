// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 房间内的自定义消息 */
public class QNCustomMessage {
    private final String userId;
    private final String content;

    public QNCustomMessage(String userId, String content) {
        this.userId = userId;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }
}
