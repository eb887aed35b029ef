/*
 * Data holder for a resume package: id, name, price and vip_price, all strings with getter and
 * setter pairs. Prices are kept as text, so any arithmetic needs the caller to parse them.
 */
package com.selnodor.rc.beans;

/**
 * 简历包
 */
public class PkgRadio {
    private String id;
    private String name;
    private String price;
    private String vip_price;

    public PkgRadio() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }
}
