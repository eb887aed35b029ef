/*
 * Abstract BaseAdapter that adds hooks for a display string per position and key, a selected
 * position, the item list and a selection color.
 */
package com.selnodor.rc.design;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * adapter需要继承的父类适配器
 *
 */
public abstract class Madapter extends BaseAdapter {

	public abstract String getShowKey(int position, String key);

	/**
	 *
	 * @param position
	 *            设置选中的项
	 */
	public abstract void setSelectedPosition(int position);

	/*
	 * 获取当前adapter的item列表
	 */
	public abstract List<?> getItems();

	/*
	 * 设置选中项的颜色
	 */
	public abstract void setSelectColor(int color);

}
