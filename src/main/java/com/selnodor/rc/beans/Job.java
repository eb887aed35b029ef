/*
 * Mutable record of fourteen fields: twelve text fields, an int and a list of text tags. Values
 * arrive through the full constructor or the setters and leave through the getters and toString;
 * nothing here validates, parses or derives them. The tag list is held by reference, so the caller
 * that supplied it and any caller of getTag_cn share the same object.
 */
package com.selnodor.rc.beans;

import java.util.List;

public class Job {
    private String id;
    private String uid;
    private String jobs_name;
    private String district_cn;
    private String companyname;
    private String wage_cn;
    private String experience_cn;
    /**
     * refreshtime_cn and refreshtime are two independent text fields; nothing here keeps one
     * consistent with the other.
     */
    private String refreshtime_cn;
    private String education_cn;
    private String company_audit;
    private String setmeal_id;
    private String refreshtime;


    /**
     * An int, so it reads 0 after the no-arg constructor, the same as an explicit 0.
     */
    private int com_report;
    /**
     * Null by default; the no-arg constructor does not create an empty list.
     */
    private List<String> tag_cn;
    @Override
    public String toString() {
        // Strings print quoted, com_report bare, and tag_cn through the list's own toString. A
        // java.util.ArrayList holding a and b prints [a, b], an empty one prints [], and an unset
        // list prints null, ending in com_report=0, tag_cn=null}.
        return "Job{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", companyname='" + companyname + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", refreshtime_cn='" + refreshtime_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", company_audit='" + company_audit + '\'' +
                ", setmeal_id='" + setmeal_id + '\'' +
                ", refreshtime='" + refreshtime + '\'' +
                ", com_report=" + com_report +
                ", tag_cn=" + tag_cn +
                '}';
    }

    /**
     * Stores all fourteen arguments in field order. tag_cn keeps the passed reference, not a copy,
     * so later changes to that list show up in this bean.
     */
    public Job(String id, String uid, String jobs_name, String district_cn, String companyname, String wage_cn, String experience_cn, String refreshtime_cn, String education_cn, String company_audit, String setmeal_id, String refreshtime, int com_report, List<String> tag_cn) {
        this.id = id;
        this.uid = uid;
        this.jobs_name = jobs_name;
        this.district_cn = district_cn;
        this.companyname = companyname;
        this.wage_cn = wage_cn;
        this.experience_cn = experience_cn;
        this.refreshtime_cn = refreshtime_cn;
        this.education_cn = education_cn;
        this.company_audit = company_audit;
        this.setmeal_id = setmeal_id;
        this.refreshtime = refreshtime;
        this.com_report = com_report;
        this.tag_cn = tag_cn;
    }

    public String getRefreshtime_cn() {
        return refreshtime_cn;
    }

    public void setRefreshtime_cn(String refreshtime_cn) {
        this.refreshtime_cn = refreshtime_cn;
    }

    public String getRefreshtime() {
        return refreshtime;
    }

    public void setRefreshtime(String refreshtime) {
        this.refreshtime = refreshtime;
    }

    public String getCompany_audit() {
        return company_audit;
    }

    public void setCompany_audit(String company_audit) {
        this.company_audit = company_audit;
    }

    public String getSetmeal_id() {
        return setmeal_id;
    }

    public void setSetmeal_id(String setmeal_id) {
        this.setmeal_id = setmeal_id;
    }

    public int getCom_report() {
        return com_report;
    }

    public void setCom_report(int com_report) {
        this.com_report = com_report;
    }

    /**
     * Returns the stored list itself; adding or removing through it changes this bean's tags.
     */
    public List<String> getTag_cn() {
        return tag_cn;
    }

    /**
     * Replaces the reference; a null argument leaves tag_cn null, which toString prints as null.
     */
    public void setTag_cn(List<String> tag_cn) {
        this.tag_cn = tag_cn;
    }

    public Job() {

    }
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExperience_cn() {
        return experience_cn;
    }

    public void setExperience_cn(String experience_cn) {
        this.experience_cn = experience_cn;
    }

    public String getEducation_cn() {
        return education_cn;
    }

    public void setEducation_cn(String education_cn) {
        this.education_cn = education_cn;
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

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }
}
