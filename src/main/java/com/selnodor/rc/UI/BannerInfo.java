/*
 * Holds one banner slide: generic image data plus a title string.
 */
package com.selnodor.rc.UI;

/**
 * @description:轮播图数据(data:图片地址或资源id,title:点击跳转的链接)
 */
public class BannerInfo<T> {
    public T data;
    public String title;

    public BannerInfo(T data, String title) {
        this.data = data;
        this.title = title;
    }
}
