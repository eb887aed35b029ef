/*
 * Mutable record of fourteen fields, thirteen text and one int, built either empty or with every
 * field at once. Setters and getters move single values and toString renders all of them. No
 * method validates, parses or derives anything.
 */
package com.selnodor.rc.beans;

/**
 * 面试邀请bean
 */
public class InterView {
    private String did;
    private String resume_name;
    private String jobs_name;
    private String company_name;
    /**
     * Kept as text with no parsing, so whatever format the caller supplies is returned unchanged.
     */
    private String interview_time;
    private String address;
    private String contact;
    /**
     * Held as text, so leading zeros and symbols such as + survive; an int would drop them.
     */
    private String telephone;
    private String wage_cn;
    private String sex_cn;
    private String education_cn;
    private String experience_cn;
    private String resume_url;
    /**
     * The only numeric field. It starts at 0 under the no-arg constructor and accepts any int,
     * including negatives, because the setter does no range check.
     */
    private int age;

    /**
     * Leaves all thirteen Strings null and age at 0.
     */
    public InterView() {
    }

    /**
     * Takes the fourteen values in field order. The thirteen Strings sit side by side, so swapping
     * two of them, such as contact and telephone, compiles and silently stores each in the other's
     * field.
     */
    public InterView(String did, String resume_name, String jobs_name, String company_name, String interview_time, String address, String contact, String telephone, String wage_cn, String sex_cn, String education_cn, String experience_cn, String resume_url, int age) {
        this.did = did;
        this.resume_name = resume_name;
        this.jobs_name = jobs_name;
        this.company_name = company_name;
        this.interview_time = interview_time;
        this.address = address;
        this.contact = contact;
        this.telephone = telephone;
        this.wage_cn = wage_cn;
        this.sex_cn = sex_cn;
        this.education_cn = education_cn;
        this.experience_cn = experience_cn;
        this.resume_url = resume_url;
        this.age = age;
    }

    @Override
    public String toString() {
        // Strings print in single quotes and age bare; with did "5" and age 30 and nothing else
        // set it gives InterView{did='5', resume_name='null', ... age=30}. Null fields print as
        // the word null, so null and the text "null" look alike.
        return "InterView{" +
                "did='" + did + '\'' +
                ", resume_name='" + resume_name + '\'' +
                ", jobs_name='" + jobs_name + '\'' +
                ", company_name='" + company_name + '\'' +
                ", interview_time='" + interview_time + '\'' +
                ", address='" + address + '\'' +
                ", contact='" + contact + '\'' +
                ", telephone='" + telephone + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", sex_cn='" + sex_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", resume_url='" + resume_url + '\'' +
                ", age=" + age +
                '}';
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getResume_name() {
        return resume_name;
    }

    public void setResume_name(String resume_name) {
        this.resume_name = resume_name;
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

    public String getInterview_time() {
        return interview_time;
    }

    public void setInterview_time(String interview_time) {
        this.interview_time = interview_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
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

    public String getResume_url() {
        return resume_url;
    }

    /**
     * Stored as given text; nothing checks that it is well formed.
     */
    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
