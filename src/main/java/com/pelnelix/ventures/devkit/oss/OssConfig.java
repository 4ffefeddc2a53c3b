/*
 * Plain holder with public mutable fields grouped per storage provider. No field has a default, so
 * each stays null until the caller assigns it.
 */
package com.pelnelix.ventures.devkit.oss;

/**
 * 上传配置：阿里云 OSS、天翼云 OOS（ecloud）和华为云 OBS 各自的节点、存储桶和密钥
 */
public class OssConfig {

    public String endPoint;
    public String bucket;
    public String stsUrl;

    public String ecloudDomain;
    public String ecloudEndpoint;
    public String ecloudAccessKeyId;
    public String ecloudSecretAccessKey;
    public String ecloudBucket;

    public String obsServer;
    public String obsAccessKeyId;
    public String obsSecretAccessKey;
    public String obsBucket;
}
