package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Where a live's pictures are uploaded: OSS, e-cloud or Huawei OBS settings.
 */
public class UploadImageConfig {
    public String endPoint;
    public String bucket;
    public String stsUrl;
    public String ecloudDomain;
    public String ecloudAccessKeyId;
    public String ecloudBucket;
    public String ecloudEndpoint;
    public String ecloudSecretAccessKey;
    public String huaweiObsAccessKeyId;
    public String huaweiObsBucket;
    public String huaweiObsSecretAccessKey;
    public String huaweiObsServer;
}
