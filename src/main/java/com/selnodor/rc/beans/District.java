/*
 * Holds one region entry with its id, parent id, spelling and category name, all as strings.
 * Values are only stored and returned unchanged. Because parentid is text like id, any matching
 * between entries compares strings.
 */
package com.selnodor.rc.beans;

public class District {
    private String id;
    private String parentid;
    private String spell;
    private String categoryname;

    public District() {
    }

    /**
     * Stores the four arguments by position without checks.
     */
    public District(String id, String parentid, String spell, String categoryname) {
        this.id = id;
        this.parentid = parentid;
        this.spell = spell;
        this.categoryname = categoryname;
    }

    @Override
    public String toString() {
        // Prints all four fields quoted, with unset ones shown as 'null'.
        return "District{" +
                "id='" + id + '\'' +
                ", parentid='" + parentid + '\'' +
                ", spell='" + spell + '\'' +
                ", categoryname='" + categoryname + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }
}
