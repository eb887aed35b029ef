/*
 * Mutable bean describing a site by name, id and domain strings, built either empty and filled
 * through setters or all at once by the three-argument constructor.
 */
package com.selnodor.rc.beans;

public class WebSite {
    private String s_sitename = null;
    private String s_id = null;
    private String s_domain = null;

    /**
     * Leaves every field null, so callers of the getters must handle null until the setters have
     * run.
     */
    public WebSite(){}

    public WebSite(String s_sitename, String s_id, String s_domain) {
        this.s_sitename = s_sitename;
        this.s_id = s_id;
        this.s_domain = s_domain;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "WebSite{" +
                "s_sitename='" + s_sitename + '\'' +
                ", s_id='" + s_id + '\'' +
                ", s_domain='" + s_domain + '\'' +
                '}';
    }

    public String getS_sitename() {
        return s_sitename;
    }

    public void setS_sitename(String s_sitename) {
        this.s_sitename = s_sitename;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getS_domain() {
        return s_domain;
    }

    public void setS_domain(String s_domain) {
        this.s_domain = s_domain;
    }

}
