/*
 * Holds a single Boolean payType flag; being boxed, it may be null.
 */
package com.selnodor.rc.listener;

public class WxPayEvent {
    private Boolean payType;
    public WxPayEvent(Boolean payType) {
        this.payType = payType;

    }
    public Boolean getPayType() {
        return payType;
    }

}
