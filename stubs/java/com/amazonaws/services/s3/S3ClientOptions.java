// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): the client options.
package com.amazonaws.services.s3;

public class S3ClientOptions {

    private boolean payloadSigningEnabled = true;

    public void setPayloadSigningEnabled(boolean payloadSigningEnabled) {
        this.payloadSigningEnabled = payloadSigningEnabled;
    }
}
