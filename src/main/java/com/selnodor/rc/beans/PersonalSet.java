/*
 * Pairs a name with two int values, icon and tuijian, all supplied together through the
 * constructor and then read or replaced one at a time.
 */
package com.selnodor.rc.beans;

public class PersonalSet {
    /**
     * The two int fields print as bare numbers in toString, while name may be null and then prints
     * as name=null.
     */
    private int icon;
    private String name;//服务名
    private int tuijian;//推荐

    @Override
    public String toString() {
        return "PersonalSet [icon=" + icon + ", name=" + name + ", tuijian="
                + tuijian + "]";
    }

    public PersonalSet(int icon, String name,
                       int tuijian) {
        super();
        this.icon = icon;
        this.name = name;
        this.tuijian = tuijian;
    }

    public int getIcon() {
        return icon;
    }
    public void setIcon(int icon) {
        this.icon = icon;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getTuijian() {
        return tuijian;
    }
    public void setTuijian(int tuijian) {
        this.tuijian = tuijian;
    }



}
