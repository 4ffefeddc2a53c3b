package com.quavovik.tm_new_time;

/**
 * Posted on the EventBus by QRScanActivity: the scanned text ("" when the user backed out) and the
 * time stamp of the page that opened the scanner, so only that page answers goToQRcodeCallback.
 */
public class QREvent {
    private String result;
    private long timeStamp;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
