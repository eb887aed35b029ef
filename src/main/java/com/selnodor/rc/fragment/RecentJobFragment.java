/*
 * Shows a paged list of job fairs. `initView` binds the adapter and requests the first page, and
 * `handler` turns each entry of the reply into a `JobFairOne` appended to `mData`. `onLoad`
 * requests the next page while the last reply's `isfull` flag is false. Tapping a row opens that
 * fair's page in `SimWebActivity`, keyed by its id.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.adapter.MuyiJobFairAdapter;
import com.selnodor.rc.beans.JobFairOne;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 招聘会
 */
@ContentView(R.layout.fg_collect)
public class RecentJobFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {

    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    private Context mContext;
    /**
     * Typed as a list of `Object` because the adapter takes an `ArrayList<Object>`; the cast in
     * `initView` holds because an `ArrayList` is assigned there.
     */
    private List<Object> mData=null;
    private MuyiJobFairAdapter tqAdapter=null;
    private String BaseUrl;
    /**
     * Last page requested; the first request carries no page parameter, and `onLoad` increments
     * this value before each later request.
     */
    private int nowPage=1;
    private Boolean isfull = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseUrl = "https://www.jobportal.example/";
        mContext=getActivity();
        initView();
    }

    private void initView() {
        mData = new ArrayList<>();
        tqAdapter=new MuyiJobFairAdapter(mContext, (ArrayList<Object>) mData);
        ls_collect.setInteface(this);
        ls_collect.setAdapter(tqAdapter);
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=jobfair&a=jobfair_list");
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JobFairOne item= (JobFairOne) parent.getItemAtPosition(position);
                Intent intent=new Intent(mContext,SimWebActivity.class);
                // The fair's id is appended to the show path to build the address opened in the
                // web activity.
                intent.putExtra("weburl","https://www.jobportal.example/index.php?m=appapi&c=Jobfair&a=show&id=" +item.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Appends each page of a successful reply and overwrites `isfull` with that page's flag. A
     * status other than 1 shows a toast, and messages with any other code are ignored.
     */
    private Handler handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                         JSONArray array =JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("list");
                         isfull= JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Each field is copied by name. `getIntValue` yields 0 when
                            // `predetermined_ok` is missing.
                            mData.add(new JobFairOne(jsonObject.getString("id"),jsonObject.getString("title"),jsonObject.getString("address"),jsonObject.getString("holddate_start"),jsonObject.getString("holddate_end"),jsonObject.getIntValue("predetermined_ok")));
                        }
                        tqAdapter.notifyDataSetChanged();
                    }else {
                        ConfigUtil.showToast(mContext, "暂无");
                    }
                break;
            }
            return false;
        }
    });
    @Override
    public void onLoad() {
        // Example: after the first page `nowPage` becomes 2 and page=2 is requested. The reply is
        // appended by `handler`, while `loadComplete` runs at once without waiting for it.
        if (isfull==false){
            nowPage++;
            NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=jobfair&a=jobfair_list");
            netParams.addParameter("page",nowPage);
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
        // A pull sends no request; it only redraws after 1 second and ends the loading state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }
}
