package com.ixnevex.fc.android.elive.network;

/**
 * An answer whose envelope reports an error: its code, its message and the raw body.
 */
public class DataException extends RuntimeException {
    private final int errorCode;
    private final String errorMsg;
    private final String json;

    public DataException(int errorCode, String errorMsg, String json) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.json = json;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getJson() {
        return json;
    }
}
