// Stand-in for the CTyun OOS SDK (an AWS S3 SDK fork, not served by Maven; the served AWS Android SDK lacks
// these constructors and options): only the members the app calls.
package com.amazonaws.services.s3;

public class S3ClientOptions {
    public void setPayloadSigningEnabled(boolean payloadSigningEnabled) {
    }
}
