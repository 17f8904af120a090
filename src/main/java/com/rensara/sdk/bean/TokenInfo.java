/*
 * Token record with plain getters and setters for the uid, token id, device id, creation and
 * expiry times and a result code that starts at -1.
 */
package com.rensara.sdk.bean;

public class TokenInfo {
    private String uid;
    private long createTime;
    private long expireTime;
    private String id;
    private String deviceId;
    private int code = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Zeroes the times and nulls uid and id; code and deviceId keep their values, so a cleared
     * object can still report an earlier result code.
     */
    public void clear() {
        this.createTime = 0;
        this.expireTime = 0;
        this.uid = null;
        this.id = null;
    }
}
