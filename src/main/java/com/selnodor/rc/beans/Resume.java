/*
 * Holds one resume listing as fourteen text fields, filled by the full constructor or by setters
 * after the empty constructor, and read back through getters. Nothing is converted or checked, so
 * wage_cn, experience_cn, refreshtime_cn and addtime stay as raw text and may be null or empty.
 * The code that reads them must do any parsing or ordering itself.
 */
package com.selnodor.rc.beans;

public class Resume {
    /**
     * Every field is a String with no default, so each is null until a constructor argument or
     * setter fills it.
     */
    private String id;//id
    private String uid;//uid
    /**
     * The trailing underscore is part of the name, so the accessors are getFullname_ and
     * setFullname_, and anything that looks the field up by name must include it.
     */
    private String fullname_;//姓名
    private String  district_cn;//区域
    private String experience_cn;//工作年限
    private String refreshtime_cn;//刷新时间
    private String wage_cn;//希望月薪
    private String education_cn;//学历
    private String sex;//性别
    private String intention_jobs;//期望职位
    private String photosrc;//图像路径
    private String strong_tag;//强简历
    private String stick;//置顶
    private String addtime;

    /**
     * Leaves all fourteen fields null; getters on an object built this way return null for
     * anything not set afterwards.
     */
    public Resume(){}

    /**
     * All fourteen parameters are Strings matched by position and assigned in the same order.
     * Swapping neighbours such as experience_cn and refreshtime_cn, or strong_tag and stick,
     * therefore compiles and stores each in the other field without error.
     */
    public Resume(String id, String uid, String fullname_, String district_cn, String experience_cn, String refreshtime_cn, String wage_cn, String education_cn, String sex, String intention_jobs, String photosrc, String strong_tag, String stick, String addtime) {
        this.id = id;
        this.uid = uid;
        this.fullname_ = fullname_;
        this.district_cn = district_cn;
        this.experience_cn = experience_cn;
        this.refreshtime_cn = refreshtime_cn;
        this.wage_cn = wage_cn;
        this.education_cn = education_cn;
        this.sex = sex;
        this.intention_jobs = intention_jobs;
        this.photosrc = photosrc;
        this.strong_tag = strong_tag;
        this.stick = stick;
        this.addtime = addtime;
    }

    @Override
    public String toString() {
        // Values are quoted by plain concatenation, so a null field prints as 'null', which reads
        // the same as the text null; a fresh object prints id='null' through addtime='null'.
        return "Resume{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", fullname_='" + fullname_ + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", experience_cn='" + experience_cn + '\'' +
                ", refreshtime_cn='" + refreshtime_cn + '\'' +
                ", wage_cn='" + wage_cn + '\'' +
                ", education_cn='" + education_cn + '\'' +
                ", sex='" + sex + '\'' +
                ", intention_jobs='" + intention_jobs + '\'' +
                ", photosrc='" + photosrc + '\'' +
                ", strong_tag='" + strong_tag + '\'' +
                ", stick='" + stick + '\'' +
                ", addtime='" + addtime + '\'' +
                '}';
    }

    public String getRefreshtime_cn() {
        return refreshtime_cn;
    }

    public void setRefreshtime_cn(String refreshtime_cn) {
        this.refreshtime_cn = refreshtime_cn;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getStrong_tag() {
        return strong_tag;
    }

    public void setStrong_tag(String strong_tag) {
        this.strong_tag = strong_tag;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Getters return the stored reference unchanged, with no default for a null field.
     */
    public String getId() {
        return id;
    }

    public String getFullname_() {
        return fullname_;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public String getExperience_cn() {
        return experience_cn;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public String getEducation_cn() {
        return education_cn;
    }

    public String getSex() {
        return sex;
    }

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public String getPhotosrc() {
        return photosrc;
    }

    /**
     * Setters overwrite the field with no check, so null or empty text replaces any earlier value.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFullname_(String fullname_) {
        this.fullname_ = fullname_;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn;
    }

    public void setExperience_cn(String experience_cn) {
        this.experience_cn = experience_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn;
    }

    public void setEducation_cn(String education_cn) {
        this.education_cn = education_cn;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs;
    }

    public void setPhotosrc(String photosrc) {
        this.photosrc = photosrc;
    }
}
