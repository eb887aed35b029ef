/*
 * Option pairing an int id with a name, built empty or through the two-argument constructor;
 * toString prints the id unquoted and the name quoted.
 */
package com.selnodor.rc.beans;

public class Need {
    private int id;
    private String name;

    public Need() {
    }

    public Need(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Need{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
