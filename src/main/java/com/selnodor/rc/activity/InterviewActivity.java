/*
 * Shows the interview invitations a company has sent as a paged, filterable list, with delete on
 * long press. initView sends two GET requests: the first page of invitations goes to handler,
 * which appends rows, and the company's job list goes to handler3, which builds the job filter.
 * Filter choices from the drop-down menu are kept as a JSON array in the hidden page_param view.
 * The menu's search callback rebuilds the request from that array, and handler4 replaces the list
 * with the result. onLoad asks for further pages with the same filters until the server reports
 * isfull. Each Handler serves one kind of request, and delInterView links a delete request to its
 * reply.
 */
package com.selnodor.rc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.InterView;
import com.selnodor.rc.beans.JobCat;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.design.DropDownMenu;
import com.selnodor.rc.design.Madapter;
import com.selnodor.rc.design.SearchAdapter;
import com.selnodor.rc.listener.TypeName;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//邀请面试页面
@ContentView(R.layout.activity_received)
public class InterviewActivity extends MyBaseActivity implements MyListViewUtils.LoadListener,View.OnClickListener{

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;//标题

    /**
     * Hidden view used as storage: it holds the active filters as a JSON array of TypeName name/id
     * pairs, which search and onLoad read back.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;//参数

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;

    /**
     * Handles delete replies. It is assigned in an instance initializer below, so it exists before
     * onCreate runs; the same holds for handler3 and handler4.
     */
    private Handler handler2;


    @ViewInject(R.id.add_shadow)
    private View add_shadow;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;

    private TqAdapter<InterView> tqAdapter;
    private List<InterView> mInterView;

    private String BaseUrl;

    /**
     * Last page requested. onLoad raises it before each request, and handler4 sets it back to 1
     * after a filter search.
     */
    private int nowPage = 1;
    /**
     * Copied from the server's isfull flag; once it is true, onLoad stops asking for pages.
     */
    private Boolean isfull = false;
    /**
     * Invitation whose delete request is waiting for a reply, which handler2 removes on success.
     * Confirming a second delete before the first reply arrives replaces it.
     */
    private InterView delInterView;

    private Context mContext;
    private Handler handler3;
    //职位名称
    @ViewInject(R.id.sex)
    private LinearLayout sex;

    List<JobCat> jobCats;

    private SearchAdapter sexAdapter;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    /**
     * Job filter choices, filled by handler3 with an all entry of id 0 first.
     */
    List<Category> sexResult;

    @ViewInject(R.id.nation)
    private LinearLayout nation;

    //查看状态
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    private SearchAdapter nationAdapter;
    /**
     * Viewed-status choices with ids 0 to 2, opened with the key look passed to showSelectList.
     */
    List<Category> nationResult;

    private DropDownMenu dropDownMenu;
    private LinearLayout layout;

    private View listView;
    private View listItem;
    //国家和省
    @ViewInject(R.id.country)
    private LinearLayout country;

    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;

    private Handler handler4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.talentsite.example/";
        mContext = this;


