// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): the S3 client interface.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.PutObjectRequest;

import java.net.URL;

public interface AmazonS3 {

    void setEndpoint(String endpoint);

    void setS3ClientOptions(S3ClientOptions options);

    void putObject(PutObjectRequest request);

    URL getUrl(String bucketName, String key);
}
