/*
 * Immutable chat message made of three strings, icon, msg and time, fixed by the constructor and
 * exposed only through getters.
 */
package com.selnodor.rc.beans;

/**
 * 聊天：对方的文字消息
 */
public class Massege1 {
    private String icon;
    private String msg;
    private String time;

    public Massege1(String icon, String msg, String time) {
        this.icon = icon;
        this.msg = msg;
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }
}
