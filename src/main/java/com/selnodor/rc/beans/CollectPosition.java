/*
 * Describes one saved job posting for a person. It holds the saving record id, the person and
 * company ids, the posting id and name, labels for tag, city, experience, education, wage and
 * refresh time, and a company picture reference. All thirteen fields are Strings held exactly as
 * passed in, so refreshtime is never parsed as a date and wage_cn is not a number. The object is
 * built empty and filled through setters, or filled in one call by the thirteen-argument
 * constructor, and is read back through getters.
 */
package com.selnodor.rc.beans;

public class CollectPosition {
    private String did;  //收藏表id
    private String personal_uid;  //个人id
    private String company_uid;  //发布所在公司id
    private String jobs_id;  //发布的工作id
    private String jobs_name;  //发布的工作的名字
    private String companyname;  //公司名字
    /**
     * Holds its label text as given; no set of allowed values is enforced here.
     */
    private String tag_cn;  //招的类型
    private String district_cn;  //城市名
    private String experience_cn;  //经验
    private String education_cn;  //学历
    private String wage_cn;  //月薪
    /**
     * Because the refresh time is a String, ordering entries by it compares text. That matches
     * time order only if every value uses the same fixed-width format.
     */
    private String refreshtime;  //刷新的时间
    /**
     * Sits last in both the field list and the constructor's parameters, so it is the thirteenth
     * argument a caller passes.
     */
    private String company_url;

    /**
     * Leaves every field null, and the getters return null until the matching setter runs.
     */
    public CollectPosition() {
    }

    @Override
    public String toString() {
        // Prints each field as name='value' in declaration order, with null shown as the word null
        // inside the quotes.
        return "CollectPosition{" +
                "did='" + did + '\'' +
                ", personal_uid='" + personal_uid + '\'' +
                ", company_uid='" + company_uid + '\'' +
                ", jobs_id='" + jobs_id + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", companyname='" + companyname + '\'' +
                ", tag_cn='" + tag_cn + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", refreshtime='" + refreshtime + '\'' +
                ", company_url='" + company_url + '\'' +
                '}';
    }

    /**
     * Values are stored by position only. Since all thirteen are Strings, swapping personal_uid
     * and company_uid compiles but records the wrong ids.
     */
    public CollectPosition(String did, String personal_uid, String company_uid, String jobs_id, String jobs_name, String companyname, String tag_cn, String district_cn, String experience_cn, String education_cn, String wage_cn, String refreshtime, String company_url) {
        this.did = did;
        this.personal_uid = personal_uid;
        this.company_uid = company_uid;
        this.jobs_id = jobs_id;
        this.jobs_name = jobs_name;
        this.companyname = companyname;
        this.tag_cn = tag_cn;
        this.district_cn = district_cn;
        this.experience_cn = experience_cn;
        this.education_cn = education_cn;
        this.wage_cn = wage_cn;
        this.refreshtime = refreshtime;
        this.company_url = company_url;
    }

    public String getCompany_uid() {
        return company_uid;
    }

    public void setCompany_uid(String company_uid) {
        this.company_uid = company_uid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPersonal_uid() {
        return personal_uid;
    }

    public void setPersonal_uid(String personal_uid) {
        this.personal_uid = personal_uid;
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

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getTag_cn() {
        return tag_cn;
    }

    public void setTag_cn(String tag_cn) {
        this.tag_cn = tag_cn;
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

    public String getRefreshtime() {
        return refreshtime;
    }

    public void setRefreshtime(String refreshtime) {
        this.refreshtime = refreshtime;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }
}
