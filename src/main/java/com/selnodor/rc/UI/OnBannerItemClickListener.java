/*
 * Callback for a banner tap, receiving the tapped index and the banner list.
 */
package com.selnodor.rc.UI;

import java.util.ArrayList;

/**
 * @description:点击事件接口
 */
public interface OnBannerItemClickListener {
    void onBannerClick(int index,ArrayList<BannerInfo> bannerInfoList);
}
