/*
 * Mutable record of ten fields, nine held as text and one as an int. It is filled through the full
 * constructor or the setters and read back through getters and toString; no value is validated,
 * parsed or derived.
 */
package com.selnodor.rc.beans;

/**
 * 关注企业bean
 */
public class Follow {
    /**
     * Kept apart from company_id; nothing in this class relates the two or requires them to match.
     */
    private String id;
    private String companyname;
    private String addtime;
    private String nature_cn;
    private String district_cn;
    private String scale_cn;
    private String logo;
    private String company_id;
    private String trade_cn;
    /**
     * Defaults to 0 when the no-arg constructor is used, the same value an explicit 0 gives.
     */
    private int hasdown;

    public Follow() {
    }

    @Override
    public String toString() {
        // With only companyname set to "A" it returns Follow{id='null', companyname='A', ...
        // hasdown=0}; Strings are quoted, the int is not, and quotes inside values are not
        // escaped.
        return "Follow{" +
                "id='" + id + '\'' +
                ", companyname='" + companyname + '\'' +
                ", addtime='" + addtime + '\'' +
                ", nature_cn='" + nature_cn + '\'' +
                ", district_cn='" + district_cn + '\'' +
                ", scale_cn='" + scale_cn + '\'' +
                ", logo='" + logo + '\'' +
                ", company_id='" + company_id + '\'' +
                ", trade_cn='" + trade_cn + '\'' +
                ", hasdown=" + hasdown +
                '}';
    }

    /**
     * Parameters follow the field order; nine adjacent Strings mean that a misordered call, such
     * as company_id and trade_cn swapped, compiles without error.
     */
    public Follow(String id, String companyname, String addtime, String nature_cn, String district_cn, String scale_cn, String logo, String company_id, String trade_cn, int hasdown) {
        this.id = id;
        this.companyname = companyname;
        this.addtime = addtime;
        this.nature_cn = nature_cn;
        this.district_cn = district_cn;
        this.scale_cn = scale_cn;
        this.logo = logo;
        this.company_id = company_id;
        this.trade_cn = trade_cn;
        this.hasdown = hasdown;
    }

    /**
     * The trade_cn accessors come first in the class, but trade_cn is still the ninth constructor
     * argument, after company_id.
     */
    public String getTrade_cn() {
        return trade_cn;
    }

    public void setTrade_cn(String trade_cn) {
        this.trade_cn = trade_cn;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getNature_cn() {
        return nature_cn;
    }

    public void setNature_cn(String nature_cn) {
        this.nature_cn = nature_cn;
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

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public int getHasdown() {
        return hasdown;
    }

    public void setHasdown(int hasdown) {
        this.hasdown = hasdown;
    }
}
