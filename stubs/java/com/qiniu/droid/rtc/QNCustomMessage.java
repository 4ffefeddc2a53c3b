// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 房间内的自定义消息 */
public class QNCustomMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
