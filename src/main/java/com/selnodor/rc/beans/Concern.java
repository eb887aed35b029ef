/*
 * Holds a company entry made of an int icon value and name, address and info strings. The only
 * constructor requires all four values, so there is no empty instance to fill through setters.
 * toString lists the values in square-bracket form without quotes.
 */
package com.selnodor.rc.beans;

public class Concern {
    /**
     * Being an int, this field cannot be null, unlike the three String fields.
     */
    private int com_icon;
    private String com_name;
    private String com_addr;
    private String com_info;

    @Override
    public String toString() {
        return "Concern [com_icon=" + com_icon + ", com_name=" + com_name + ", com_addr=" + com_addr + ", com_info="
                + com_info + "]";
    }

    public Concern(int com_icon, String com_name, String com_addr, String com_info) {
        super();
        this.com_icon = com_icon;
        this.com_name = com_name;
        this.com_addr = com_addr;
        this.com_info = com_info;
    }

    public int getCom_icon() {
        return com_icon;
    }

    public void setCom_icon(int com_icon) {
        this.com_icon = com_icon;
    }

    public String getCom_name() {
        return com_name;
    }

    public void setCom_name(String com_name) {
        this.com_name = com_name;
    }

    public String getCom_addr() {
        return com_addr;
    }

    public void setCom_addr(String com_addr) {
        this.com_addr = com_addr;
    }

    public String getCom_info() {
        return com_info;
    }

    public void setCom_info(String com_info) {
        this.com_info = com_info;
    }
}
