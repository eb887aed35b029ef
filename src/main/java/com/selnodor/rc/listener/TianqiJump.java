package com.selnodor.rc.listener;

import com.selnodor.rc.beans.BannerNotice;

/**
 *点击企业通告后
 */
public interface TianqiJump {

    /**
     * 跳转到详情页
     */
    void skipNotice(BannerNotice bannerNotice);

}
