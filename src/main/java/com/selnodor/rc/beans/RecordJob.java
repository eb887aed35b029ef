/*
 * Holds one registration record as six text fields, set by the full constructor or through setters
 * after the empty constructor, and read back unchanged through getters.
 */
package com.selnodor.rc.beans;

/**
 *招聘会报名记录
 */
public class RecordJob {
    /**
     * All six fields are Strings with no default, so eaddtime and audit are kept as raw text and
     * each field is null until supplied.
     */
    private String id;
    private String jobfair_id;
    private String position;
    private String jobfair_title;
    private String eaddtime;
    private String audit;

    /**
     * Leaves all six fields null until their setters are called.
     */
    public RecordJob(){}

    @Override
    public String toString() {
        // Values are quoted by plain concatenation, so a null field prints as 'null', the same as
        // the text null.
        return "RecordJob{" +
                "id='" + id + '\'' +
                ", jobfair_id='" + jobfair_id + '\'' +
                ", position='" + position + '\'' +
                ", jobfair_title='" + jobfair_title + '\'' +
                ", eaddtime='" + eaddtime + '\'' +
                ", audit='" + audit + '\'' +
                '}';
    }

    /**
     * The six String parameters are matched by position, so swapping jobfair_id and jobfair_title
     * compiles and stores each in the other field.
     */
    public RecordJob(String id, String jobfair_id, String position, String jobfair_title, String eaddtime, String audit) {
        this.id = id;
        this.jobfair_id = jobfair_id;
        this.position = position;
        this.jobfair_title = jobfair_title;
        this.eaddtime = eaddtime;
        this.audit = audit;
    }

    public String getJobfair_id() {
        return jobfair_id;
    }

    public void setJobfair_id(String jobfair_id) {
        this.jobfair_id = jobfair_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getJobfair_title() {
        return jobfair_title;
    }

    public void setJobfair_title(String jobfair_title) {
        this.jobfair_title = jobfair_title;
    }

    public String getEaddtime() {
        return eaddtime;
    }

    public void setEaddtime(String eaddtime) {
        this.eaddtime = eaddtime;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }
}
