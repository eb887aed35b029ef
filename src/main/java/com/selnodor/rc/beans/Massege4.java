/*
 * Immutable chat message holding image, name and time strings, set once by the constructor; only
 * getters are exposed.
 */
package com.selnodor.rc.beans;

/**
 * 聊天：自己的文字消息
 */
public class Massege4 {
    private String image;
    private String name;
    private String time;

    public Massege4(String image, String name, String time) {
        this.image = image;
        this.name = name;
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
