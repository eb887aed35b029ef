/*
 * Holds one job listing as fourteen text fields, filled by the full constructor or by setters
 * after the empty constructor and read back through getters. No value is checked or converted, so
 * stick, emergency and audit keep whatever text is given, null included. Any test on them, such as
 * comparing audit against a value, must be done by the code that reads them.
 */
package com.selnodor.rc.beans;

public class Position {

    /**
     * Every field is a String with no default, so each is null until a constructor argument or
     * setter supplies it.
     */
    private String id;
    private String uid;
    private String jobs_name;//职位名
    private String  companyname;
    private String  stick;
    private String emergency;
    private String city;
    private String experience_cn;
    private String education_cn;
    private String wage_cn;
    private String  company_url;
    private String jobs_url;
    private String district_cn;
    private String audit;

    /**
     * Leaves all fourteen fields null; getters on an object built this way return null for
     * anything not set afterwards.
     */
    public Position(){}

    @Override
    public String toString() {
        // Values are concatenated inside single quotes, so a null field shows as 'null' and an
        // empty one as ''; a fresh object prints id='null', uid='null' and so on through
        // audit='null'.
        return "Position{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", companyname='" + companyname + '\'' +
                ", stick='" + stick + '\'' +
                ", emergency='" + emergency + '\'' +
                ", city='" + city + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", company_url='" + company_url + '\'' +
                ", jobs_url='" + jobs_url + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", audit='" + audit + '\'' +
                '}';
    }

    /**
     * All fourteen parameters are Strings matched by position and assigned in that same order.
     * Swapping neighbours such as experience_cn and education_cn, or company_url and jobs_url,
     * therefore compiles and stores each value in the other field without any error.
     */
    public Position(String id, String uid, String jobs_name, String companyname, String stick, String emergency, String city, String experience_cn, String education_cn, String wage_cn, String company_url, String jobs_url, String district_cn, String audit) {
        this.id = id;
        this.uid = uid;
        this.jobs_name = jobs_name;
        this.companyname = companyname;
        this.stick = stick;
        this.emergency = emergency;
        this.city = city;
        this.experience_cn = experience_cn;
        this.education_cn = education_cn;
        this.wage_cn = wage_cn;
        this.company_url = company_url;
        this.jobs_url = jobs_url;
        this.district_cn = district_cn;
        this.audit = audit;
    }

    /**
     * Getters return the stored reference as is and setters overwrite it with no check, so null
     * and empty text pass through both ways.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }
    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }

    public String getJobs_url() {
        return jobs_url;
    }

    public void setJobs_url(String jobs_url) {
        this.jobs_url = jobs_url;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }
}
