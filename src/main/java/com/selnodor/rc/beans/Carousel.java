/*
 * Data holder for one carousel entry with title, content and url strings. It is either built empty
 * and filled through setters, or filled all at once by the three-argument constructor. toString
 * lists all three fields in quotes, and nothing here checks or parses the url.
 */
package com.selnodor.rc.beans;

public class Carousel {
    private String title;
    private String content;
    private String url;

    public Carousel() {
    }

    public Carousel(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Carousel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
