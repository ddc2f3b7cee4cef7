/** Stand-in for the Sobot chat SDK's session information (not served): app key, user id and name. */
package com.sobot.chat.api.model;

public class Information {
    private String appkey;
    private String uid;
    private String uname;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
