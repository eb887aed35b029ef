/*
 * Shares a web link through Umeng. It builds a UMWeb card with a title, description and thumbnail,
 * opens the platform picker limited to WeChat, QQ and Sina, and reports start, success, failure or
 * cancel with a log line or a toast.
 */
package com.selnodor.rc.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {

	/**
	 * 友盟网页分享，弹出分享面板选择平台
	 */
	public static void shareWebWithDialog(final Activity context, String url, String title, String description, String imageUrl, int thumbRes) {
		// An empty imageUrl falls back to the local drawable thumbRes, so the card always has a
		// thumbnail.
		UMImage image = TextUtils.isEmpty(imageUrl) ? new UMImage(context, thumbRes) : new UMImage(context, imageUrl);
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setDescription(description);
		web.setThumb(image);
		new ShareAction(context).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
				.withMedia(web).setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtils.LOGI("onStart", "onStart开始分享的平台: " + platform);
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				ConfigUtil.showToast(context, "分享成功");
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				// Logs the cause when there is one; the failure toast shows either way.
				if (t != null) {
					LogUtils.LOGI("onError", "throw:" + t.getMessage());
				}
				ConfigUtil.showToast(context, "分享失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ConfigUtil.showToast(context, "分享取消");
			}
		}).open();
	}
}
