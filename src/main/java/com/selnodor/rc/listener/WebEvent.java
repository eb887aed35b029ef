/*
 * Holds a single Boolean payType flag; being boxed, it may be null.
 */
package com.selnodor.rc.listener;

public class WebEvent {
    private Boolean payType;
    public WebEvent(Boolean payType) {
        this.payType = payType;

    }
    public Boolean getPayType() {
        return payType;
    }

}
