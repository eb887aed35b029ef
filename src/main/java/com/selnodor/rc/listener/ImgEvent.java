/*
 * Immutable holder that carries one image source string set at construction.
 */
package com.selnodor.rc.listener;

public class ImgEvent {
    private String  src;

    public ImgEvent(String src) {
        this.src = src;

    }
    public String getSrc() {
        return src;
    }

}
