/*
 * Data holder for a notice with id and title strings, filled through setters after the default
 * constructor; toString prints both values in quotes.
 */
package com.selnodor.rc.beans;

/**
 * 首页滚动公告
 */
public class BannerNotice {
    private String id;
    private String title;

    public BannerNotice() {
    }

    @Override
    public String toString() {
        return "BannerNotice{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
