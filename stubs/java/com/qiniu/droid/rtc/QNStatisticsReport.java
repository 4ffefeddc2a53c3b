// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.QNNetworkGrade;

/** 一路轨道的统计 */
public class QNStatisticsReport {
    public String userId;
    public String trackId;
    public QNTrackKind trackKind;
    public int rtt;
    public QNNetworkGrade networkGrade;
    public float audioPacketLostRate;
    public float videoPacketLostRate;
}
