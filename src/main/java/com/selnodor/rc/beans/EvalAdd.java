/*
 * Data holder with ico and name strings, built empty and filled through setters.
 */
package com.selnodor.rc.beans;

/**
 * 简历推广服务bean
 */
public class EvalAdd {
    private String ico;
    private String name;

    public EvalAdd() {
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
