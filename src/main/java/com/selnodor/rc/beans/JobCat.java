/*
 * Mutable pair of text fields, id and jobs_name, set through the two-argument constructor or the
 * setters and read through the getters and toString.
 */
package com.selnodor.rc.beans;

public class JobCat {
    private String id;
    private String jobs_name;
    public JobCat() {
    }

    @Override
    public String toString() {
        // With id "3" and no name it returns JobCat{id='3', jobs_name='null'}.
        return "JobCat{" +
                "id='" + id + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                '}';
    }

    public JobCat(String id, String jobs_name) {
        this.id = id;
        this.jobs_name = jobs_name;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getJobs_name() {
        return jobs_name;
    }
    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

}
