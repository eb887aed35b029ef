/*
 * Mutable record of six fields, five text and one int. Its first five fields are the same as in
 * JobFairTwo and FairAll, and it holds predetermined_ok as FairAll does, but no method copies
 * between them. Nothing here validates or parses a value.
 */
package com.selnodor.rc.beans;

public class JobFairOne {
    private String id;
    private String title;
    private String address;
    private String holddate_start;
    private String holddate_end;
    /**
     * Reads 0 after the no-arg constructor, which cannot be told apart from an explicit 0.
     */
    private int predetermined_ok;

    public JobFairOne() {
    }

    /**
     * Arguments follow field order; the two date Strings are adjacent, so swapping them compiles.
     */
    public JobFairOne(String id, String title, String address, String holddate_start, String holddate_end, int predetermined_ok) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.holddate_start = holddate_start;
        this.holddate_end = holddate_end;
        this.predetermined_ok = predetermined_ok;
    }

    @Override
    public String toString() {
        // With only title set to "T" it yields JobFairOne{id='null', title='T', ...,
        // predetermined_ok=0}.
        return "JobFairOne{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", holddate_start='" + holddate_start + '\'' +
                ", holddate_end='" + holddate_end + '\'' +
                ", predetermined_ok=" + predetermined_ok +
                '}';
    }

    public int getPredetermined_ok() {
        return predetermined_ok;
    }

    public void setPredetermined_ok(int predetermined_ok) {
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
     * Start and end are text and are never parsed or compared, so an end earlier than the start is
     * accepted.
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
}
