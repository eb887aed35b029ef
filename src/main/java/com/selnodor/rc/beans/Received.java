/*
 * Holds one received application as eleven text fields and one int age, filled by the full
 * constructor or by setters after the empty constructor. Getters return the values unchanged.
 * Nothing is checked or converted, so apply_addtime, is_reply and the other text fields keep
 * whatever the caller stored, null included.
 */
package com.selnodor.rc.beans;

public class Received {
    private String did;
    private String fullname;
    private String resume_id;
    private String sex_cn;
    private String education_cn;
    private String experience_cn;
    private String apply_addtime;
    private String jobs_name;
    /**
     * age is the only int field, so under the empty constructor it is 0 rather than null, and an
     * unset age cannot be told apart from a stored 0.
     */
    private int age;
    private String resume_url;
    private String is_reply;
    private String is_reply_cn;

    /**
     * Leaves the eleven String fields null and age at 0 until their setters run.
     */
    public Received() {
    }

    /**
     * Parameters are matched by position. The eleven Strings can be swapped without a compile
     * error, for example fullname and jobs_name, while age in ninth place must be an int, so
     * passing text there is rejected at compile time.
     */
    public Received(String did, String fullname, String resume_id, String sex_cn, String education_cn, String experience_cn, String apply_addtime, String jobs_name, int age, String resume_url, String is_reply, String is_reply_cn) {
        this.did = did;
        this.fullname = fullname;
        this.resume_id = resume_id;
        this.sex_cn = sex_cn;
        this.education_cn = education_cn;
        this.experience_cn = experience_cn;
        this.apply_addtime = apply_addtime;
        this.jobs_name = jobs_name;
        this.age = age;
        this.resume_url = resume_url;
        this.is_reply = is_reply;
        this.is_reply_cn = is_reply_cn;
    }

    @Override
    public String toString() {
        // String fields are quoted but age is appended bare, so a fresh object prints did='null'
        // and the rest quoted, but age=0 with no quotes.
        return "Received{" +
                "did='" + did + '\'' +
                ", fullname='" + fullname + '\'' +
                ", resume_id='" + resume_id + '\'' +
                ", sex_cn='" + sex_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", apply_addtime='" + apply_addtime + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", age=" + age +
                ", resume_url='" + resume_url + '\'' +
                ", is_reply='" + is_reply + '\'' +
                ", is_reply_cn='" + is_reply_cn + '\'' +
                '}';
    }

    /**
     * Getters and setters move the value in and out with no check, so null or empty text stored by
     * one caller is what the next caller reads.
     */
    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        this.resume_id = resume_id;
    }

    public String getIs_reply_cn() {
        return is_reply_cn;
    }

    public void setIs_reply_cn(String is_reply_cn) {
        this.is_reply_cn = is_reply_cn;
    }

    public String getDid() {

        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getSex_cn() {
        return sex_cn;
    }

    public void setSex_cn(String sex_cn) {
        this.sex_cn = sex_cn;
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

    public String getApply_addtime() {
        return apply_addtime;
    }

    public void setApply_addtime(String apply_addtime) {
        this.apply_addtime = apply_addtime;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getResume_url() {
        return resume_url;
    }

    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public String getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }
}
