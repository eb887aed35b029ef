/*
 * Service option holding id, days and price as strings, filled through setters after the default
 * constructor; nothing here parses or checks the values.
 */
package com.selnodor.rc.beans;

/**
 * 简历置顶/醒目标签的服务项
 */
public class ResumeTop {
    private String id;
    private String days;
    private String price;

    public ResumeTop() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
