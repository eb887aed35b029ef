/*
 * The horizontal alignment choices for LoopViewPagerLayout's indicator dot row.
 */
package com.selnodor.rc.UI;

/**
 * @description:指示器的位置
 */
public enum IndicatorLocation {
    Left, Center, Right
}
