/*
 * Holds one order record as fifteen text fields and hands them back unchanged. The fields are
 * filled either all at once by the full constructor or one by one through setters after the empty
 * constructor. Nothing is parsed or checked on the way in, so amount, pay_points, pay_amount,
 * is_paid and the time fields stay exactly as given, including null or empty text. Any sum,
 * comparison or date handling must first convert them wherever they are read.
 */
package com.selnodor.rc.beans;

/**
 *个人订单
 */
public class PersonOrder {
    /**
     * Every field is a String, the amounts and times included, so none has a numeric or date type
     * and each starts as null under the empty constructor.
     */
    private String id;
    private String oid;
    private String  uid;
    private String order_type;
    private String payment;
    private String payment_cn;
    private String payment_time;
    private String addtime;
    private String is_paid_cn;
    private String service_name;
    private String amount;
    private String pay_points;
    private String pay_amount;
    private String is_paid;
    private String ico;

    /**
     * Leaves all fifteen fields null; a caller building an order this way must call each needed
     * setter, since the getter of any field never set returns null.
     */
    public PersonOrder(){}

    @Override
    public String toString() {
        // Each value is wrapped in single quotes by plain concatenation, so a null field prints as
        // 'null' and looks the same as a field holding the text null; a fresh object prints
        // id='null', oid='null' and so on through ico='null'.
        return "PersonOrder{" +
                "id='" + id + '\'' +
                ", oid='" + oid + '\'' +
                ", uid='" + uid + '\'' +
                ", order_type='" + order_type + '\'' +
                ", payment='" + payment + '\'' +
                ", payment_cn='" + payment_cn + '\'' +
                ", payment_time='" + payment_time + '\'' +
                ", addtime='" + addtime + '\'' +
                ", is_paid_cn='" + is_paid_cn + '\'' +
                ", service_name='" + service_name + '\'' +
                ", amount='" + amount + '\'' +
                ", pay_points='" + pay_points + '\'' +
                ", pay_amount='" + pay_amount + '\'' +
                ", is_paid='" + is_paid + '\'' +
                ", ico='" + ico + '\'' +
                '}';
    }

    /**
     * All fifteen parameters are Strings matched by position and assigned in the same order, so
     * passing two in swapped order, such as amount and pay_amount, still compiles and quietly
     * stores each value in the other field.
     */
    public PersonOrder(String id, String oid, String uid, String order_type, String payment, String payment_cn, String payment_time, String addtime, String is_paid_cn, String service_name, String amount, String pay_points, String pay_amount, String is_paid, String ico) {
        this.id = id;
        this.oid = oid;
        this.uid = uid;
        this.order_type = order_type;
        this.payment = payment;
        this.payment_cn = payment_cn;
        this.payment_time = payment_time;
        this.addtime = addtime;
        this.is_paid_cn = is_paid_cn;
        this.service_name = service_name;
        this.amount = amount;
        this.pay_points = pay_points;
        this.pay_amount = pay_amount;
        this.is_paid = is_paid;
        this.ico = ico;
    }

    /**
     * Each getter returns the stored reference and each setter replaces it with no check, so null
     * and empty text pass straight through in both directions.
     */
    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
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

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPayment_cn() {
        return payment_cn;
    }

    public void setPayment_cn(String payment_cn) {
        this.payment_cn = payment_cn;
    }

    public String getIs_paid_cn() {
        return is_paid_cn;
    }

    public void setIs_paid_cn(String is_paid_cn) {
        this.is_paid_cn = is_paid_cn;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPay_points() {
        return pay_points;
    }

    public void setPay_points(String pay_points) {
        this.pay_points = pay_points;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }
}
