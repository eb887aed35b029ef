/*
 * Plain holder for one filter condition, a parameter name and its id value, with a debug toString;
 * the no-argument constructor leaves both fields null.
 */
package com.selnodor.rc.listener;

/**
 * 筛选条件(参数名,参数值)
 */
public class TypeName {
    private String name;
    private String id;

    public TypeName() {
    }

    public TypeName(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return "TypeName{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
