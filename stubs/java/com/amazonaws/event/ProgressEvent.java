// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): an upload progress event.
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
