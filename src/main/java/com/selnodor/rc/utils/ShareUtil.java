/*
 * Wraps UMShareAPI for social login, removing an authorization, and sharing a web page. Both login
 * methods fetch the user's platform profile and, on success, post its fields as an event on the
 * default EventBus. shareLoginUmeng posts ResultSet and shareLogin posts ResultSetTwo, so
 * subscribers pick the flow they handle by event type. A login failure or cancel shows a toast,
 * removing an authorization only logs, and shareWeb reports the share outcome with toasts.
 */
package com.selnodor.rc.utils;

import android.app.Activity;

import com.selnodor.rc.R;
import com.selnodor.rc.listener.ResultSet;
import com.selnodor.rc.listener.ResultSetTwo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareUtil {

	//友盟登录授权
	public static void shareLoginUmeng(final Activity context,SHARE_MEDIA share_media, final String btnType){
		// Nothing is returned to the caller; the outcome arrives only through the listener
		// callbacks below.
		UMShareAPI.get(context).getPlatformInfo(context, share_media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				LogUtils.LOGI("shareLoginUmeng-start","onStart授权开始: ");
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				// Map.get yields null for any key the platform does not send, so fields of the
				// posted event can be null and subscribers must allow for that.
				String uid=map.get("uid");//保持原始的用户 ID
				String openid=map.get("openid");//社交平台的唯一标识
				String unionid=map.get("unionid");//开放平台的唯一标识，换句话说就是同一个开发者账号申请了多个APP，同一个人分别授权其中一个APP后，第三方获取都是一个相同的UNionid
				String access_token=map.get("access_token");//授权时的token
				String refresh_token=map.get("refresh_token");//微信的授权时用的参数
				String expires_in= map.get("expires_in");// token的失效时间
				String name= map.get("name");//微博用户名或者聊天工具用户名
				String gender=map.get("gender");//	用户性别（String)备注说明：微博有男女， 腾讯评论 为 男 或 女
				String iconurl=map.get("iconurl");//用户头像
				LogUtils.LOGI("LoginActivity",map.keySet().toString());
				// btnType is passed through unchanged so the subscriber can tell which button
				// started this login.
				EventBus.getDefault().post(new ResultSet(btnType,openid,access_token,expires_in,unionid,name,iconurl,uid));
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				ConfigUtil.showToast(context,"授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				ConfigUtil.showToast(context,"授权取消");
			}
		});
	}
	//友盟取消授权
	public static void umengDeleteOauth(Activity activity,SHARE_MEDIA share_media){
		// Removes the stored authorization for share_media. Every outcome is only logged, so the
		// caller gets no result back.
		UMShareAPI.get(activity).deleteOauth(activity, share_media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtils.LOGI("umengDeleteOauth-start","onStart授权开始: ");
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				//取消授权成功
				LogUtils.LOGI("umengDeleteOauth-onComplete","取消授权成功 ");
			}
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				LogUtils.LOGI("umengDeleteOauth-onError","授权出错 ");
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				LogUtils.LOGI("umengDeleteOauth-onCancel","取消授权 ");
			}
		});
	}
	/**
	 * 友盟登录授权，结果以 ResultSetTwo 发送
	 * @param context
	 */
	public static void shareLogin(final Activity context, SHARE_MEDIA share_media, final String btnType){
		// Same flow as shareLoginUmeng; only the posted event type differs.
		UMShareAPI mShareAPI = UMShareAPI.get(context);
		mShareAPI.getPlatformInfo(context, share_media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtils.LOGI("shareLoginUmeng-start","onStart授权开始: ");
			}
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				String uid=map.get("uid");//保持原始的用户 ID
				String openid=map.get("openid");//社交平台的唯一标识
				String unionid=map.get("unionid");//开放平台的唯一标识，换句话说就是同一个开发者账号申请了多个APP，同一个人分别授权其中一个APP后，第三方获取都是一个相同的UNionid
				String access_token=map.get("access_token");//授权时的token
				String refresh_token=map.get("refresh_token");//微信的授权时用的参数
				String expires_in= map.get("expires_in");// token的失效时间
				String name= map.get("name");//微博用户名或者聊天工具用户名
				String gender=map.get("gender");//	用户性别（String)备注说明：微博有男女， 腾讯评论 为 男 或 女
				String iconurl=map.get("iconurl");//用户头像
				LogUtils.LOGI("LoginActivity",map.keySet().toString());
				EventBus.getDefault().post(new ResultSetTwo(btnType,openid,access_token,expires_in,unionid,name,iconurl,uid));
			}
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				ConfigUtil.showToast(context,"授权失败");
			}
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				ConfigUtil.showToast(context,"授权取消");
			}
		});
	}
	/**
	 * 友盟网页分享
	 * @param context
	 */
	public static void shareWeb(final Activity context, String url,String title,String content, SHARE_MEDIA share_media){
		// The thumbnail is always the app's launcher icon, whatever page is shared.
		UMImage image = new UMImage(context, R.mipmap.ic_launcher);// 网络图片、本地文件图片分别用URL和File类实例化
		UMWeb web = new UMWeb(url);
		web.setTitle(title);                //标题
		web.setDescription(content);                //描述
		web.setThumb(image);
		ConfigUtil.showToast(context, web.toString());
		// share() sends the web object to the single platform set here. The outcome arrives in the
		// callbacks below.
		new ShareAction(context).setPlatform(share_media).withMedia(web).setCallback(new UMShareListener() {
			/**
			 * 分享开始的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtils.LOGI("onStart","onStart开始分享的平台: " + platform);
			}
			/**
			 * 分享成功的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onResult(SHARE_MEDIA platform) {
				// runOnUiThread shows the toast on the UI thread, whatever thread the callback
				// arrives on.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConfigUtil.showToast(context," 分享成功 ");
					}
				});
			}
			/**
			 * 分享失败的回调
			 * @param platform 平台类型
			 * @param t 错误原因
			 */
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				// The throwable can be null, so its message is logged only when present. The toast
				// then begins with the platform's enum name.
				if(t != null){
					LogUtils.LOGI("onError","throw:" + t.getMessage());
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConfigUtil.showToast(context, platform + " 分享失败");
					}
				});
			}
			/**
			 * 分享取消的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ConfigUtil.showToast(context,"分享取消");
			}
		}).share();
	}
}
