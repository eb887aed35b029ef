/*
 * Immutable chat message with icon, img and time strings set by the constructor and read back
 * through getters.
 */
package com.selnodor.rc.beans;

/**
 * 聊天：自己的图片消息
 */
public class Massege6 {
    private String icon;
    private String img;
    private String time;

    public Massege6(String icon, String img, String time) {
        this.icon = icon;
        this.img = img;
        this.time = time;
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
