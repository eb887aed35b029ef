/*
 * Contract for banner images: one method builds the view and the other fills it from an arbitrary
 * object.
 */
package com.selnodor.rc.UI;

import android.content.Context;
import android.widget.ImageView;

/**
 * @description:创建和加载图片视图的接口
 */
public interface OnLoadImageViewListener {
    ImageView createImageView(Context context);
    void onLoadImageView(ImageView view, Object object);
}
