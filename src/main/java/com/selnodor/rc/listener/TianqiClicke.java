package com.selnodor.rc.listener;

/**
 *获取天气后的接口回调
 */
public interface TianqiClicke {

    /**
     * 获取定位按钮
     */
    void navigator();

}
