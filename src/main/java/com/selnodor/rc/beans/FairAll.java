/*
 * Mutable record of nine fields: the six that JobFairOne holds plus url, exhibitorsurl and
 * booth_url, which JobFairTwo holds. Data goes in through either constructor or the setters and
 * comes out through the getters and toString. Nothing is validated or derived, and no method
 * converts between this class and those two.
 */
package com.selnodor.rc.beans;

/**
 * 招聘会信息bean
 */
public class FairAll {
    private String id;
    private String title;
    private String address;
    private String holddate_start;
    private String holddate_end;
    private String url;
    private String exhibitorsurl;
    private String booth_url;
    /**
     * As an int it reads 0 after the no-arg constructor, so an unset value and an explicit 0 look
     * the same.
     */
    private int predetermined_ok;

    public FairAll() {
    }

    @Override
    public String toString() {
        // Quotes each String field but not the int; with only id set to "7" it yields
        // FairAll{id='7', title='null', ... predetermined_ok=0}.
        return "FairAll{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", holddate_start='" + holddate_start + '\'' +
                ", holddate_end='" + holddate_end + '\'' +
                ", url='" + url + '\'' +
                ", exhibitorsurl='" + exhibitorsurl + '\'' +
                ", booth_url='" + booth_url + '\'' +
                ", predetermined_ok=" + predetermined_ok +
                '}';
    }

    /**
     * Takes arguments in field order; eight are Strings, so swapping two of them, such as url and
     * booth_url, still compiles.
     */
    public FairAll(String id, String title, String address, String holddate_start, String holddate_end, String url, String exhibitorsurl, String booth_url, int predetermined_ok) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.holddate_start = holddate_start;
        this.holddate_end = holddate_end;
        this.url = url;
        this.exhibitorsurl = exhibitorsurl;
        this.booth_url = booth_url;
        this.predetermined_ok = predetermined_ok;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Start and end dates are plain text, never parsed or checked against each other.
     */
    public String getHolddate_start() {
        return holddate_start;
    }

    public void setHolddate_start(String holddate_start) {
        this.holddate_start = holddate_start;
    }

    public String getHolddate_end() {
        return holddate_end;
    }

    public void setHolddate_end(String holddate_end) {
        this.holddate_end = holddate_end;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExhibitorsurl() {
        return exhibitorsurl;
    }

    public void setExhibitorsurl(String exhibitorsurl) {
        this.exhibitorsurl = exhibitorsurl;
    }

    public String getBooth_url() {
        return booth_url;
    }

    public void setBooth_url(String booth_url) {
        this.booth_url = booth_url;
    }

    public int getPredetermined_ok() {
        return predetermined_ok;
    }

    public void setPredetermined_ok(int predetermined_ok) {
        this.predetermined_ok = predetermined_ok;
    }
}
