// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): the S3 client. putObject sends the file with an HTTP PUT to <endpoint>/<bucket>/<key> (path
// style, the object's ACL in x-amz-acl) and reports the outcome as a progress event; requests are
// not signed.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AmazonS3Client implements AmazonS3 {

    private final ClientConfiguration configuration;
    private String endpoint;

    public AmazonS3Client(PropertiesCredentials credentials, ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.contains("://") ? endpoint : "http://" + endpoint;
    }

    @Override
    public void setS3ClientOptions(S3ClientOptions options) {
    }

    @Override
    public void putObject(PutObjectRequest request) {
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) getUrl(request.getBucketName(), request.getKey()).openConnection();
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.getFile().length());
            if (request.getCannedAcl() != null) {
                connection.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
            }
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            code = connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            code = -1;
        }
        if (request.getGeneralProgressListener() != null) {
            request.getGeneralProgressListener().progressChanged(new ProgressEvent(code >= 200 && code < 300
                    ? ProgressEvent.COMPLETED_EVENT_CODE : ProgressEvent.FAILED_EVENT_CODE));
        }
    }

    @Override
    public URL getUrl(String bucketName, String key) {
        try {
            return new URL(endpoint + "/" + bucketName + "/" + key);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
