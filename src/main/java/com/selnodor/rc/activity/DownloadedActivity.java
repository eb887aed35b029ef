/*
 * Shows a paged list of downloaded resumes, filtered by a status and a download-time drop-down.
 * The first page is fetched in initView and appended to mData by handler. A filter choice goes
 * through the DropDownMenu callback, which stores the active filters as JSON in page_param and
 * sends a request whose reply handler2 uses to replace the list. Scrolling to the end calls
 * onLoad, which asks for the next page with the same filters until the server sets isfull. Items
 * that are real resumes open a detail screen when tapped.
 */
package com.selnodor.rc.activity;

import android.content.Context;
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
import com.selnodor.rc.adapter.MutiWrongFour;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.DownCont;
import com.selnodor.rc.beans.LUser;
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

@ContentView(R.layout.activity_received)
public class DownloadedActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {

    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.page_param)
    private TextView page_param;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    private View listView, listItem;

    /**
     * isfull mirrors the server's "isfull" flag from the latest reply; while it is true, onLoad
     * sends no more page requests.
     */
    private LUser mLUser;
    private Boolean isfull = false;
    private DropDownMenu dropDownMenu;
    private SearchAdapter sexAdapter, nationAdapter;
    private LinearLayout layout;

    /**
     * Holds two kinds of rows: DownCont for resumes that parsed fully, and Category placeholders
     * for entries missing a name or experience. The adapter and the click listener both have to
     * cope with either kind.
     */
    private List<Object> mData =null;      //后台搜索数据
    private MutiWrongFour myAdapter;
    private Context mContext;
    List<Category> sexResult;
    List<Category> nationResult;
    /**
     * Page number of the last page requested; handler2 resets it to 1 and onLoad increments it
     * before asking.
     */
    private int nowPage =1;
    private String BaseUrl;
    /**
     * Clears the highlight on both filter labels so that only the one the caller selects next
     * stays highlighted.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
    }

    int [] colorSelect = new int[]{0xFFFFD700,0xFF33CC00,0xFFFF0000,0xFF999999,0xFFCC00FF};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected here, before initView, because initView uses the annotated fields
        // straight away.
        x.view().inject(this);
        // Registered with the collector here and removed again in onDestroy.
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobportal.example/";
        initView();
    }

    private void initView() {
        mContext=this;
        country.setVisibility(View.GONE);
        sex_text.setText("状态标签");
        nation_text.setText("下载时间");
        tv_domy.setText("已下载简历");
        sexResult = new ArrayList<>();
        // The first status entry has a null code, unlike codes "0" to "3".
        sexResult.add(new Category(null, "全部"));
        sexResult.add(new Category("0", "待处理"));
        sexResult.add(new Category("1", "可面试"));
        sexResult.add(new Category("2", "未接通"));
        sexResult.add(new Category("3", "不合适"));
        // Each stored cookie becomes its own Cookie header of the form name=role. An empty cookie
        // list sends the request with no cookies.
        List<TUser> obj = DBHelper.getInstance().getAppCookies();
        NetParams httpRequest = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_down");
        for (TUser cookie:obj){
            httpRequest.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
        }
        HttpUtil.HttpsPostX(handler, httpRequest, ConfigUtil.charsetName, ConfigUtil.successCode,ConfigUtil.failCode);
        // mData is created after the request is sent. This works because handler, bound to this
        // thread, can only process the reply once initView has returned.
        mData= new ArrayList<>();
        // The adapter gets the same list object. handler and handler2 change it in place and then
        // call notifyDataSetChanged, so mData must never be reassigned.
        myAdapter = new MutiWrongFour(mContext, (ArrayList<Object>) mData, sexResult);
        contentView.setDivider(new ColorDrawable(0xFFF3F3F3));
        contentView.setDividerHeight(2);
        contentView.setInteface(this);
        contentView.setAdapter(myAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String code, String key) {
                // page_param acts as storage for the active filters, a JSON array of TypeName. An
                // empty or unparsable text leaves reslutList null and starts from no filters.
                String page = page_param.getText().toString();
                String obj;
                List<TypeName> search = new ArrayList<>();
                List<TypeName> reslutList = JSON.parseArray(page, TypeName.class);
                if(reslutList !=null){
                    for (TypeName typeName:reslutList){
                        // Drops any earlier filter with the same name, so each key appears at most
                        // once. For example, [state=1, settr=7] followed by choosing state=3
                        // becomes [settr=7, state=3].
                        if(!(TextUtils.equals( typeName.getName(),key))){
                            search.add(typeName);}
                    }
                }
                TypeName demand=new TypeName(key, code);
                search.add(demand);
                obj = JSON.toJSONString(search);
                LogUtils.LOGI("page_param",obj);
                page_param.setText(obj);
                // Unlike onLoad, this request carries no page parameter. handler2 resets nowPage
                // to 1 to match.
                NetParams httpRequest = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_down");
                for( TypeName param: search){
                    httpRequest.addParameter(param.getName(), param.getId());
                }
                for (TUser cookie:DBHelper.getInstance().getAppCookies()){
                    httpRequest.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
                }
                // The reply goes to handler2, which replaces the list instead of appending to it.
                HttpUtil.TqGetX( handler2, httpRequest, ConfigUtil.charsetName, ConfigUtil.successCode,ConfigUtil.failCode);
            }
            @Override
            public void changeSelectPanel(Madapter adapter, View view) {
            }
        });
        dropDownMenu.setShowShadow(true);//显示阴影
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter = new SearchAdapter(this);
        sexAdapter.setItems(sexResult);
        nationAdapter = new SearchAdapter(this);
        nationResult= new ArrayList<>();
        // Each code is the day count shown in its label, with "0" used for all.
        nationResult.add(new Category("0", "全部"));
        nationResult.add(new Category("3", "3天内"));
        nationResult.add(new Category("7", "7天内"));
        nationResult.add(new Category("15", "15天内"));
        nationResult.add(new Category("30", "30天内"));
        nationAdapter.setItems(nationResult);
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // Only DownCont rows open details. Placeholder Category rows are ignored when tapped.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                if(item instanceof DownCont)
                {
                    DownCont data = (DownCont) item;
                    Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                    // The path ends with "id=", and the resume id is passed separately under "id",
                    // presumably for the next screen to append.
                    intent.putExtra("second_url","index.php?m=appapi&c=resume&a=show&id=" );
                    intent.putExtra("id",data.getResume_id());
                    intent.putExtra("it_type","resume");
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Reply handler for the first page and for onLoad. It appends rows, so earlier pages stay in
     * place. Returning false lets the message fall through to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("down-msg", msg.obj.toString());
                // A status other than 1 leaves mData unchanged and only refreshes the view. The
                // body is parsed again on the next line to reach "data".
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray reslutList = data.getJSONArray("list");
                    isfull = data.getBooleanValue("isfull");
                    for (int i = 0; i < reslutList.size(); i++) {
                        JSONObject content = reslutList.getJSONObject(i);
                        // An entry missing either "fullname" or "experience_cn" becomes a
                        // placeholder keyed by "did" with a fixed notice, instead of a DownCont.
                        if(content.getString("fullname") == null|| content.getString("experience_cn")==null){
                            mData.add(new Category(content.getString("did"), "该简历不存在或已删除"));
                        }else {
                            DownCont cont = JSON.parseObject(content.toJSONString(), DownCont.class);
                            mData.add(cont);
                            LogUtils.LOGI("handler-jianli",mData.toString());
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }else {
                    myAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * Reply handler for filter changes. On success it swaps in the new results. On a non-1 status
     * it empties the list, so the empty view shows.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("down-msg", msg.obj.toString());
                nowPage = 1;
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    mData.clear();
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray reslutList = data.getJSONArray("list");
                    isfull = data.getBooleanValue("isfull");
                    for (int i = 0; i < reslutList.size(); i++) {
                        JSONObject content = reslutList.getJSONObject(i);
                        if(content.getString("fullname") == null|| content.getString("experience_cn")==null){
                            mData.add(new Category(content.getString("did"), "该简历不存在或已删除"));
                        }else {
                            DownCont cont = JSON.parseObject(content.toJSONString(), DownCont.class);
                            mData.add(cont);
                            LogUtils.LOGI("handler-jianli",mData.toString());
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }else {
                    mData.clear();
                    myAdapter.notifyDataSetChanged();
                }
            }
            return false;}
    });

    @Event({ R.id.nation, R.id.sex, R.id.tv_buleback})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);
                // The strings "state" and "settr" are handed to the menu along with the adapter
                // for that filter.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), sexAdapter, listView, listItem, sex, sex_text, "state", false);
                break;
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                // Both menus share the listView and listItem views inflated in initView.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), nationAdapter, listView, listItem, nation, nation_text, "settr", false);
                break;
        }
    }

    @Override
    public void onLoad() {
        // When the last reply said isfull, no request is sent and loading stops after a 2-second
        // delay with a notice.
        if(!isfull) {
            // Incremented before the request, so after the first page nowPage goes from 1 to 2 and
            // page 2 is requested. A failed request still leaves the counter advanced.
            nowPage++;
            String obj = page_param.getText().toString();
            List<TypeName> httpParams = JSON.parseArray(obj,TypeName.class);
            NetParams httpRequest = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=resume_down");
            // The stored filters from page_param are added after the page, so the next page
            // matches the current filter choice.
            httpRequest.addParameter("page", nowPage);
            if (httpParams != null) {
                for (TypeName param : httpParams) {
                    httpRequest.addParameter(param.getName(), param.getId());
                }
            }
            for (TUser cookie:DBHelper.getInstance().getAppCookies()){
                httpRequest.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
            }
            // Goes to handler, not handler2, so the new page is appended to the rows already
            // shown.
            HttpUtil.TqGetX( handler, httpRequest, ConfigUtil.charsetName, ConfigUtil.successCode,ConfigUtil.failCode);
            myAdapter.notifyDataSetChanged();
            // Loading is marked complete right away rather than when the reply arrives. The new
            // rows show up later, when handler refreshes the adapter.
            contentView.loadComplete();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request. It only redraws the current rows and ends the loading
        // state after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }
}
