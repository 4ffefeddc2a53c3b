// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): an access key pair.
package com.amazonaws.auth;

public class PropertiesCredentials {

    private final String accessKey;
    private final String secretKey;

    public PropertiesCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
