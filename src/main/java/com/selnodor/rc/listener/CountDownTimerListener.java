/*
 * Callback interface whose implementers are notified through onChange.
 */
package com.selnodor.rc.listener;

public interface CountDownTimerListener {

    void onChange();
}
