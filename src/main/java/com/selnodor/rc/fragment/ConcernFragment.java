/*
 * Shows the companies the user follows in a paged list, where a tap opens the company page and a
 * long press removes the follow. initView sends the first GET with the stored cookies and binds
 * tqAdapter to mConcern. handler appends each page and records isfull, and onLoad asks for later
 * pages until isfull is true. A confirmed long press stores the row in delConcern and posts a
 * delete, and handler2 removes that row when the reply has status 1.
 */
package com.selnodor.rc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.ConcernPosition;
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

/**
 * Reuses the fg_collect layout, so the list and empty-view ids match the saved-jobs screen.
 */
@ContentView(R.layout.fg_collect)
public class ConcernFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {

  @ViewInject(R.id.ls_collect)
  private MyListViewUtils ls_collect;
  @ViewInject(R.id.empty)
  private LinearLayout empty;

  /**
   * The adapter is built on this list, and handler appends pages to it, so it must stay the same
   * ArrayList instance.
   */
  private List<ConcernPosition> mConcern;
  private TqAdapter<ConcernPosition> tqAdapter;
  /**
   * Holds the row whose delete is in flight, and handler2 reads it on reply. A second confirmation
   * before the reply overwrites it.
   */
  private ConcernPosition delConcern;
  /**
   * Once a reply sets this to true, onLoad stops requesting and only shows the end-of-data toast.
   */
  private Boolean isfull = false;
  /**
   * The first request carries no page parameter, and each onLoad call increments first, so it asks
   * for page 2, then 3, and so on.
   */
  private int nowPage = 1;
  private String BaseUrl;
  private AlertDialog alert = null;
  private AlertDialog.Builder builder = null;

  /**
   * Handles page replies from TqGetX. Messages whose what is not successCode are ignored, and
   * returning false leaves them unconsumed.
   */
  private Handler handler = new Handler(new Handler.Callback() {

    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case ConfigUtil.successCode:
          LogUtils.LOGI("ConcernFragment-msg", msg.obj.toString());
          // Only status 1 is used. For example, data {list:[c],isfull:false} appends c and lets
          // onLoad continue paging.
          if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
            JSONObject res = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
            String str = res.getJSONArray("list").toJSONString();
            isfull = res.getBooleanValue("isfull");
            List<ConcernPosition> concern = JSONObject.parseArray(str, ConcernPosition.class);
            mConcern.addAll(concern);
            tqAdapter.notifyDataSetChanged();
          }
          break;
      }
      return false;
    }
  });

  private Handler handler2 = new Handler(new Handler.Callback() {

    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case ConfigUtil.successCode:
          // On status 1, delConcern is removed from the adapter and the server's msg is shown.
          // Other statuses leave the list unchanged.
          if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
            tqAdapter.remove(delConcern);
            String res = JSON.parseObject(msg.obj.toString()).getString("msg");
            ConfigUtil.showToast(x.app(), res);
          }
          break;
      }
      return false;
    }
  });

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflates the layout and fills ls_collect and empty before onViewCreated runs.
    return x.view().inject(this, inflater, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initView builds its URLs from BaseUrl, so this assignment must come first.
    BaseUrl = "https://www.jobsite.example/";
    initView();
  }

  /**
   * A new list and adapter are created on each call, so a recreated view reloads from the first
   * page.
   */
  private void initView() {
    DBHelper help = DBHelper.getInstance();
    List<TUser> appCookies = help.getAppCookies();
    mConcern = new ArrayList<>();
    NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company");
    for (TUser u : appCookies) {
      // Each stored TUser is sent as a separate Cookie header, with getName as the name and
      // getRole as the value.
      String cv = u.getName() + "=" + u.getRole();
      params.addHeader("Cookie", cv);
    }
    HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

    tqAdapter = new TqAdapter<ConcernPosition>(((ArrayList<ConcernPosition>) mConcern),
        R.layout.item_concern) {
      @Override
      public void bindView(ViewHolder holder, ConcernPosition obj) {
        // The logo is loaded from the URL given by getLogo, and the other fields are plain text.
        holder.setImageUrl(R.id.com_icon, obj.getLogo());
        holder.setText(R.id.com_name, obj.getCompanyname());
        holder.setText(R.id.com_addr, obj.getAddress());
        holder.setText(R.id.com_info,
            obj.getScale_cn() + "  | " + obj.getNature_cn() + "  | " + obj.getDistrict_cn());
      }
    };

    // Converts a 4dp divider height to pixels, and the divider is drawn in a fixed light color.
    int height = Tools.dip2px(getContext(), 4);
    ls_collect.setDivider(new ColorDrawable(0xffeff4fa));
    ls_collect.setDividerHeight(height);
    ls_collect.setBackgroundColor(Color.parseColor("#ffffff"));
    ls_collect.setInteface(this);
    ls_collect.setAdapter(tqAdapter);
    ls_collect.setEmptyView(empty);
    ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ConcernPosition e = (ConcernPosition) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
        // The company page is chosen by the com_show path with the entry's getId, and it_type
        // tells JobDetailsActivity to show a company.
        intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
        intent.putExtra("id", e.getId());
        intent.putExtra("it_type", "company");
        startActivity(intent);
      }
    });
    ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        ConcernPosition e = (ConcernPosition) adapterView.getItemAtPosition(i);
        alert = null;
        builder = new AlertDialog.Builder(getActivity());
        alert = builder.setIcon(R.mipmap.delete).setTitle("删除").setMessage("确定要删除这项吗")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                ConfigUtil.showToast(x.app(), "取消");
              }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                NetParams params =
                    new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company_del");
                // The follow entry is deleted by getId, the same id used to open the company page.
                params.addBodyParameter("id", e.getId());
                for (TUser u : DBHelper.getInstance().getAppCookies()) {
                  String cv = u.getName() + "=" + u.getRole();
                  params.addHeader("Cookie", cv);
                }
                // Set before the POST so handler2 removes exactly the row that was confirmed.
                delConcern = e;
                HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
              }
            }).create();
        alert.show();
        // Returning true stops the tap listener from also handling this long press.
        return true;
      }
    });
  }

  /**
   * While isfull is false, each call bumps nowPage and fetches that page. Once a reply has set
   * isfull, the call only shows the end-of-data toast and ends loading after 2000 ms.
   */
  @Override
  public void onLoad() {
    if (!isfull) {
      nowPage++;
      NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company");
      params.addParameter("page", nowPage);
      for (TUser u : DBHelper.getInstance().getAppCookies()) {
        String cv = u.getName() + "=" + u.getRole();
        params.addHeader("Cookie", cv);
      }
      HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
      tqAdapter.notifyDataSetChanged();
      // Loading ends right after the request is sent, and the rows are added later when handler
      // processes the reply.
      ls_collect.loadComplete();
    } else {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          ConfigUtil.showToast(x.app(), "已经没有数据了");
          tqAdapter.notifyDataSetChanged();
          ls_collect.loadComplete();
        }
      }, 2000);
    }


  }

  /**
   * Waits 1000 ms, then redraws the existing rows and ends loading without contacting the server.
   */
  @Override
  public void PullLoad() {
    new Handler().postDelayed(new Runnable() {
      public void run() {
        tqAdapter.notifyDataSetChanged();
        ls_collect.loadComplete();
      }
    }, 1000);
  }

}
