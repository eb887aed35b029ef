/*
 * Immutable chat card with an int icon, unlike the string icons of the other message types, plus a
 * time and three text lines, name1 to name3, all set by the constructor.
 */
package com.selnodor.rc.beans;

/**
 * 聊天：收到的三行卡片消息
 */
public class Massege3 {
    private int icon;
    private String time;
    private String name1;
    private String name2;
    private String name3;

    public Massege3(int icon, String time, String name1, String name2, String name3) {
        this.icon = icon;
        this.time = time;
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
    }

    public int getIcon() {
        return icon;
    }

    public String getTime() {
        return time;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getName3() {
        return name3;
    }
}
