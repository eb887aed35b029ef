/*
 * Fetches the captcha image through NetParams with cookies enabled and shows it in the given
 * ImageView. Errors and cancellations are only printed, so the view keeps its previous image.
 */
package com.selnodor.rc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * <p>Description: 获取图形验证码</p>
 */
public class ImageViewAsyncTask {

    public void getImageCode(final String BaseUrl, final ImageView imageView) {

        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Captcha&a=index");
        // Lets xUtils send and store cookies for this request.
        params.setUseCookie(true);
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                // An empty body is skipped. Bytes that do not decode give a null bitmap, which
                // setImageBitmap shows as no image.
                if (result.length != 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });

    }
}
