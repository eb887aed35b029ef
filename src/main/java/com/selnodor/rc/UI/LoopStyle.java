/*
 * Single-value style option stored through LoopViewPagerLayout.setLoop_style.
 */
package com.selnodor.rc.UI;

/**
 * @description:轮播切换动画样式
 */
public enum LoopStyle {
    Empty
}
