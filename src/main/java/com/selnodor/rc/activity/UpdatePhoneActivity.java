/*
 * Changes the user's mobile number, guarded by an image captcha and an SMS code. onCreate
 * pre-fills the stored number, shows both code rows, prepares a 60-second countdown and loads the
 * captcha image; tapping the image reloads it. The get-code button posts the number and captcha to
 * sendmobile_sms, and handler2 starts the countdown on success. The confirm button sends uid,
 * number and SMS code to edit_mobile. On success, handler deletes the local user and cookies and
 * restarts at MainActivity.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.ImageViewAsyncTask;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改电话界面
 */
@ContentView(R.layout.activity_update_name)
public class UpdatePhoneActivity extends MyBaseActivity {
	@ViewInject(R.id.sure) private Button sure;
	@ViewInject(R.id.tv_buleback) private ImageView tv_buleback;
	@ViewInject(R.id.new_password) private EditText new_password;
	@ViewInject(R.id.new_code) private EditText new_code;
	@ViewInject(R.id.get_code) private TextView get_code;
	@ViewInject(R.id.rl_imgcode) private LinearLayout rl_imgcode;
	@ViewInject(R.id.rl_code) private LinearLayout rl_code;
	@ViewInject(R.id.get_imgcode) private ImageView get_imgcode;
	@ViewInject(R.id.tv_domy) private TextView tv_domy;
	@ViewInject(R.id.imgcode) private EditText imgcode;
	private String pwd,BaseUrl;
	private DBHelper dbHelper;
	private LUser mLUser;
	/**
	 * Shared by onCreate, handler2 and onDestroy: it is created once, started after each
	 * successful SMS request and cancelled on destroy.
	 */
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ActivityCollectorUtil.addActivity(this);
		BaseUrl = "https://www.jobsite.example/";
		/**
		 * 获取用户手机号码
		 */
		dbHelper = DBHelper.getInstance();
		mLUser = dbHelper.getLuser();
		new_password.setText(mLUser.getMobile());
		tv_domy.setText("修改电话号");
		// Both code rows are made visible here; UpdateNameActivity uses the same layout but leaves
		// them as the layout sets them.
		rl_code.setVisibility(View.VISIBLE);
		rl_imgcode.setVisibility(View.VISIBLE);
		/**
		 * 验证码60s的倒数计时
		 */
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				get_code.setEnabled(false);
				get_code.setText("重新获取（" + millisUntilFinished / 1000 + "）");
			}
			@Override
			public void onFinish() {
				get_code.setEnabled(true);
				get_code.setText("重新获取");
			}
		};
		/**
		 * 请求图片
		 */
		try {
			ImageViewAsyncTask imagetask = new ImageViewAsyncTask();
			imagetask.getImageCode(BaseUrl,get_imgcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 点击事件处理：
	 */
	@Event({R.id.sure,R.id.tv_buleback,R.id.get_imgcode,R.id.get_code })
	private void getEvent(View view) {
		switch (view.getId()) {
			case R.id.sure:
				String nums = new_password.getText().toString().trim();
				String mobileCode = new_code.getText().toString().trim();
				// The values go into the query string of a GET. This request adds no cookie
				// headers, and its reply goes to handler.
				NetParams np = new NetParams(BaseUrl+"index.php?m=Appapi&c=members&a=edit_mobile");
				np.addQueryStringParameter("uid",mLUser.getUid());
				np.addQueryStringParameter("mobile",nums);
				np.addQueryStringParameter("mobile_code",mobileCode);
				HttpUtil.TqGetX(handler,np,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
				break;
			case R.id.tv_buleback:
				finish();
				break;
			case R.id.get_imgcode:
				// 请求图片
				try {
					ImageViewAsyncTask imagetask = new ImageViewAsyncTask();
					imagetask.getImageCode(BaseUrl,get_imgcode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.get_code:
				/**
				 * 获取验证码
				 */
				String str = new_password.getText().toString().trim();
				// Both checks return before any request is sent, so the countdown cannot start
				// without a number and a captcha.
				if ("".equals(str)) {
					ConfigUtil.showToast(x.app(), "手机号不能为空");
					return;
				}
				/**
				 *图片验证码必填
				 */
				if (imgcode.getText().toString().isEmpty()){
					ConfigUtil.showToast(x.app(), "请输入图片验证码");
					return;
				}
				NetParams mp = new NetParams(BaseUrl+"index.php?m=Appapi&c=members&a=sendmobile_sms");
				// mobile is added as a body parameter and verify through addParameter. The reply
				// to this POST goes to handler2, not handler.
				mp.addBodyParameter("mobile",str);
				mp.addParameter("verify",imgcode.getText().toString());
				HttpUtil.HttpsPostX(handler2,mp,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

				break;
		}
	}

	/**
	 * 网络回调注册修改手机号
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case ConfigUtil.successCode:
						LogUtils.LOGI("uppwd-msg", msg.obj.toString());
							//获取状态
						int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
								// On status 1 the local user and cookies are deleted. All
								// activities are finished and MainActivity started only if both
								// deletions return true.
								if (status == 1) {
									String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
										 ConfigUtil.showToast(x.app(), aString2);
									 /**
									  * 删除数据库数据
									  */
									Boolean isUser = dbHelper.delUser();
									Boolean isCookies = dbHelper.delCookies();
									if (isUser && isCookies) {
										ActivityCollectorUtil.finishAllActivity();
										Intent aIntent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(aIntent);
									}
								}else {
										String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
										ConfigUtil.showToast(x.app(), aString2);
								}
						break;
				}
				return false;
			}
    });


	private Handler handler2 = new Handler(new Handler.Callback() {
		@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case ConfigUtil.successCode:
						LogUtils.LOGI("sendmsg-msg", msg.obj.toString());
						int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
						// The countdown starts only on status 1, so a rejected captcha leaves the
						// button enabled for another try; the server's msg is shown in both cases.
						if (status == 1) {
							 mTimer.start();
						}
						if (status == 1) {
							String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
							ConfigUtil.showToast(x.app(), aString2);
						}else {
							String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
							ConfigUtil.showToast(x.app(), aString2);
						}
						break;
				}
				return false;
			}
    });

	/**
	 * 解绑
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollectorUtil.removeActivity(this);
		// Cancelling stops later onTick and onFinish calls from touching get_code after the
		// activity is destroyed.
		if (mTimer!=null) {
			mTimer.cancel();
		}
	}

}
