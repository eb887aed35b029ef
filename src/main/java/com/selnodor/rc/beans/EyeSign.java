/*
 * Id and name string pair, built empty and filled through setters.
 */
package com.selnodor.rc.beans;

/**
 * 醒目标签
 */
public class EyeSign {
    private String id;
    private String name;

    public EyeSign() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
