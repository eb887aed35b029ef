/*
 * Lets the logged-in user change their username. onCreate loads the stored user and cookies from
 * DBHelper and pre-fills the field with the current username. The confirm button sends the uid and
 * the new name to edit_username, and handler acts on the reply. A successful change deletes the
 * local user and cookies and restarts at the login screen.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改用户名界面
 */
@ContentView(R.layout.activity_update_name)
public class UpdateNameActivity extends MyBaseActivity {
	@ViewInject(R.id.sure) private Button sure;
	@ViewInject(R.id.tv_buleback) private ImageView tv_buleback;
	/**
	 * Holds the username being edited; the layout, with this id, is shared with
	 * UpdatePhoneActivity.
	 */
	@ViewInject(R.id.new_password) private EditText new_password;
	private String pwd,BaseUrl;
	private DBHelper dbHelper;
	private LUser mLUser;
	private List<TUser> appCookies;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ActivityCollectorUtil.addActivity(this);
		BaseUrl = "https://www.jobsite.example/";
		/**
		 * 获取用户名
		 */
		dbHelper = DBHelper.getInstance();
		mLUser = dbHelper.getLuser();
		// Cookies are read once here and reused on every confirm tap.
		appCookies = dbHelper.getAppCookies();
		
		/**
		 * EditText 设置值
		 */
		new_password.setText(mLUser.getUsername());
	}
	/**
	 * 点击事件处理：
	 */
	@Event({R.id.sure,R.id.tv_buleback })
		private void getEvent(View view) {
			switch (view.getId()) {
			case R.id.sure:
				// The trimmed text is sent as it is; an empty name is not checked here and goes to
				// the server.
				String newName = new_password.getText().toString().trim();
				/**
				 * Get请求
				 */
				NetParams np = new NetParams(BaseUrl+"index.php?m=appapi&c=members&a=edit_username");
				// 添加头部信息
				for (TUser cook : appCookies) {
					np.addHeader("Cookie", cook.getName()+"="+cook.getRole());
				}
				np.addParameter("uid", mLUser.getUid());
				np.addParameter("username", newName);
				// The result reaches handler as successCode or failCode.
				HttpUtil.TqGetX(handler,np,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
				break;
			case R.id.tv_buleback:
				finish();
				break;
			}
	}
		/**
		 * 网络回调Handler
		 */
		private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ConfigUtil.successCode:
				LogUtils.LOGI("uppwd-msg", msg.obj.toString());
				int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
					// On status 1 the server's msg is shown as a toast, and then the stored user
					// and cookies are deleted.
					if (status == 1) {
						String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
						 ConfigUtil.showToast(x.app(), aString2);
						 /**
						  * 删除数据库数据
						  */
						 Boolean isUser = dbHelper.delUser();
						 Boolean isCookies = dbHelper.delCookies();
						// All tracked activities are finished and login is opened only if both
						// deletions return true; otherwise the user stays on this screen after the
						// toast.
						if (isUser && isCookies) {
							ActivityCollectorUtil.finishAllActivity();
							Intent aIntent = new Intent(getApplication(),LoginActivity.class);
			                startActivity(aIntent);
						}
			
					}else {
						String aString2 = JSON.parseObject(msg.obj.toString()).getString("msg");
						 ConfigUtil.showToast(x.app(), aString2);
					}
					
				break;
			case ConfigUtil.failCode:
				// failCode shows a fixed "404" toast whatever the actual error was.
				ConfigUtil.showToast(x.app(), "404");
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
	}

}
