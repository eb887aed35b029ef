/*
 * Represents one favorites entry that points at a resume. It combines the favorites record id and
 * time with resume details: title, name, sex, age, experience, education, intention and a picture
 * reference. Every field is a String, age included, so age arrives as text and comparing or
 * sorting it numerically needs parsing by the caller. The class only stores and returns values,
 * and toString prints all twelve in declaration order.
 */
package com.selnodor.rc.beans;

public class Collect {

    private String did;  //收藏夹表id
    private String resume_id;  //自己的简历表id
    private String favorites_addtime;  //收藏时间
    private String title;  //标题
    private String sex_cn;    //性别
    private String fullname;   //名字
    private String experience_cn;    //工作经验
    private String education_cn;     //学历
    /**
     * The trailing underscore is part of the name, so the accessors are getJobs_name_ and
     * setJobs_name_. Any mapping by property name must match it exactly.
     */
    private String jobs_name_;       //期望职位
    private String resume_url;
    /**
     * Held as text rather than a number, so an empty or non-numeric value is accepted without
     * complaint.
     */
    private String age;
    private String intention_jobs;

    /**
     * All fields start null, and a value that is never set reads back as null from its getter.
     */
    public Collect() {
    }

    /**
     * Parameters are assigned by position. With twelve Strings in a row, a misordered call, such
     * as swapping fullname and title, compiles and stores the wrong values.
     */
    public Collect(String did, String resume_id, String favorites_addtime, String title, String sex_cn, String fullname, String experience_cn, String education_cn, String jobs_name_, String resume_url, String age, String intention_jobs) {
        this.did = did;
        this.resume_id = resume_id;
        this.favorites_addtime = favorites_addtime;
        this.title = title;
        this.sex_cn = sex_cn;
        this.fullname = fullname;
        this.experience_cn = experience_cn;
        this.education_cn = education_cn;
        this.jobs_name_ = jobs_name_;
        this.resume_url = resume_url;
        this.age = age;
        this.intention_jobs = intention_jobs;
    }


    @Override
    public String toString() {
        // A null field prints as age='null' rather than being skipped, so the output always lists
        // all twelve names.
        return "Collect{" +
                "did='" + did + '\'' +
                ", resume_id='" + resume_id + '\'' +
                ", favorites_addtime='" + favorites_addtime + '\'' +
                ", title='" + title + '\'' +
                ", sex_cn='" + sex_cn + '\'' +
                ", fullname='" + fullname + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", jobs_name_='" + jobs_name_ + '\'' +
                ", resume_url='" + resume_url + '\'' +
                ", age='" + age + '\'' +
                ", intention_jobs='" + intention_jobs + '\'' +
                '}';
    }

    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        this.resume_id = resume_id;
    }

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFavorites_addtime() {
        return favorites_addtime;
    }

    public void setFavorites_addtime(String favorites_addtime) {
        this.favorites_addtime = favorites_addtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSex_cn() {
        return sex_cn;
    }

    public void setSex_cn(String sex_cn) {
        this.sex_cn = sex_cn;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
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

    public String getJobs_name_() {
        return jobs_name_;
    }

    public void setJobs_name_(String jobs_name_) {
        this.jobs_name_ = jobs_name_;
    }

    public String getResume_url() {
        return resume_url;
    }

    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
