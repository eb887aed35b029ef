/*
 * Shows the jobs on the attention list for the stored login cookies, loads later pages on scroll,
 * and supports opening and deleting entries. initView sends the first GET and binds a
 * MutiWrongAdapter to mData. handler turns each reply's list into rows appended to mData. onLoad
 * keeps requesting the next page until a reply reports isfull. A confirmed long press posts the
 * row's id to the delete endpoint, and handler2 drops the saved row from the adapter when the
 * reply's status is 1.
 */
package com.selnodor.rc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.adapter.MutiWrongAdapter;
import com.selnodor.rc.beans.BrowsePosition;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_collect)
public class BrowseFragment extends MyBaseFragment  implements MyListViewUtils.LoadListener {
    /**
     * Prefix for all request URLs. It is set in onViewCreated immediately before initView, whose
     * first request needs it.
     */
    private  String BaseUrl;

    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;

    /**
     * 列表数据源
     */
    private List<Object> mData = null;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    /**
     * Page number of the most recent scroll request. It starts at 1 because the opening request
     * carries no page parameter, so the first onLoad sends page 2.
     */
    private int nowPage = 1;
    /**
     * Refreshed from every successful list reply; once it is true, onLoad stops sending requests.
     */
    private Boolean isfull = false;

    private MutiWrongAdapter myAdapter;
    private LUser mLUser;
    /**
     * Set on each long press from BrowsePosition.getId or Category.getId, then sent as the id body
     * field when the user confirms.
     */
    private  String  delete_id;
    /**
     * Set only when a delete is confirmed. handler2 removes this exact object from the adapter on
     * a status 1 reply.
     */
    private  Object  delete_item;

    /**
     * Replaced on every long press.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseUrl="https://www.jobsite.example/";
        initView();
    }
    private void initView(){
        mData=new ArrayList<>();
        DBHelper helper = DBHelper.getInstance();
        mLUser=helper.getLuser();
        // Every stored TUser is sent as a separate Cookie header built as name=role, so name "uid"
        // and role "5" give "uid=5". onLoad and the delete request rebuild the same headers.
        List<TUser> list= helper.getAppCookies();
        NetParams params=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs");
        for (TUser user:list){
            params.addHeader("Cookie",user.getName()+"="+user.getRole());
        }
        HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        // The adapter wraps mData directly, so handler only has to append and notify. The cast
        // works because mData was created as an ArrayList just above.
        myAdapter = new MutiWrongAdapter(getActivity(),(ArrayList<Object>) mData);
        int padding= Tools.dip2px(getContext(),16);
        ls_collect.setPadding(padding,0,padding,0);
        // Makes this fragment the LoadListener that receives onLoad and PullLoad.
        ls_collect.setInteface(this);
        ls_collect.setAdapter(myAdapter);
        // Shown whenever the adapter is empty, for example before the first reply.
        ls_collect.setEmptyView(empty);
        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object yourClickedItem = parent.getItemAtPosition(position);
                // Placeholder Category rows are ignored; only BrowsePosition rows open the details
                // screen, keyed by their jobsid.
                if (yourClickedItem instanceof BrowsePosition) {
                    BrowsePosition pos =(BrowsePosition)yourClickedItem;
                    Intent intent =new Intent(getActivity(),JobDetailsActivity.class);
                    intent.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
                    intent.putExtra("id",pos.getJobsid());
                    intent.putExtra("it_type","job");
                    startActivity(intent);
                }

            }
        });
        ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object yourClickedItem = parent.getItemAtPosition(position);
                // Deletion uses getId, not the jobsid used to open details. Any row that is not a
                // BrowsePosition is cast to Category.
                if (yourClickedItem instanceof BrowsePosition) {
                    BrowsePosition pos =(BrowsePosition)yourClickedItem;
                    delete_id = pos.getId();
                }else{
                    Category category =(Category)yourClickedItem;
                    delete_id = category.getId();
                }
                alert = null;
                builder = new AlertDialog.Builder(getActivity());

                alert = builder.setIcon(R.mipmap.delete)
                        .setTitle("删除")
                        .setMessage("确定要删除这项吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.showToast(x.app(),"取消");
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                NetParams params=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs_del");
                                params.addBodyParameter("id",delete_id);
                                for (TUser user:DBHelper.getInstance().getAppCookies()){
                                    params.addHeader("Cookie",user.getName()+"="+user.getRole());
                                }
                                // Recorded only when the delete is confirmed; cancelling keeps the
                                // previous value.
                                delete_item = yourClickedItem;
                                HttpUtil.HttpsPostX(handler2,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                            }
                        })
                        .create();
                alert.show();
                // Consuming the long press keeps the click listener from also opening the details
                // screen.
                return true;
            }
        });
    }
    @Override
    public void onLoad() {
        // Runs when the list reaches its end. The request is asynchronous: notifyDataSetChanged
        // and loadComplete here only redraw the current rows, and handler adds the new page later.
        if(!isfull){
            nowPage += 1;
            NetParams params=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs");
            params.addParameter("page",nowPage);
            for (TUser user:DBHelper.getInstance().getAppCookies()){
                params.addHeader("Cookie",user.getName()+"="+user.getRole());
            }
            HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            myAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else{
            // With no further pages, it waits 2000 ms, then shows the toast and finishes the
            // loading footer.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }
    @Override
    public void PullLoad() {
        // Pull-down fetches nothing; after 1000 ms the current rows are redrawn and the refresh
        // indicator ends.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }
    /**
     * Parses list replies and ignores anything but a successCode message with status 1. Rows go to
     * the end of mData, so pages stack in the order their replies are handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                //请求成功
                int jcCode = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (jcCode == 1) {
                  LogUtils.LOGI("BrowseFragment-msg", msg.obj.toString());
                    JSONObject jobj=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String dataStr=jobj.getJSONArray("list").toJSONString();
                    isfull=jobj.getBooleanValue("isfull");
                    JSONArray jsonList=jobj.getJSONArray("list");

                    for(int m=0;m<jsonList.size();m++){
                        JSONObject joM =jsonList.getJSONObject(m);
                       // An entry counts as a job only if both companyname and jobsid are present.
                       // Otherwise it becomes a Category placeholder keyed by its id, so
                       // {"id":"3","jobsid":null} becomes Category("3", ...) and shows the
                       // removed-job text.
                       if( joM.getString("companyname")!=null&&joM.getString("jobsid")!=null){
                           BrowsePosition p =JSON.parseObject(joM.toJSONString(),BrowsePosition.class);
                           mData.add(p);
                       }else{
                           mData.add( new Category(joM.getString("id"),"该职位不存在或已删除"));

                       }

                    }
                    myAdapter.notifyDataSetChanged();
                }

            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    /**
     * Handles the delete reply. Status 1 removes delete_item and shows the server's msg as a
     * toast; any other reply leaves the list as it is.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                //请求成功
                int jcCode = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (jcCode == 1) {
                    myAdapter.remove(delete_item);
                    String  info=JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(),info);
                }

            }
            return false;
        }
    });
}
