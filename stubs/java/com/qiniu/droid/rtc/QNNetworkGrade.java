// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 网络质量 */
public enum QNNetworkGrade {
}
