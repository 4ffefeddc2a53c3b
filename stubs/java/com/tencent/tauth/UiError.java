// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (not served by any registry).
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorMessage = errorMessage;
    }
}
