/*
 * Mutable record of ten text fields, filled through the full constructor or the setters and read
 * through the getters and toString. Every value, including applys and views, is a String, so
 * nothing is parsed, summed or range-checked here; callers that need numbers must convert them.
 */
package com.selnodor.rc.beans;

public class MgList  {
    private String id;
    private String jobs_name;
    private String district_cn;
    private String education_cn;
    private String experience_cn;
    /**
     * Text rather than a number: "10" and "9" compare character by character, so sorting these
     * strings puts "10" first.
     */
    private String applys;
    private String views;
    /**
     * The trailing underscore is part of the name. The getter getRefreshtime_ and the setter
     * setRefreshtime_ carry it too, so the JavaBeans property name is refreshtime_, not
     * refreshtime.
     */
    private String refreshtime_;
    private String addtime;
    private String wage_cn;

    /**
     * Leaves all ten fields null.
     */
    public MgList() {
    }

    @Override
    public String toString() {
        // With views "12" and nothing else set it gives MgList{..., views='12',
        // refreshtime_='null', addtime='null', wage_cn='null'}.
        return "MgList{" +
                "id='" + id + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", applys='" + applys + '\'' +
                ", views='" + views + '\'' +
                ", refreshtime_='" + refreshtime_ + '\'' +
                ", addtime='" + addtime + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                '}';
    }

    /**
     * Ten adjacent String parameters in field order, so swapping applys and views, or refreshtime_
     * and addtime, causes no compile error.
     */
    public MgList(String id, String jobs_name, String district_cn, String education_cn, String experience_cn, String applys, String views, String refreshtime_, String addtime, String wage_cn) {

        this.id = id;
        this.jobs_name = jobs_name;
        this.district_cn = district_cn;
        this.education_cn = education_cn;
        this.experience_cn = experience_cn;
        this.applys = applys;
        this.views = views;
        this.refreshtime_ = refreshtime_;
        this.addtime = addtime;
        this.wage_cn = wage_cn;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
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

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }

    public String getEducation_cn() {

        return education_cn;
    }

    public void setEducation_cn(String education_cn) {
        this.education_cn = education_cn;
    }

    public String getExperience_cn() {
        return experience_cn;
    }

    public void setExperience_cn(String experience_cn) {
        this.experience_cn = experience_cn;
    }

    public String getApplys() {

        return applys;
    }

    public void setApplys(String applys) {
        this.applys = applys;
    }

    /**
     * Returns the stored text; an unset value is null, not "0".
     */
    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getRefreshtime_() {
        return refreshtime_;
    }

    public void setRefreshtime_(String refreshtime_) {
        this.refreshtime_ = refreshtime_;
    }
}
