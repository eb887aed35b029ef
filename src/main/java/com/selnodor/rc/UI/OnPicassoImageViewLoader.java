/*
 * Loads banner data into an ImageView with Picasso. Integer values load as drawable resources and
 * non-empty Strings as image locations; null, an empty string or any other type leaves the view
 * untouched.
 */
package com.selnodor.rc.UI;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * @description:用Picasso加载图片(String地址或Integer资源id)
 */
public class OnPicassoImageViewLoader extends OnDefaultImageViewLoader {

    public OnPicassoImageViewLoader() {
    }

    @Override
    public void onLoadImageView(ImageView view, Object object) {
        if (object instanceof Integer) {
            Picasso.with(view.getContext()).load((Integer) object).into(view);
        } else if (object instanceof String && !TextUtils.isEmpty((String) object)) {
            Picasso.with(view.getContext()).load((String) object).into(view);
        }
    }
}
