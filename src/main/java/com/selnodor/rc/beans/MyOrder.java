/*
 * Mutable record of ten text fields, filled through the full constructor or the setters and read
 * through the getters and toString. Amounts, points and the paid flag are all Strings, so nothing
 * here parses, totals or checks them.
 */
package com.selnodor.rc.beans;

/**
 * 订单信息bean
 */
public class MyOrder {
    /**
     * id and oid are separate fields; no method keeps them related.
     */
    private String id;
    private String oid;
    private String uid;
    private String order_type;
    private String pay_type;
    private String service_name;
    /**
     * Held as text, so a value like "12.50" keeps its written form exactly. Arithmetic needs
     * parsing by the caller, and BigDecimal or Double.parseDouble throw NumberFormatException on
     * non-numeric text.
     */
    private String pay_amount;
    private String pay_points;
    private String addtime;
    /**
     * A String, not a boolean, so any text is accepted; no method interprets it.
     */
    private String is_paid;

    /**
     * Leaves all ten fields null.
     */
    public MyOrder() {
    }

    @Override
    public String toString() {
        // With oid "A1" and is_paid "1" set it returns MyOrder{id='null', oid='A1', ...,
        // is_paid='1'}.
        return "MyOrder{" +
                "id='" + id + '\'' +
                ", oid='" + oid + '\'' +
                ", uid='" + uid + '\'' +
                ", order_type='" + order_type + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", service_name='" + service_name + '\'' +
                ", pay_amount='" + pay_amount + '\'' +
                ", pay_points='" + pay_points + '\'' +
                ", addtime='" + addtime + '\'' +
                ", is_paid='" + is_paid + '\'' +
                '}';
    }

    /**
     * Ten Strings taken in field order; swapping pay_amount and pay_points, for example, compiles
     * and stores each value in the other's field.
     */
    public MyOrder(String id, String oid, String uid, String order_type, String pay_type, String service_name, String pay_amount, String pay_points, String addtime, String is_paid) {

        this.id = id;
        this.oid = oid;
        this.uid = uid;
        this.order_type = order_type;
        this.pay_type = pay_type;
        this.service_name = service_name;
        this.pay_amount = pay_amount;
        this.pay_points = pay_points;
        this.addtime = addtime;
        this.is_paid = is_paid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_points() {
        return pay_points;
    }

    public void setPay_points(String pay_points) {
        this.pay_points = pay_points;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }
}
