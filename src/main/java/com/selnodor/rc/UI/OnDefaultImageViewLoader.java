/*
 * Base image loader that supplies a plain ImageView and leaves onLoadImageView to subclasses.
 */
package com.selnodor.rc.UI;

import android.content.Context;
import android.widget.ImageView;

/**
 * @description:一个抽象类(默认加载图片的方式)
 */
public abstract class OnDefaultImageViewLoader implements OnLoadImageViewListener{


    public OnDefaultImageViewLoader() {
    }

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
