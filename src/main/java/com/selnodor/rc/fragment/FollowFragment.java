/*
 * Shows a paged list of followed entries fetched from the server, where a tap opens a company
 * detail screen and a long press offers deletion. initView sends the first GET with the stored
 * cookies as headers, and handler parses each response into mData, the list shared with the
 * adapter. onLoad requests further pages until the server's isfull flag is true. A long press
 * records delete_id, confirming stores delete_item and posts the delete, and handler2 removes that
 * row when the reply reports status 1.
 */
package com.selnodor.rc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.selnodor.rc.adapter.MutiWrongTwo;
import com.selnodor.rc.beans.BrowsePosition;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Follow;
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

//我关注的
@ContentView(R.layout.fg_collect)
public class FollowFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    private MutiWrongTwo myAdapter;
    private String BaseUrl;
    /**
     * The same list instance is handed to the adapter, so rows appended by handler show after
     * notifyDataSetChanged; the cast to ArrayList when building the adapter relies on it being an
     * ArrayList.
     */
    private List<Object> mData = null;
    /**
     * The first request sends no page parameter, and onLoad increments before sending, so the
     * first scroll load asks for page 2.
     */
    private int nowPage = 1;
    /**
     * Overwritten from the server on every status 1 response; while true, onLoad sends no more
     * requests.
     */
    private Boolean isfull = false;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    /**
     * Set on long press and read when the confirm button posts the delete.
     */
    private String delete_id;
    /**
     * Held until handler2 receives the delete reply, so the row removed is the one confirmed last.
     */
    private Object delete_item;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initView, since every request URL is built by appending a path to it.
        BaseUrl= "https://www.talentportal.example/";
        initView();

    }
    private void initView(){
        mData = new ArrayList<>();
        List<TUser> user=DBHelper.getInstance().getAppCookies();
        NetParams ntp=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_me");
        // Each stored cookie record becomes its own Cookie header of the form name=role.
        for (TUser tu:user
                ) {
            ntp.addHeader("Cookie",tu.getName()+"="+tu.getRole());
        }
        // The reply arrives asynchronously in handler, tagged with the success or fail code.
        HttpUtil.TqGetX(handler,ntp,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        // Converts 4 dp to pixels for the gap between rows.
        int y = Tools.dip2px(getContext(),4.0F);
        myAdapter = new MutiWrongTwo(getActivity(), (ArrayList<Object>) mData);
        ls_collect.setDivider(new ColorDrawable(0xffeff4fa));
        ls_collect.setDividerHeight(y);
        ls_collect.setInteface(this);
        ls_collect.setAdapter(myAdapter);
        ls_collect.setEmptyView(empty);

        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 Object object = adapterView.getItemAtPosition(i);
                 // Only Follow rows open the detail screen; Category placeholder rows ignore taps.
                 if (object instanceof Follow){
                     Follow me=(Follow)object;
                     Intent intent=new Intent(getActivity(),JobDetailsActivity.class);
                     intent.putExtra("second_url","index.php?m=appapi&c=jobs&a=com_show&id=");
                     // The company id, not the follow record id, identifies what the detail screen
                     // shows.
                     intent.putExtra("id",me.getCompany_id());
                     intent.putExtra("it_type","company");
                     startActivity(intent);
                 }
            }
        });

        ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                // Any row that is not a Follow is cast to Category; placeholders keep the id of
                // the missing entry, so they can be deleted too.
                if (object instanceof Follow){
                    Follow bp=(Follow)object;
                    delete_id=bp.getId();
                }else{
                    Category ct=(Category)object;
                    delete_id=ct.getId();
                }
                alert=null;
                builder=new AlertDialog.Builder(getActivity());
                alert=builder.setIcon(R.mipmap.delete)
                        .setTitle("删除")
                        .setMessage("确定要删除这项吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.showToast(x.app(),"取消");

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                NetParams nptm=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_me_del");
                                nptm.addBodyParameter("id",delete_id);
                                for (TUser tu:DBHelper.getInstance().getAppCookies()) {
                                    nptm.addHeader("Cookie",tu.getName()+"="+tu.getRole());
                                }
                                // Captured here so handler2 can remove the exact row object once
                                // the server confirms.
                                delete_item=object;
                                HttpUtil.HttpsPostX(handler2,nptm,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

                            }
                        })
                        .create();
               alert.show();
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
    }
    @Override
    public void onLoad() {
        // For example, after page 1 with isfull false, the next scroll sends page=2; once a reply
        // sets isfull true, scrolling only shows the no-more-data toast.
        if (!isfull){
            nowPage ++;
            NetParams ntp=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_me");
            ntp.addParameter("page",nowPage);
            for (TUser tu:DBHelper.getInstance().getAppCookies()) {
                ntp.addHeader("Cookie",tu.getName()+"="+tu.getRole());
            }
            HttpUtil.TqGetX(handler,ntp,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            // Runs before the reply arrives; the new rows appear when handler notifies again after
            // parsing.
            myAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else{
            // Delays 2 seconds before ending the load indicator and showing the toast.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }

    /**
     * Pull-down does not re-request data; it just ends the indicator after 1 second.
     */
    @Override
    public void PullLoad() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                myAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("FollowFragment-msg",msg.obj.toString());
                // Only status 1 changes the list; any other status, or a fail-code message, leaves
                // it as is.
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    JSONObject jo=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String kk=jo.getJSONArray("list").toJSONString();
                    // A missing isfull key reads as false, so paging continues.
                    isfull=jo.getBooleanValue("isfull");
                    JSONObject.parseArray(kk,Follow.class);
                    JSONArray ja=jo.getJSONArray("list");
                    for (int i = 0;i < ja.size();i++){
                        JSONObject jsonObject = ja.getJSONObject(i);
                        // Entries with a companyname become Follow rows; others become a Category
                        // placeholder holding the id and a fixed message. For example, a list of
                        // {id 5, companyname A} and {id 7} yields a Follow, then Category("7",
                        // message).
                        if (jsonObject.getString("companyname")!=null){
                            Follow me = JSON.parseObject(jsonObject.toJSONString(), Follow.class);
                            // Rows are appended, so each page adds to earlier ones rather than
                            // replacing them.
                            mData.add(me);
                        }else{
                            Category cyr=new Category(jsonObject.getString("id"),"该职位不存在或已删除");
                            mData.add(cyr);
                        }

                    }
                    myAdapter.notifyDataSetChanged();

                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private Handler handler2 = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    // The row is removed only after a status 1 reply; the server's msg text is
                    // then shown as a toast.
                    myAdapter.remove(delete_item);
                    String tm=JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(),tm);
                }
            }
            return false;
        }
    });
}
