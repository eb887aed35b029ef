/*
 * Lets the user pick a feedback category, enter a phone number and a message, and send all three
 * in one POST request. initView fills in the phone number from the stored LUser and builds the
 * four category choices. getEvent either opens the category popup or checks the fields and submits
 * them. The reply comes back through handler on the main thread. The hidden type_id view carries
 * the chosen category id from the popup to the submit step, and a send is refused while it is
 * empty.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//意见反馈页面
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends MyBaseActivity {

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.type)
    private TextView type;

    @ViewInject(R.id.phone)
    private EditText phone;

    @ViewInject(R.id.content)
    private EditText content;

    @ViewInject(R.id.type_id)
    private TextView type_id;

    /**
     * Fixed choices for the category popup, with ids 1 to 4, built once in initView.
     */
    private List<Need> mNeed;

    private String BaseUrl;

    /**
     * Popup width in pixels: 80% of the value DisplayUtil returns, cut down by the int cast; for
     * example, 1080 gives 864.
     */
    private int popWidth;

    private Context mContext;

    private DBHelper dbHelper;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which uses the injected phone view.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        initView();


    }

    private void initView() {
        dbHelper = DBHelper.getInstance();
        LUser luser = dbHelper.getLuser();

        // Assumes getLuser returns a stored user, because there is no null check before getMobile.
        phone.setText(luser.getMobile());

        popWidth = (int) (DisplayUtil.getScreenRelatedInformation(getApplicationContext())*0.8);

        mNeed = new ArrayList<>();
        mNeed.add(new Need(1,"建议"));
        mNeed.add(new Need(2,"意见"));
        mNeed.add(new Need(3,"求助"));
        mNeed.add(new Need(4,"投诉"));

        BaseUrl = "https://www.talentsite.example/";
    }



    @Event(value = {R.id.tv_buleback,R.id.type,R.id.upload_save})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.type:

                // Passes type and type_id as targets so the popup can write the chosen name and id
                // back; submitting later reads only type_id.
                PupUtil.initPopWindow(type,R.layout.pup_mul_list,mContext,popWidth,mNeed,type,type_id);

                break;
            case R.id.upload_save:

                String phones = phone.getText().toString().trim();
                String contents = content.getText().toString().trim();
                String stype = type_id.getText().toString();

                // All three fields are required. An empty type_id means no category was chosen,
                // since each successful send clears it.
                if("".equals(phones) || "".equals(contents) || "".equals(stype)){

                    ConfigUtil.showToast(mContext,"请详细填写内容");

                }else {

                    List<TUser> list = dbHelper.getAppCookies();

                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=feedback");

                    // Adds one Cookie header for each stored cookie, written as name=value from
                    // getName and getRole.
                    for (TUser appCookie : list) {

                        params.addHeader("Cookie", appCookie.getName()+"="+ appCookie.getRole());
                    }

                    params.addParameter("infotype",stype);//反馈type
                    params.addParameter("tel",phones);//电话号码
                    params.addParameter("feedback",contents);//反馈内容

                    // The request runs asynchronously, and its result arrives in handler as a
                    // message whose what is successCode or failCode.
                    HttpUtil.HttpsPostX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

                }



                break;

        }

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only successCode is handled; failCode messages are ignored, and returning false
            // leaves them unconsumed.
            if(msg.what == ConfigUtil.successCode){

                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");

                // A status of 1 means the server accepted the feedback; in both branches the
                // server's msg text is shown.
                if(status == 1){

                    String s = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(mContext,s);


                    // Clears the message and the category so the next send needs a fresh choice,
                    // but keeps the phone number.
                    content.setText("");
                    type.setText("");
                    type_id.setText("");



                }else {

                    String s = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(mContext,s);

                }



            }

            return false;
        }
    });





    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
