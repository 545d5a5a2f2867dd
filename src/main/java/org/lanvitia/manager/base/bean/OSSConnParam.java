/*
 * Plain holder for the OSS endpoint, access key id, access key secret and bucket. Each value is
 * set through its setter with no checks, so it stays null until a caller fills it, and every
 * getter returns the stored value unchanged.
 */
package org.lanvitia.manager.base.bean;

/**
 * OSS 连接参数
 */
public class OSSConnParam {

    private String endpoint;

    private String accessKeyId;

    private String accessKeySecret;

    private String bucket;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
