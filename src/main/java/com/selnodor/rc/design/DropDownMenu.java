/*
 * Shows a selection list in a PopupWindow under an anchor view. showSelectList detaches the
 * supplied layout from any earlier parent, binds the Madapter to its listview, caps the list
 * height, and can dim the host activity window while the popup is open. Tapping a row marks it
 * selected in the adapter, writes the adapter's showName value into the target TextView, sends the
 * selectName value and the caller's type string to the listener, and dismisses the popup.
 * Dismissing always restores full window alpha.
 */
package com.selnodor.rc.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnodor.rc.R;

/**
 * 下拉筛选菜单:在dropview下方弹出列表
 */
public class DropDownMenu {

    private Context mContext;
    private OnListCkickListence mListener;
    private boolean showShadow;
    /**
     * Keys passed to adapter.getShowKey: showName picks the text that is displayed, and selectName
     * picks the value passed to search.
     */
    private String showName = "name";
    private String selectName = "code";
    private PopupWindow popupWindow;

    private DropDownMenu(Context context, OnListCkickListence listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Returns a new menu on each call, so each caller holds its own popupWindow.
     */
    public static DropDownMenu getInstance(Context context, OnListCkickListence listener) {
        return new DropDownMenu(context, listener);
    }

    public void setShowShadow(Boolean showShadow) {
        // Null counts as false.
        this.showShadow = showShadow != null && showShadow;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    public void showSelectList(int screenWidth, int screenHeight, final Madapter adapter, View layout, View item,
                               View dropview, final TextView modifyText, final String type, boolean menuSize) {
        // A popup still open from this same menu is closed first, and its dismiss listener resets
        // the window alpha.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // A view can have only one parent, so a layout reused from an earlier popup must be
        // removed before the new PopupWindow takes it.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        ListView listView = layout.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // 列表高度:按行高计算,大菜单最多半屏
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp != null) {
            // The height is one measured row times the row count. For example, 120px rows, 10 rows
            // and a screenHeight of 1920 give 1200px, which is capped to 960 when menuSize is true
            // and stays under the 1280 cap otherwise. A zero height falls back to wrap content.
            item.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = item.getMeasuredHeight() * adapter.getCount();
            int max = menuSize ? screenHeight / 2 : screenHeight * 2 / 3;
            lp.height = height > 0 ? Math.min(height, max) : ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(lp);
        }
        popupWindow = new PopupWindow(layout, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        // Dimming needs an Activity window; bgAlpha ignores any other context.
        final Context context = dropview.getContext() instanceof Activity ? dropview.getContext() : mContext;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(context, 1f);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                modifyText.setText(adapter.getShowKey(position, showName));
                if (mListener != null) {
                    mListener.search(adapter.getShowKey(position, selectName), type);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(dropview, 0, 0);
        if (showShadow) {
            bgAlpha(context, 0.5f);
        }
        if (mListener != null) {
            // After every show, the listener is told which adapter and layout are open.
            mListener.changeSelectPanel(adapter, layout);
        }
    }

    private void bgAlpha(Context context, float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public interface OnListCkickListence {
        void search(String code, String type);

        void changeSelectPanel(Madapter madapter, View view);
    }
}
