// Stand-in for the CTyun OOS SDK (an AWS S3 SDK fork, not served by Maven; the served AWS Android SDK lacks
// these constructors and options): only the members the app calls.
// putObject sends the file with a plain (unsigned) path-style HTTP PUT to endpoint/bucket/key and
// reports COMPLETED on a 2xx answer, FAILED otherwise.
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
    private String endpoint = "";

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
    public URL getUrl(String bucketName, String key) {
        try {
            return new URL(endpoint + "/" + bucketName + "/" + key);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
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
            if (request.getCannedAcl() != null) {
                connection.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
            }
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            code = connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            code = -1;
        }
        if (request.getGeneralProgressListener() != null) {
            request.getGeneralProgressListener().progressChanged(new ProgressEvent(code / 100 == 2
                    ? ProgressEvent.COMPLETED_EVENT_CODE : ProgressEvent.FAILED_EVENT_CODE));
        }
    }
}
