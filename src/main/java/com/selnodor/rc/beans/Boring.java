/*
 * Pairs two string values, a log value and the time it was added, with getters, setters and a
 * toString that prints both in quotes; the no-arg constructor leaves both null.
 */
package com.selnodor.rc.beans;

public class Boring {
    private String log_value;
    private String log_addtime;

    public Boring() {
    }

    /**
     * Stores both arguments as given, without parsing the time text.
     */
    public Boring(String log_value, String log_addtime) {
        this.log_value = log_value;
        this.log_addtime = log_addtime;
    }

    @Override
    public String toString() {
        return "Boring{" +
                "log_value='" + log_value + '\'' +
                ", log_addtime='" + log_addtime + '\'' +
                '}';
    }

    public String getLog_value() {
        return log_value;
    }

    public void setLog_value(String log_value) {
        this.log_value = log_value;
    }

    public String getLog_addtime() {
        return log_addtime;
    }

    public void setLog_addtime(String log_addtime) {
        this.log_addtime = log_addtime;
    }
}
