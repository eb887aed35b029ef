package com.selnodor.rc.utils;

/**
 * 倒计时器静态常量
 */

public class CountDownTimerUtil {
    /**
     * 倒计时准备状态
     */
    public final static int PREPARE=0;
    /**
     * 倒计时开始状态
     */
    public final static int START=1;
    /**
     * 倒计时暂停状态
     */
    public final static int PASUSE=2;
}
