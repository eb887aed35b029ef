/*
 * ListView that measures itself tall enough to lay out every row instead of scrolling them inside
 * its own bounds.
 */
package com.selnodor.rc.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MultiListView extends ListView {

	public  MultiListView(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	} 
	public  MultiListView(Context context) { 
		super(context); 
	} 
	public  MultiListView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
	} 
	// 高度按最大值测量,使全部项展开显示(便于嵌套在滚动视图中)
	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// The shifted maximum fits the size field of a MeasureSpec, and AT_MOST lets the list grow
		// to the total height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,  
				MeasureSpec.AT_MOST); 
		super.onMeasure(widthMeasureSpec, expandSpec); 
	}
}
