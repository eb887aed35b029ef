/*
 * Callback contract for a data load: success delivers the result as a plain Object, and failure
 * reports no detail.
 */
package com.selnodor.rc.utils;

public interface OnDataFinishedListener {
    void onDataSuccessfully(Object object);

    void onDataFailed();
}
