/*
 * Immutable value object that bundles one third-party login result: login type, openid, access
 * token, expiry, unionid, display name, avatar URL and uid. All fields are Strings set once in the
 * constructor and only read afterwards.
 */
package com.selnodor.rc.listener;

/**
 * 用于传递值类
 */

public class ResultSet {

    private String type;
    private String openid;
    private String access_token;
    private String expires_in;
    private String unionid;
    private String name;
    private String iconurl;
    private String uid;

    /**
     * All eight parameters are Strings, so passing them in the wrong order still compiles; callers
     * must follow the declared order, with type first and uid last.
     */
    public ResultSet(String type,String openid, String access_token, String expires_in, String unionid, String name, String iconurl, String uid) {
        this.type=type;
        this.openid = openid;
        this.access_token = access_token;
        this.expires_in = expires_in;
        this.unionid = unionid;
        this.name = name;
        this.iconurl = iconurl;
        this.uid=uid;
    }

    public String getType(){
        return type;
    }
    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getName() {
        return name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getUid() {
        return uid;
    }
}
