/*
 * Holds three text values, jobs_id, service_name and promotion_name, set through either
 * constructor or the setters and read back unchanged.
 */
package com.selnodor.rc.beans;

public class Promotion {
    private  String jobs_id;
    private String service_name;
    private String promotion_name;

    /**
     * Leaves all three fields null until set.
     */
    public Promotion(){}

    /**
     * All three parameters are Strings matched by position, so swapping service_name and
     * promotion_name compiles and stores each in the other field.
     */
    public Promotion(String jobs_id, String service_name, String promotion_name) {
        this.jobs_id = jobs_id;
        this.service_name = service_name;
        this.promotion_name = promotion_name;
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "jobs_id='" + jobs_id + '\'' +
                ", service_name='" + service_name + '\'' +
                ", promotion_name='" + promotion_name + '\'' +
                '}';
    }

    public String getJobs_id() {
        return jobs_id;
    }

    public void setJobs_id(String jobs_id) {
        this.jobs_id = jobs_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getPromotion_name() {
        return promotion_name;
    }

    public void setPromotion_name(String promotion_name) {
        this.promotion_name = promotion_name;
    }
}
