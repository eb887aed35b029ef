/*
 * Holds one company entry as ten text fields, filled by the full constructor or by setters after
 * the empty constructor, and read back through getters with no conversion.
 */
package com.selnodor.rc.beans;

/**
 * 招聘
 */

public class Recruit {
    private String id;//公司ID
    private String companyname;//公司名字
    private String nature_cn;//公司性质
    private String trade_cn;//公司所属行业
    private String district_cn;//所在地区
    private String scale_cn;//公司规模
    private String logo;//公司logo
    /**
     * Kept as text, so counting or sorting by it needs a conversion wherever it is read, and a
     * non-numeric value is stored without complaint.
     */
    private String jobs_num;//职位数量
    private String hot_job_name;//热门职位名称
    private String hot_job_tag_cn;

    /**
     * Leaves all ten fields null until set.
     */
    public Recruit(){}

    @Override
    public String toString() {
        // Unlike the other records, values here are not quoted, so a null field prints as
        // companyname=null and an empty one as companyname= with nothing after the sign.
        return "Recruit [id=" + id + ", companyname=" + companyname
                + ", nature_cn=" + nature_cn + ", trade_cn=" + trade_cn
                + ", district_cn=" + district_cn + ", scale_cn=" + scale_cn
                + ", logo=" + logo + ", jobs_num=" + jobs_num
                + ", hot_job_name=" + hot_job_name + ", hot_job_tag_cn="
                + hot_job_tag_cn + "]";
    }

    /**
     * The ten String parameters are matched by position, so swapping neighbours such as trade_cn
     * and district_cn compiles and stores each in the other field. The explicit super() runs
     * Object's constructor, which Java would call anyway.
     */
    public Recruit(String id, String companyname,
                   String nature_cn, String trade_cn, String district_cn,
                   String scale_cn, String logo, String jobs_num,
                   String hot_job_name, String hot_job_tag_cn) {
        super();
        this.id = id;
        this.companyname = companyname;
        this.nature_cn = nature_cn;
        this.trade_cn = trade_cn;
        this.district_cn = district_cn;
        this.scale_cn = scale_cn;
        this.logo = logo;
        this.jobs_num = jobs_num;
        this.hot_job_name = hot_job_name;
        this.hot_job_tag_cn = hot_job_tag_cn;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCompanyname() {
        return companyname;
    }
    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }
    public String getNature_cn() {
        return nature_cn;
    }
    public void setNature_cn(String nature_cn) {
        this.nature_cn = nature_cn;
    }
    public String getTrade_cn() {
        return trade_cn;
    }
    public void setTrade_cn(String trade_cn) {
        this.trade_cn = trade_cn;
    }
    public String getDistrict_cn() {
        return district_cn;
    }
    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }
    public String getScale_cn() {
        return scale_cn;
    }
    public void setScale_cn(String scale_cn) {
        this.scale_cn = scale_cn;
    }
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getJobs_num() {
        return jobs_num;
    }
    public void setJobs_num(String jobs_num) {
        this.jobs_num = jobs_num;
    }
    public String getHot_job_name() {
        return hot_job_name;
    }
    public void setHot_job_name(String hot_job_name) {
        this.hot_job_name = hot_job_name;
    }
    public String getHot_job_tag_cn() {
        return hot_job_tag_cn;
    }
    public void setHot_job_tag_cn(String hot_job_tag_cn) {
        this.hot_job_tag_cn = hot_job_tag_cn;
    }
}
