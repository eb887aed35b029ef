/*
 * Carries one interview invitation as eight text fields, set all at once by the full constructor
 * or field by field through setters after the empty constructor, and read back through getters
 * with no conversion or checking.
 */
package com.selnodor.rc.beans;

/**
 *面试邀请
 */
public class PersonalInvite {
    /**
     * All eight fields are Strings, so jobs_id and interview_time_ are kept as text and any
     * numeric or date handling happens wherever they are read.
     */
    private  String did;
    private String jobs_id;
    private String jobs_name;
    private String  company_name;
    private String  interview_time_;
    private String  address;
    private String wage_cn;
    private String logo;//	用人单位logo

    /**
     * Leaves all eight fields null until their setters are called.
     */
    public PersonalInvite(){}

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, which reads the same as the literal
        // text null.
        return "PersonalInvite{" +
                "did='" + did + '\'' +
                ", jobs_id='" + jobs_id + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", company_name='" + company_name + '\'' +
                ", interview_time_='" + interview_time_ + '\'' +
                ", address='" + address + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }

    /**
     * Parameters are matched by position and all share the String type, so swapping, for example,
     * jobs_name and company_name compiles and stores each in the other's field.
     */
    public PersonalInvite(String did, String jobs_id, String jobs_name, String company_name, String interview_time_, String address, String wage_cn, String logo) {
        this.did = did;
        this.jobs_id = jobs_id;
        this.jobs_name = jobs_name;
        this.company_name = company_name;
        this.interview_time_ = interview_time_;
        this.address = address;
        this.wage_cn = wage_cn;
        this.logo = logo;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getJobs_id() {
        return jobs_id;
    }

    public void setJobs_id(String jobs_id) {
        this.jobs_id = jobs_id;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getInterview_time_() {
        return interview_time_;
    }

    public void setInterview_time_(String interview_time_) {
        this.interview_time_ = interview_time_;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
