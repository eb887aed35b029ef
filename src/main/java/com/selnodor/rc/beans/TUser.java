/*
 * xUtils table mapping for the "tuser" table, holding an int key and two strings, name and role.
 */
package com.selnodor.rc.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录后保存的 cookie：name=cookie 名，role=cookie 值
 */
@Table(name = "tuser")
public class TUser {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "role")
    private String role;

    public TUser() {
    }

    public TUser(int id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = role;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "TUser{id=" + id + ", name='" + name + "', role='" + role + "'}";
    }
}
