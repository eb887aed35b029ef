/*
 * Holds one job-application row as plain strings: the job, the company and the reply details, with
 * no checks or conversion on any value. An instance is built empty and filled through the setters,
 * or filled at once by the ten-argument constructor. The getters then return the values as stored,
 * and toString renders every field for logging.
 */
package com.selnodor.rc.beans;

public class ApplyPosition {
    /**
     * Every field is a String, so numeric ids and the reply status keep whatever text form they
     * were given, and a field left unset stays null.
     */
    private String did;  //申请投递表id
    private String company_uid;
    private String jobs_id;  //发布的id
    private String jobs_name;  //职位名
    private String company_id;  //公司id
    private String company_name;
    private String district_cn;  //城市
    private String company_url;  //公司头像
    private String jobs_url;  //职位头像
    private String reply_status;  //回复状态

    /**
     * Leaves all ten fields null, so a caller using this constructor must set each value it later
     * reads.
     */
    public ApplyPosition() {
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes after its name. A null field appears as did='null',
        // because string concatenation turns null into the text null.
        return "ApplyPosition{" +
                "did='" + did + '\'' +
                ", company_uid='" + company_uid + '\'' +
                ", jobs_id='" + jobs_id + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", company_id='" + company_id + '\'' +
                ", company_name='" + company_name + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", company_url='" + company_url + '\'' +
                ", jobs_url='" + jobs_url + '\'' +
                ", reply_status='" + reply_status + '\'' +
                '}';
    }

    /**
     * Arguments are assigned strictly by position and all are Strings. Swapping two of them, such
     * as jobs_id and company_id, still compiles but stores each value in the wrong field.
     */
    public ApplyPosition(String did, String company_uid, String jobs_id, String jobs_name, String company_id, String company_name, String district_cn, String company_url, String jobs_url, String reply_status) {
        this.did = did;
        this.company_uid = company_uid;
        this.jobs_id = jobs_id;
        this.jobs_name = jobs_name;
        this.company_id = company_id;
        this.company_name = company_name;
        this.district_cn = district_cn;
        this.company_url = company_url;
        this.jobs_url = jobs_url;
        this.reply_status = reply_status;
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

    public String getReply_status() {
        return reply_status;
    }

    public void setReply_status(String reply_status) {
        this.reply_status = reply_status;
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

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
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
}
