/*
 * Immutable message-list entry holding uid, avatar, nickname, updatetime and last_message strings.
 * All are set once by the constructor and only read through getters; there are no setters and no
 * default constructor.
 */
package com.selnodor.rc.beans;

/**
 * 消息列表项
 */
public class News {
    private String uid;
    private String avatar;
    private String nickname;
    private String updatetime;
    private String last_message;

    public News(String uid, String avatar, String nickname, String updatetime, String last_message) {
        this.uid = uid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.updatetime = updatetime;
        this.last_message = last_message;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getLast_message() {
        return last_message;
    }
}