        initView();
    }



    /**
     * Clears the highlight on both filter labels so that only the menu about to open gets marked.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);

    }

    private void initView() {

        add_shadow.setVisibility(View.GONE);//将阴影遮罩去除

        country.setVisibility(View.GONE);

        sex_text.setText("应聘职位");
        nation_text.setText("查看状态");
        tv_domy.setText("面试邀请");


        // The same cookie list is reused for both initial requests.
        List<TUser> list = DBHelper.getInstance().getAppCookies();
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_interview");


        for (TUser appCookie : list) {

            params.addHeader("Cookie", appCookie.getName() + "=" + appCookie.getRole());
        }

        // First page of invitations; handler appends the results to mInterView.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


        NetParams params1 = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=all_jobs");
        for (TUser appCookie : list) {
            params1.addHeader("Cookie", appCookie.getName() + "=" + appCookie.getRole());
        }
        // Job list for the job filter; the job filter cannot open until handler3 receives this
        // reply.
        HttpUtil.TqGetX(handler3, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


        mInterView = new ArrayList<>();

        // The adapter is built on mInterView itself, so the handlers change that list and then
        // call notifyDataSetChanged.
        tqAdapter = new TqAdapter<InterView>((ArrayList<InterView>) mInterView, R.layout.item_interview) {

            @Override
            public void bindView(ViewHolder holder, InterView obj) {

                holder.setText(R.id.name, obj.getResume_name());
                // interview_time must be a numeric string, or parseLong throws; the number is
                // formatted by stringToTime with format code 1.
                holder.setText(R.id.time, ConfigUtil.stringToTime(Long.parseLong(obj.getInterview_time()), 1));
                holder.setText(R.id.one_info, obj.getAge() + "岁 | " + obj.getSex_cn() + " | " + obj.getExperience_cn() + " | " + obj.getEducation_cn());


                holder.setText(R.id.pay, obj.getWage_cn());

                holder.setText(R.id.tv_msg, "联系人：" + obj.getContact());

                holder.setText(R.id.tv_phone, "联系电话：" + obj.getTelephone());
                holder.setText(R.id.tv_addr, "面试地点：" + obj.getAddress());

            }
        };


        contentView.setDivider(new ColorDrawable(0xFFEFF4FA));
        contentView.setDividerHeight(8);
        contentView.setInteface(this);
        //绑定adapter
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);

        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String id, String name) {

                // Merges the new choice into the stored filters. Entries whose name equals the
                // incoming name are dropped and the new pair is appended, so each name appears at
                // most once. For example, stored [jobs_id=5, look=1] with search("2", "look")
                // gives [jobs_id=5, look=2]. A null parse result counts as no filters.
                String page = page_param.getText().toString();

                List<TypeName> list = new ArrayList<TypeName>();

                List<TypeName> tn = JSON.parseArray(page, TypeName.class);

                if (tn != null) {

                    for (TypeName typeName : tn) {
                        //如果参数名和name不相同则继续添加新参数
                        if (!TextUtils.equals(typeName.getName(), name)) {
                            list.add(typeName);
                        }
                    }

                }

                //加入新参数
                TypeName tns = new TypeName(name, id);
                list.add(tns);

                String pageParam = JSON.toJSONString(list);

                LogUtils.LOGI("page_param", pageParam);

                page_param.setText(pageParam);

                // No page parameter is sent, so this fetches the first filtered page; handler4
                // then resets nowPage and replaces the list.
                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_interview");

                for (TypeName t : list) {
                    params.addParameter(t.getName(), t.getId());
                }
                for (TUser appCookie : DBHelper.getInstance().getAppCookies()) {
                    params.addHeader("Cookie", appCookie.getName() + "=" + appCookie.getRole());
                }

                HttpUtil.TqGetX(handler4, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

            }

            @Override
            public void changeSelectPanel(Madapter adapter, View anchorView) {
            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");


        nationAdapter = new SearchAdapter(this);
        nationResult = new ArrayList<>();
        nationResult.add(new Category("0", "全部"));// look
        nationResult.add(new Category("1", "对方已查看"));
        nationResult.add(new Category("2", "对方未查看"));
        nationAdapter.setItems(nationResult);

        // Both views are inflated once and shared by the job and status menus.
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);

        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);

        //条目点击查看详情

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InterView resume = (InterView) parent.getItemAtPosition(position);

                // This URL is only logged; the detail screen gets the did and the fromCom flag.
                String resumeUrl = "https://www.talentsite.example/" + resume.getResume_url();

                LogUtils.LOGI("url", resumeUrl);

                Intent intent = new Intent(getApplicationContext(), InterviewDetailActivity.class);
                //携带参数
                intent.putExtra("fromCom", true);
                intent.putExtra("did", resume.getDid());

                startActivity(intent);
            }
        });

        //长按删除

        contentView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                InterView obj = (InterView) parent.getItemAtPosition(position);

                // Each long press builds a new dialog that belongs to the pressed row.
                alert = null;
                builder = new AlertDialog.Builder(mContext);
                alert = builder.setIcon(R.mipmap.delete).setTitle("删除").setMessage("确定要删除这项吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //点击取消做操作
                                ConfigUtil.showToast(x.app(), "取消");
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确定做操作 发送post请求把y_id 传递过去

                                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_interview_del");

                                // Sends the invitation's did under the key y_id.
                                params.addBodyParameter("y_id",obj.getDid());
                                for (TUser appCookie : DBHelper.getInstance().getAppCookies()) {
                                    params.addHeader("Cookie", appCookie.getName() + "=" + appCookie.getRole());
                                }
                                // Saved so handler2 knows which row to remove once the server
                                // confirms.
                                delInterView = obj;

                                HttpUtil.HttpsPostX(handler2,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                            }
                        }).create();
                alert.show();


                // Returning true consumes the long press so that it does not also start the item
                // click.
                return true;
            }
        });

        // Only the status filter gets its listener here; handler3 attaches the job filter's
        // listener once the job data arrives.
        nation.setOnClickListener(this);

    }

    @Event(value = {R.id.tv_buleback, R.id.tv_show, R.id.btn_ret})
    private void getEvent(View view) {

        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }

    }

    @Override
    public void onLoad() {

        if (isfull == false) {

            // Raised before the request: the first load-more asks for page 2, because initView
            // fetched page 1 without a page parameter.
            nowPage++;
            //还有数据  使用自己的加载更多的方式

            String page = page_param.getText().toString();

            List<TypeName> tn = JSON.parseArray(page, TypeName.class);

            NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_interview");

            params.addParameter("page", nowPage);

            // Sends the same filters as the current list so that later pages match them.
            if (tn != null) {

                for (TypeName typeName : tn) {

                    params.addParameter(typeName.getName(), typeName.getId());

                }
            }
            for (TUser appCookie : DBHelper.getInstance().getAppCookies()) {
                params.addHeader("Cookie", appCookie.getName() + "=" + appCookie.getRole());
            }

            HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


            // These run as soon as the request is queued, not after its reply; handler refreshes
            // the list again when the page arrives.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {


            // When every page has been loaded, this shows a notice and ends the loading state
            // after 2 seconds, without sending a request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ConfigUtil.showToast(x.app(), "已经没有数据了");

                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2000);

        }

    }

    @Override
    public void PullLoad() {


        // A pull refresh only redraws the current rows after 1 second; it sends no request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
        //刷新
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    //自定义回调方法

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == ConfigUtil.successCode) {

                LogUtils.LOGI("InterviewActivity",msg.obj.toString());

                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");

                if (status == 1) {

                    // Reads the list array and the isfull flag from data; the new page is added
                    // after the rows already shown.
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    //是否已经获取到了全部工作
                    String jsonArray = data.getJSONArray("list").toJSONString();
                    isfull = data.getBooleanValue("isfull");

                    List<InterView> interViews = JSONObject.parseArray(jsonArray, InterView.class);
                    mInterView.addAll(interViews);
                    LogUtils.LOGI("handler-msg", mInterView.toString());

                    tqAdapter.notifyDataSetChanged();

                } else {

                    // Any other status leaves the existing rows in place.
                    tqAdapter.notifyDataSetChanged();


                }
            }


            return false;
        }
    });
    //删除面试邀请的
    {
        handler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == ConfigUtil.successCode){

                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");

                    if(status == 1){

                        // Removes the row saved in delInterView when confirming; on any other
                        // status the row stays.
                        tqAdapter.remove(delInterView);
                        String s = JSON.parseObject(msg.obj.toString()).getString("msg");

                        ConfigUtil.showToast(x.app(),s);

                    }

                }



                return false;
            }
        });
    }
    //获取岗位
    {
        handler3 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == ConfigUtil.successCode) {

                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");

                    if (status == 1) {

                        JSONArray data = JSON.parseObject(msg.obj.toString()).getJSONArray("data");

                        if (data != null){

                            //添加sexAdapter  --- 解析数据

                            sexAdapter = new SearchAdapter(mContext);

                            sexResult = new ArrayList<>();

                            // An all option with id 0 always comes first, then one entry for each
                            // job with its id and jobs_name.
                            sexResult.add(new Category("0","全部"));

                            for (int i=0;i<data.size();i++){

                                Category category = new Category(data.getJSONObject(i).getString("id"),data.getJSONObject(i).getString("jobs_name"));

                                sexResult.add(category);

                            }

                            sexAdapter.setItems(sexResult);

                            if (sexAdapter != null){

                                // The job filter opens only from this point on; taps on sex before
                                // the job list arrives have no listener.
                                sex.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {


                                        //将岗位和查看状态置为非选中状态
                                        setSelected();

                                        sex_text.setSelected(true);


                                        // Opens the shared drop-down with the job choices, using
                                        // jobs_id as the key for this filter.
                                        dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext),
                                                ScreenUtils.getScreenHeight(mContext),sexAdapter,listView, listItem,sex,sex_text,"jobs_id",false);


                                    }
                                });

                            }






                        }







                    }


                }


                return false;
            }
        });
    }

    //筛选的回调处理
    {
        handler4 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == ConfigUtil.successCode){

                    LogUtils.LOGI("InterviewActivity",msg.obj.toString());

                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");

                    // Reset on every successCode reply, so the next onLoad asks for page 2 of the
                    // filtered results.
                    nowPage = 1;
                    if (status == 1) {

                        mInterView.clear();

                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        //是否已经获取到了全部工作
                        String jsonArray = data.getJSONArray("list").toJSONString();
                        isfull = data.getBooleanValue("isfull");

                        List<InterView> interViews = JSONObject.parseArray(jsonArray, InterView.class);
                        mInterView.addAll(interViews);

                        tqAdapter.notifyDataSetChanged();

                    } else {

                        // Any other status empties the list, so a filter with no matches shows the
                        // empty view.
                        mInterView.clear();

                        tqAdapter.notifyDataSetChanged();

                    }



                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.nation){

            setSelected();

            nation_text.setSelected(true);

            // Opens the shared drop-down with the viewed-status choices, using look as this
            // filter's key.
            dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext),
                    ScreenUtils.getScreenHeight(mContext),nationAdapter,listView,listItem,nation,nation_text,"look",false);

        }

    }
}
