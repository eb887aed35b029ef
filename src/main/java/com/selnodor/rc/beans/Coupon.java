/*
 * Carries one coupon or gift record together with the membership package it relates to. It holds
 * ids, type, an amount-or-count value, issued quantity, names, price, validity period, expiry time
 * and usage flags. Most values are Strings kept exactly as received, while is_use and is_expire
 * are ints, so a no-arg instance reads 0 for those two and null for the rest. An object is built
 * empty and filled through setters, or filled in one call by the fourteen-argument constructor,
 * and read back through getters.
 */
package com.selnodor.rc.beans;

/**
 * 优惠券bean
 *
 */
public class Coupon {
    /**
     * gift_id: 礼包ID
     * is_used: 是否使用
     * gift_type: 优惠类型
     * static_id: 折扣率或抵扣额度或简历数量或职位数量
     * issue_num: 发放数量
     * gift_name: 优惠券名称
     * price: 会员套餐价格
     * setmeal_name: 会员套餐名称
     * effectiveduring: 有效周期
     * deadtime: 有效期(过期时间)
     */
    private String id;
    private String gift_id;
    /**
     * is_used is text while is_use below is an int. The two are separate fields, set and read
     * independently, and nothing here keeps them in step.
     */
    private String is_used;
    private String gift_type;
    /**
     * Kept as a string whatever quantity it represents, so callers must parse it before any
     * arithmetic.
     */
    private String static_id;
    private String issue_num;
    private String gift_name;
    /**
     * Price is a String, so totals or comparisons need parsing. Compared as text, "90" ranks above
     * "100", because '9' sorts after '1'.
     */
    private String price;
    private String setmeal_name;
    private String effectiveduring;
    /**
     * The deadline is stored as unparsed text, so no expiry check happens in this class. is_expire
     * is stored separately and is not derived from it.
     */
    private String deadtime;
    private String is_use_note;
    /**
     * As ints, is_use and is_expire default to 0 and cannot be null, unlike the String fields.
     */
    private int is_use;
    private int is_expire;

    public Coupon() {
    }

    /**
     * Arguments are stored by position. The first twelve are all Strings, so misordering two of
     * them, such as price and issue_num, compiles without error.
     */
    public Coupon(String id, String gift_id, String is_used, String gift_type, String static_id, String issue_num, String gift_name, String price, String setmeal_name, String effectiveduring, String deadtime, String is_use_note, int is_use, int is_expire) {
        this.id = id;
        this.gift_id = gift_id;
        this.is_used = is_used;
        this.gift_type = gift_type;
        this.static_id = static_id;
        this.issue_num = issue_num;
        this.gift_name = gift_name;
        this.price = price;
        this.setmeal_name = setmeal_name;
        this.effectiveduring = effectiveduring;
        this.deadtime = deadtime;
        this.is_use_note = is_use_note;
        this.is_use = is_use;
        this.is_expire = is_expire;
    }

    @Override
    public String toString() {
        // Strings print quoted and the two ints unquoted; a fresh no-arg instance shows is_use=0
        // next to deadtime='null'.
        return "Coupon{" +
                "id='" + id + '\'' +
                ", gift_id='" + gift_id + '\'' +
                ", is_used='" + is_used + '\'' +
                ", gift_type='" + gift_type + '\'' +
                ", static_id='" + static_id + '\'' +
                ", issue_num='" + issue_num + '\'' +
                ", gift_name='" + gift_name + '\'' +
                ", price='" + price + '\'' +
                ", setmeal_name='" + setmeal_name + '\'' +
                ", effectiveduring='" + effectiveduring + '\'' +
                ", deadtime='" + deadtime + '\'' +
                ", is_use_note='" + is_use_note + '\'' +
                ", is_use=" + is_use +
                ", is_expire=" + is_expire +
                '}';
    }

    public int getIs_expire() {
        return is_expire;
    }

    public void setIs_expire(int is_expire) {
        this.is_expire = is_expire;
    }

    public String getIs_use_note() {
        return is_use_note;
    }

    public void setIs_use_note(String is_use_note) {
        this.is_use_note = is_use_note;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getDeadtime() {
        return deadtime;
    }

    public void setDeadtime(String deadtime) {
        this.deadtime = deadtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_used() {
        return is_used;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }

    public String getGift_type() {
        return gift_type;
    }

    public void setGift_type(String gift_type) {
        this.gift_type = gift_type;
    }

    public String getStatic_id() {
        return static_id;
    }

    public void setStatic_id(String static_id) {
        this.static_id = static_id;
    }

    public String getIssue_num() {
        return issue_num;
    }

    public void setIssue_num(String issue_num) {
        this.issue_num = issue_num;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSetmeal_name() {
        return setmeal_name;
    }

    public void setSetmeal_name(String setmeal_name) {
        this.setmeal_name = setmeal_name;
    }

    public String getEffectiveduring() {
        return effectiveduring;
    }

    public void setEffectiveduring(String effectiveduring) {
        this.effectiveduring = effectiveduring;
    }
}
