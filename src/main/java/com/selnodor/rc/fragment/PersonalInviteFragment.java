/*
 * Lists the job seeker's interview invitations in a list view that loads more pages on demand.
 * initView requests the first page with the stored cookies, and `handler` appends each page's
 * `list` to mPersonalInvite and records `isfull`, which onLoad checks before asking for the next
 * page. A tap opens the interview detail by its did. A long press asks for confirmation, posts a
 * delete request and remembers the item, and `handler2` removes that item once the server returns
 * status 1.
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
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.InterviewDetailActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.PersonalInvite;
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
public class PersonalInviteFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {
    /**
     * Shown by the list in place of rows while the adapter has no items.
     */
    @ViewInject(R.id.empty)private LinearLayout empty;
    private String BaseUrl;
    @ViewInject(R.id.ls_collect) private MyListViewUtils ls_collect;
    private List<PersonalInvite> mPersonalInvite;
    private TqAdapter<PersonalInvite> tqAdapter;
    /**
     * The invitation whose delete request was sent most recently; handler2 removes this object
     * when the server confirms.
     */
    private PersonalInvite delInvite;
    /**
     * Page 1 is the initial request, which sends no page parameter, so the first onLoad asks for
     * page 2.
     */
    private int nowPage=1;
    /**
     * Set from each page response; true stops onLoad from requesting further pages.
     */
    private Boolean isfull = false;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseUrl= "https://www.talent-portal.example/";
        initView();
    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==ConfigUtil.successCode){
                // Any status other than 1 leaves the list unchanged.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status==1) {
                    LogUtils.LOGI("PersonalInviteFragment-msg", msg.obj.toString());
                    JSONObject object = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String str = object.getJSONArray("list").toJSONString();
                    // Taken from the same response, so the next onLoad decision reflects the page
                    // just received.
                    isfull = object.getBooleanValue("isfull");
                    List<PersonalInvite> personalInvites = JSONObject.parseArray(str, PersonalInvite.class);
                    // Pages are appended, never replaced, so rows pile up in the order responses
                    // arrive.
                    mPersonalInvite.addAll(personalInvites);
                    tqAdapter.notifyDataSetChanged();

                }
            }

            return false;
        }
    });
    private void initView() {
        mPersonalInvite = new ArrayList<>();
        List<TUser> cookies;
        DBHelper dbHelper;
        dbHelper=DBHelper.getInstance();
        cookies=dbHelper.getAppCookies();
        NetParams params=new NetParams(BaseUrl+"index.php?m=appapi&c=personal&a=jobs_interview");
        for (TUser cuser:cookies){
            params.addHeader("Cookie",cuser.getName()+"="+cuser.getRole());
        }
        HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        // The adapter wraps the same list instance, which is why addAll followed by
        // notifyDataSetChanged is enough to show new rows.
        tqAdapter = new TqAdapter<PersonalInvite>((ArrayList<PersonalInvite>) mPersonalInvite, R.layout.item_personal_invite) {
            @Override
            public void bindView(ViewHolder holder, PersonalInvite obj) {
                holder.setImageUrl(R.id.com_icon,obj.getLogo());
                holder.setText(R.id.com_name,obj.getCompany_name());
                holder.setText(R.id.com_addr,obj.getJobs_name());
                holder.setText(R.id.com_info,obj.getWage_cn());
                holder.setText(R.id.invite_time,"面试时间："+obj.getInterview_time_());
                holder.setText(R.id.invite_addr,obj.getAddress());
            }
        };
        // Four dp converted to pixels, so the gap between rows keeps the same physical size across
        // screen densities.
        int dividerHeight = Tools.dip2px(getContext(),4);
        ls_collect.setDivider(new ColorDrawable(0xFff5f5f5));
        ls_collect.setDividerHeight(dividerHeight);
        //给自定义listView添加刷新或者回调的接口
        ls_collect.setInteface(this);
        ls_collect.setAdapter(tqAdapter);
        ls_collect.setEmptyView(empty);
        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonalInvite personalInvite=(PersonalInvite)parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), InterviewDetailActivity.class);
                intent.putExtra("fromPer",true);
                // The detail screen gets the invitation's did, plus a flag saying it was opened
                // from this personal list.
                intent.putExtra("did",personalInvite.getDid());
                startActivity(intent);
            }
        });
        ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final PersonalInvite item = (PersonalInvite) parent.getItemAtPosition(position);
                // A new dialog is built for each long press, so each one captures its own `item`.
                alert = null;
                builder = new AlertDialog.Builder(getActivity());
                alert = builder.setIcon(R.mipmap.delete).setTitle("删除").
                        setMessage("确定要删除这项吗").
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.showToast(x.app(),"取消");
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=interview_del");
                                params.addBodyParameter("id",item.getDid());
                                for (TUser cuser:DBHelper.getInstance().getAppCookies()){
                                    params.addHeader("Cookie",cuser.getName()+"="+cuser.getRole());
                                }
                                // Stored before the post so handler2 knows which row to remove
                                // when the reply arrives.
                                delInvite = item;
                                HttpUtil.HttpsPostX(handler2,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                            }
                        }).create();
                alert.show();
                // Returning true consumes the long press, so the item click listener is not also
                // fired.
                return true;
            }
        });
    }

    private Handler handler2=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==ConfigUtil.successCode){
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status==1) {
                    // The row is removed locally only after the server reports status 1; on
                    // failure the list keeps it.
                    tqAdapter.remove(delInvite);
                    String string = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(),string);
                }
            }
            return false;
        }
    });

    @Override
    public void onLoad() {
        // While more pages exist, nowPage is increased and the next page is requested with the
        // stored cookies; the new rows appear later, when handler appends them.
        if (!isfull){
            nowPage++;
            NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=jobs_interview");
            params.addParameter("page", nowPage);
            for (TUser cuser:DBHelper.getInstance().getAppCookies()){
                params.addHeader("Cookie",cuser.getName()+"="+cuser.getRole());
            }
            HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            // Ends the loading state right away; it does not wait for the page response.
            ls_collect.loadComplete();
        }else {
            // With no more pages, the no-more-data toast and loadComplete come after a 2-second
            // delay instead of a request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }

    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh fetches nothing; after one second it only redraws the current rows and
        // ends the loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        },1000);
    }
}
