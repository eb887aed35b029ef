/*
 * Holds three text values, title, tcont and center, all given together to the constructor and then
 * read or replaced one at a time.
 */
package com.selnodor.rc.beans;

public class SetUp {
    private String  title;
    private String  tcont;
    private String  center;

    @Override
    public String toString() {
        // Values are not quoted, so a null field prints as tcont=null and an empty one leaves
        // nothing after the sign.
        return "SetUp [title=" + title + ", tcont=" + tcont + ", center="
                + center + "]";
    }

    public SetUp(String title, String tcont, String center) {
        this.title = title;
        this.tcont = tcont;
        this.center = center;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTcont() {
        return tcont;
    }
    public void setTcont(String tcont) {
        this.tcont = tcont;
    }
    public String getCenter() {
        return center;
    }
    public void setCenter(String center) {
        this.center = center;
    }

}
