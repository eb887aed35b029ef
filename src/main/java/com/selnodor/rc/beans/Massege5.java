/*
 * Immutable chat message holding icon, img and time strings fixed by the constructor, with a
 * toString that prints all three values quoted.
 */
package com.selnodor.rc.beans;

/**
 * 聊天：对方的图片消息
 */
public class Massege5 {
    private String icon;
    private String img;
    private String time;

    public Massege5(String icon, String img, String time) {
        this.icon = icon;
        this.img = img;
        this.time = time;
    }

    @Override
    public String toString() {
        return "Massege5{" +
                "icon='" + icon + '\'' +
                ", img='" + img + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }
}
