// Stand-in for the CTyun OOS SDK (an AWS S3 SDK fork, not served by Maven; the served AWS Android SDK lacks
// these constructors and options): only the members the app calls.
package com.amazonaws.event;

public class ProgressEvent {
    public static final int COMPLETED_EVENT_CODE = 4;
    public static final int FAILED_EVENT_CODE = 8;
    public static final int CANCELED_EVENT_CODE = 16;

    private final int eventCode;

    public ProgressEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
