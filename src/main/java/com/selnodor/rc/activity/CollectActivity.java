/*
 * Shows a paged list of the company's saved resumes fetched from the server, with every cookie
 * stored in the local database sent as a Cookie header. initView requests the first page and wires
 * up the list, and handler turns each response into rows: a Collect bean, or a Category
 * placeholder when the resume has no name or sex. onLoad asks for further pages until the server
 * reports isfull. A long press asks for confirmation, then posts the row's id to the delete
 * endpoint, and handler2 removes the chosen row when the server answers with status 1.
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
import com.selnodor.rc.adapter.MutiWrongSix;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Collect;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_received)
public class CollectActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    @ViewInject(R.id.add_shadow)
    private View add_shadow;

    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;


    /**
     * Backed by mData, so it renders both Collect rows and Category placeholder rows.
     */
    private MutiWrongSix myAdapter;

    private TqAdapter<Collect> tqAdapter;

    private List<Collect> mCollect;

    /**
     * Holds Collect and Category objects in server order; handler appends to it and the long-press
     * listener relies on these being the only two types.
     */
    private List<Object> mData = null;

    private Context mContext;

    private String BaseUrl;

    /**
     * The first request in initView sends no page parameter, and onLoad increments before sending,
     * so the first scroll load asks for page 2.
     */
    private int nowPage = 1;

    /**
     * Copied from data.isfull of each successful list response; once true, onLoad stops requesting
     * pages.
     */
    private Boolean isfull = false;

    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    /**
     * delete_id is set on every long press, but delete_item only when the user confirms, so
     * handler2 removes the confirmed row.
     */
    private String delete_id;
    private Object delete_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads the injected view fields.
        x.view().inject(this);
        // Registered here and removed again in onDestroy.
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobportal.example/";
        mContext = this;
        initView();
    }

    private void initView() {
        add_shadow.setVisibility(View.GONE);
        ll_shaixuan.setVisibility(View.GONE);
        tv_domy.setText("收藏的简历");

        // Each stored TUser becomes one "name=role" Cookie header; with an empty list the request
        // carries no cookie.
        List<TUser> mList = DBHelper.getInstance().getAppCookies();
        final NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_favorites");
        for (TUser tUser : mList) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        // The result arrives on handler with what set to successCode or failCode.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        mData = new ArrayList<>();
        myAdapter = new MutiWrongSix(mContext, (ArrayList) mData);
        contentView.setDivider(new ColorDrawable(0xffeff4fa));
        contentView.setDividerHeight(2);
        // Lets the list call onLoad on scroll-to-bottom and PullLoad on pull.
        contentView.setInteface(this);
        contentView.setAdapter(myAdapter);
        // The list shows this view while the adapter has no rows.
        contentView.setEmptyView(findViewById(R.id.empty));

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only real resume entries open the detail page
                if (parent.getItemAtPosition(position) instanceof Collect) {
                    // JobDetailsActivity gets the path prefix, the resume id and the type "resume"
                    // as separate extras.
                    Collect item = (Collect) parent.getItemAtPosition(position);
                    LogUtils.LOGI("url", "https://www.jobportal.example/" + item.getResume_url());
                    Intent intent = new Intent(mContext, JobDetailsActivity.class);
                    intent.putExtra("second_url", "index.php?m=appapi&c=resume&a=show&id=");
                    intent.putExtra("id", item.getResume_id());
                    intent.putExtra("it_type", "resume");
                    startActivity(intent);
                }
            }
        });

        contentView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the confirm callback can capture it; any row that is not a Collect is
                // treated as a Category placeholder and deleted by its did.
                final Object picked = parent.getItemAtPosition(position);
                if (picked instanceof Collect) {
                    Collect item = (Collect) picked;
                    delete_id = item.getDid();
                } else {
                    Category item = (Category) picked;
                    delete_id = item.getId();
                }

                // A new builder and dialog are built on each long press.
                alert = null;
                builder = new AlertDialog.Builder(mContext);
                alert = builder.setIcon(R.mipmap.delete).setTitle("删除").setMessage("确定要删除这项吗").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigUtil.showToast(x.app(), "取消");
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_favorites_del");
                        params.addBodyParameter("y_id", delete_id);
                        for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
                            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                        }
                        delete_item = picked;
                        HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

                    }
                }).create();
                alert.show();

                // Returning true consumes the long press so the item click listener does not also
                // open the detail page.
                return true;
            }
        });

    }

    @Override
    public void onLoad() {
        if (isfull == false) {
            nowPage++;
            final NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_favorites");
            // The page number goes in as a query parameter on the same endpoint the first load
            // used.
            params.addParameter("page", nowPage);
            for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
                params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
            }
            HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            myAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            // When the server has said the list is full, no request is sent; after 2 seconds a
            // toast is shown and the loading footer is closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Pulling does not refetch; after 1 second it only redraws the current rows and ends the
        // loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Created on the main thread with the activity, so responses are handled on the UI thread
     * where mData and the adapter can be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                LogUtils.LOGI("collect-msg", message.obj.toString());
                // Any status other than 1, or a failCode message, leaves the list unchanged.
                if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                    JSONObject dataJson = JSON.parseObject(message.obj.toString()).getJSONObject("data");
                    isfull = dataJson.getBooleanValue("isfull");
                    JSONArray array = dataJson.getJSONArray("list");
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject itemsJson = array.getJSONObject(i);
                        // For example, an entry with did "7" whose fullname is null becomes a
                        // Category("7", "该职位不存在或已删除") row instead of a resume.
                        if (itemsJson.getString("sex_cn") == null || itemsJson.getString("fullname") == null) {
                            mData.add(new Category(itemsJson.getString("did"), "该职位不存在或已删除"));
                        } else {
                            // Re-serializes the entry so fastjson can map its fields onto the
                            // Collect bean.
                            Collect mCollect = JSON.parseObject(itemsJson.toJSONString(), Collect.class);
                            mData.add(mCollect);
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                    // Removes the exact object captured at confirm time, then shows the server's
                    // msg text.
                    myAdapter.remove(delete_item);
                    String msg = JSON.parseObject(message.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg);
                }
            }
            return false;
        }
    });

    @Event(value = {R.id.tv_buleback, R.id.sex, R.id.nation}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:  //返回按钮
                finish();
                break;
            // The nation and sex views are bound here, but their cases do nothing.
            case R.id.nation:
                break;
            case R.id.sex:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
