/*
 * Describes one downloaded resume. It holds the download record id, the resume name and id, the
 * download time, a reply flag with its display label, and resume details such as sex, experience,
 * education, intention, picture and full name. Twelve fields are Strings kept exactly as passed,
 * while age is an int, so a no-arg instance reads 0 for age and null for everything else. Values
 * are set through setters or the thirteen-argument constructor and read back through getters.
 */
package com.selnodor.rc.beans;

public class DownCont {
    private String did;  //下载简历表id
    private String resume_name;  //下载简历名
    private String resume_id;  //简历列表id
    /**
     * The download time is text, so ordering by it compares strings rather than times.
     */
    private String down_addtime;   // 简历下载时间
    /**
     * is_reply and is_reply_cn are set independently. Nothing here derives the label from the
     * flag, so updating one leaves the other unchanged.
     */
    private String is_reply;  //状态
    private String sex_cn;  //性别
    private String experience_cn;  //工作经验
    private String education_cn;  //工作学历
    private String intention_jobs;  //期望职位
    private String resume_url;  //简历图像
    private String is_reply_cn;  //简历状态中文名（是否回复等）
    private String fullname;  //简历的名字
    /**
     * Being an int, age cannot be null; an age that was never set reads as 0, the same as a stored
     * 0.
     */
    private int age;

    /**
     * Leaves the strings null and age at 0 until the setters run.
     */
    public DownCont() {
    }

    @Override
    public String toString() {
        // Strings print quoted and age unquoted, so a fresh instance shows did='null' but age=0.
        return "DownCont{" +
                "did='" + did + '\'' +
                ", resume_name='" + resume_name + '\'' +
                ", resume_id='" + resume_id + '\'' +
                ", down_addtime='" + down_addtime + '\'' +
                ", is_reply='" + is_reply + '\'' +
                ", sex_cn='" + sex_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", intention_jobs='" + intention_jobs + '\'' +
                ", resume_url='" + resume_url + '\'' +
                ", is_reply_cn='" + is_reply_cn + '\'' +
                ", fullname='" + fullname + '\'' +
                ", age=" + age +
                '}';
    }

    /**
     * Arguments are assigned by position. The twelve Strings before age can be misordered, such as
     * fullname and resume_name, without a compile error.
     */
    public DownCont(String did, String resume_name, String resume_id, String down_addtime, String is_reply, String sex_cn, String experience_cn, String education_cn, String intention_jobs, String resume_url, String is_reply_cn, String fullname, int age) {
        this.did = did;
        this.resume_name = resume_name;
        this.resume_id = resume_id;
        this.down_addtime = down_addtime;
        this.is_reply = is_reply;
        this.sex_cn = sex_cn;
        this.experience_cn = experience_cn;
        this.education_cn = education_cn;
        this.intention_jobs = intention_jobs;
        this.resume_url = resume_url;
        this.is_reply_cn = is_reply_cn;
        this.fullname = fullname;
        this.age = age;
    }

    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        this.resume_id = resume_id;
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

    public String getDown_addtime() {
        return down_addtime;
    }

    public void setDown_addtime(String down_addtime) {
        this.down_addtime = down_addtime;
    }

    public String getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }

    public String getSex_cn() {
        return sex_cn;
    }

    public void setSex_cn(String sex_cn) {
        this.sex_cn = sex_cn;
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

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs;
    }

    public String getResume_url() {
        return resume_url;
    }

    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public String getIs_reply_cn() {
        return is_reply_cn;
    }

    public void setIs_reply_cn(String is_reply_cn) {
        this.is_reply_cn = is_reply_cn;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
