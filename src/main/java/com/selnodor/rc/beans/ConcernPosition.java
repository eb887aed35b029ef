/*
 * Data holder for a followed company: id, logo, companyname, address, scale_cn, nature_cn and
 * district_cn, all strings. It is built through the no-argument constructor and filled field by
 * field with setters. Nothing is validated, so any getter returns null until its setter has run.
 */
package com.selnodor.rc.beans;

/**
 * 关注的企业bean
 */
public class ConcernPosition {
    private String id;
    private String logo;
    private String companyname;
    private String address;
    private String scale_cn;
    private String nature_cn;
    private String district_cn;

    public ConcernPosition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScale_cn() {
        return scale_cn;
    }

    public void setScale_cn(String scale_cn) {
        this.scale_cn = scale_cn;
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
}
