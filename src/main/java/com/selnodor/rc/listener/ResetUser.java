/*
 * Immutable holder that carries one user type string set at construction.
 */
package com.selnodor.rc.listener;

public class ResetUser {

    private String  type;

    public ResetUser(String type) {
        this.type = type;

    }
    public String getType() {
        return type;
    }

}
