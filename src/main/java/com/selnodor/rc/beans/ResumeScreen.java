/*
 * Holds one filter entry as five text fields, a title with its own marker and a content value with
 * its marker. The fields are set by the full constructor or through setters after the empty
 * constructor, and read back unchanged.
 */
package com.selnodor.rc.beans;

/**
 * 简历筛选
 */
public class ResumeScreen {
    private String id;
    private String title;
    private String title_sign;//标题标示符
    private String content;//内容
    private String sign;//内容标示符

    /**
     * Leaves all five fields null until their setters run.
     */
    public ResumeScreen(){}

    @Override
    public String toString() {
        // Values are quoted by plain concatenation, so a null field prints as 'null'.
        return "ResumeScreen{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", title_sign='" + title_sign + '\'' +
                ", content='" + content + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    /**
     * The five String parameters are matched by position, so swapping title and title_sign, or
     * content and sign, compiles and stores each in the other field.
     */
    public ResumeScreen(String id, String title, String title_sign, String content, String sign) {
        this.id = id;
        this.title = title;
        this.title_sign = title_sign;
        this.content = content;
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public String getTitle_sign() {
        return title_sign;
    }

    public void setTitle_sign(String title_sign) {
        this.title_sign = title_sign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
