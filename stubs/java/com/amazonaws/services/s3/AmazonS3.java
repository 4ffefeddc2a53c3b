// Stand-in for the CTyun OOS SDK (an AWS S3 SDK fork, not served by Maven; the served AWS Android SDK lacks
// these constructors and options): only the members the app calls.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.PutObjectRequest;

import java.net.URL;

public interface AmazonS3 {
    void setEndpoint(String endpoint);

    void setS3ClientOptions(S3ClientOptions options);

    void putObject(PutObjectRequest request);

    URL getUrl(String bucketName, String key);
}
