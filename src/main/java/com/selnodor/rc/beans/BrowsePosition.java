/*
 * Carries one viewed job posting as twelve string fields. They hold the record and user ids, the
 * posting and company details, and labels for status, city, experience, education, wage and audit.
 * Values are only stored and returned: nothing here parses the wage, checks the audit value or
 * links the ids, so any consistency between them depends on whoever fills the object. An object is
 * built empty and set field by field, or filled at once by the twelve-argument constructor.
 */
package com.selnodor.rc.beans;

public class BrowsePosition {
    private String id;  //浏览信息id工作
    private String uid;  //登录人的id
    private String company_uid;  //公司id
    private String jobsid;  //公司发布的id
    private String jobs_name;  //公司发布的名字
    private String companyname;  //公司的名字
    private String status_cn;  //招的状态
    private String district_cn;  //城市名
    private String experience_cn;  //工作经验
    private String education_cn;  //工作学历
    /**
     * Holds the wage as display text exactly as given, so any numeric use needs parsing by the
     * caller.
     */
    private String wage_cn;  //月薪
    /**
     * Kept as text, so comparisons against it need equals rather than ==.
     */
    private String audit;  //审核

    /**
     * Leaves all twelve fields null until the setters run.
     */
    public BrowsePosition() {
    }

    /**
     * Assignment follows parameter order exactly. Because all twelve parameters are Strings,
     * passing companyname before jobs_name would compile and store each value in the other's
     * field.
     */
    public BrowsePosition(String id, String uid, String company_uid, String jobsid, String jobs_name, String companyname, String status_cn, String district_cn, String experience_cn, String education_cn, String wage_cn, String audit) {
        this.id = id;
        this.uid = uid;
        this.company_uid = company_uid;
        this.jobsid = jobsid;
        this.jobs_name = jobs_name;
        this.companyname = companyname;
        this.status_cn = status_cn;
        this.district_cn = district_cn;
        this.experience_cn = experience_cn;
        this.education_cn = education_cn;
        this.wage_cn = wage_cn;
        this.audit = audit;
    }

    @Override
    public String toString() {
        // Prints every field in quotes, in declaration order. Unset fields show as 'null'; for
        // example, an object built with the no-arg constructor prints jobsid='null'.
        return "BrowsePosition{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", company_uid='" + company_uid + '\'' +
                ", jobsid='" + jobsid + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", companyname='" + companyname + '\'' +
                ", status_cn='" + status_cn + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", audit='" + audit + '\'' +
                '}';
    }

    public String getCompany_uid() {
        return company_uid;
    }

    public void setCompany_uid(String company_uid) {
        this.company_uid = company_uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJobsid() {
        return jobsid;
    }

    public void setJobsid(String jobsid) {
        this.jobsid = jobsid;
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

    public String getStatus_cn() {
        return status_cn;
    }

    public void setStatus_cn(String status_cn) {
        this.status_cn = status_cn;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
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

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }
}
