package com.rensara.sdk.bean;

/**
 * Answer of the activity-page request: server code and the page URL ("finalUrl").
 */
public class ActInfo {

    /**
     * Both fields keep their defaults, 0 and null, until a setter fills them.
     */
    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
