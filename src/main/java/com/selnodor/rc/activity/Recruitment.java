/*
 * Shows a paged list of companies with their job counts, plus drop-down filters and a keyword
 * search that all re-query the same company-jobs endpoint. Results arrive through three handlers.
 * handler appends a further page to mRecruit, handler2 stores the category lists and district data
 * the filter panels need, and handler3 replaces the whole list with a fresh first page. The
 * TextView page_param holds the current filters as a JSON array of name/id pairs, and both
 * filtering and paging read it. The filter panels show only empty lists until handler2's response
 * has arrived.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Recruit;
import com.selnodor.rc.design.DropDownMenu;
import com.selnodor.rc.design.Madapter;
import com.selnodor.rc.design.SearchAdapter;
import com.selnodor.rc.listener.TypeName;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;
import com.selnodor.rc.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test)
public class Recruitment extends MyBaseActivity implements MyListViewUtils.LoadListener{
    /**
     * The list reports scroll-to-end through onLoad and pull-down through PullLoad, because
     * initView registers this activity with setInteface.
     */
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private TqAdapter<Recruit> tqAdapter;
    /**
     * The same list object backs tqAdapter, so it is cleared and refilled in place rather than
     * reassigned. handler appends to it, handler3 and the drop-down search clear it, and
     * PupUtil.initDistrict also receives it.
     */
    private List<Recruit> mRecruit;
    /**
     * Height of the district popup, set to 60% of the screen height, for example 1920 px gives
     * (int)(1920*0.6) = 1152.
     */
    private int ht;
    private DropDownMenu dropDownMenu;
    /**
     * 筛选列表设置
     */
    private View listView,listItem;
    /**
     * Copied from the response's data.isfull by handler and handler3. While it is true, onLoad
     * sends no further page request and only shows a toast.
     */
    private Boolean compnay_isfull = false;
    private DBHelper dbHelper;

    /*三级联动分类*/
    List<Category> scaleResult,tradeResult,companyTypeResult,cultureResult;
    private SearchAdapter scaleAdapter,tradeAdapter,companyTypeAdapter,cultureAdapter;
    private LUser mLUser;
    @ViewInject(R.id.et_key)
    private EditText et_key;

    //接口链接
    private String h5_url;

    //分页查找
    private int nowPage = 1,totalPages;

    private  String BaseUrl;
    /**
     * Assigned only in handler2, so it stays null if the district panel is opened before the
     * category response arrives.
     */
    private JSONObject qs_district;

    private Context mContext;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    /**
     * Its text is the shared filter state: a JSON array of TypeName entries whose names become
     * query parameter names and whose ids become their values.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;
    private LinearLayout layout;
    /**
     * In order these label the sex, nation, country and culture buttons, and the first one,
     * company nature, is hidden in initView.
     */
    private String[] headers = {"企业性质", "企业规模", "行业类别", "工作地区"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registered here and removed in onDestroy, so the collector only holds live instances.
        ActivityCollectorUtil.addActivity(this);
        //获取系统接口地址
        h5_url = "https://www.recruit-portal.example/";
        mContext = this;

        ht = (int) (DisplayUtil.getScreenHeight(mContext)*0.6);


        initView();

    }

    /**
     * Clears all four header highlights so that the click handler can then highlight only the
     * tapped one.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    private void initView() {
        dbHelper=DBHelper.getInstance();
        mLUser=dbHelper.getLuser();

        // The company-nature filter button is hidden, although its click case and adapter remain
        // wired up.
        sex.setVisibility(View.GONE);
        sex_text.setText(headers[0]);
        nation_text.setText(headers[1]);
        country_text.setText(headers[2]);
        culture_text.setText(headers[3]);

        mRecruit = new ArrayList<>();
        NetParams netParams = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index");
        // When opened from the start fragment with a keyword, the unfiltered first page is
        // skipped, because the keyword request further down fills the list through handler3.
        if (!getIntent().getBooleanExtra("fromStartFragment3", false)) {
            HttpUtil. HttpsPostX(handler, netParams, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        }

        //获取三级联动类型分类数据
        NetParams netParams1 = new NetParams(h5_url+"Appapi/Category/getCategory?alias=QS_trade,QS_company_type,QS_scale,QS_district");
        // Fetches the trade, company type, scale and district categories in one request; handler2
        // stores them for the filter panels.
        HttpUtil.HttpsPostX(handler2, netParams1, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);


        // tv_job appends "+tag" only when the tag is not an empty string, for example name "Cook"
        // with tag "" shows "Cook", and with tag "Full-time" shows "Cook+Full-time".
        tqAdapter = new TqAdapter<Recruit>((ArrayList) mRecruit, R.layout.item_recruit) {
            @Override
            public void bindView(ViewHolder holder, Recruit recruit) {
                holder.setImageUrl(R.id.iv_icon,recruit.getLogo());
                holder.setText(R.id.tv_company,recruit.getCompanyname());
                holder.setText(R.id.tv_addr,recruit.getDistrict_cn());
                holder.setText(R.id.tv_cont,recruit.getScale_cn()+"  "+recruit.getNature_cn()+"  "+recruit.getTrade_cn());
                holder.setText(R.id.tv_job,recruit.getHot_job_name()+("".equals(recruit.getHot_job_tag_cn())?"":"+"+recruit.getHot_job_tag_cn()));
                holder.setText(R.id.tv_num,"等"+recruit.getJobs_num()+"个岗位");
            }
        };
        contentView.setPadding(0, 0, 0, 0);
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);

        contentView.setEmptyView(findViewById(R.id.empty));

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recruit recruit = (Recruit)parent.getItemAtPosition(position);
                // Only personal-user accounts open the detail screen, passing the company id and
                // type; any other account type gets a login toast.
                if (Integer.parseInt(mLUser.getUtype())==ConfigUtil.personalUsers){
                    Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                    intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
                    intent.putExtra("id", recruit.getId());
                    intent.putExtra("it_type", "company");
                    startActivity(intent);
                }else{
                  ConfigUtil.showToast(x.app(),"请登录个人会员");
                 }

            }
        });

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // The search callback empties the list, rebuilds the filter array without any entry of the
        // same name, and appends the new pair. For example, [{key,java},{scale,2}] with
        // search("5","scale") becomes [{key,java},{scale,5}]. It then stores the result back in
        // page_param and requests page one through handler3.
        dropDownMenu =DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String id, String name) {
                mRecruit.clear();
                tqAdapter.notifyDataSetChanged();
                String s = page_param.getText().toString();
                List<TypeName> page_info=new ArrayList<>();
                List<TypeName> ar= JSON.parseArray(s,TypeName.class);
                // The parsed array can be null, for example while page_param is still empty, so
                // the loop is skipped and only the new pair is sent.
                if (ar!=null){
                    for (TypeName typeName:ar){
                        if(!TextUtils.equals(typeName.getName(),name)){
                            page_info.add(typeName);
                        }
                    }

                }
                page_info.add(new TypeName(name,id));
                String st = JSON.toJSONString(page_info);
                LogUtils.LOGI("page_param",st);
                page_param.setText(st);
                NetParams netParams = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index");
                //发送分类type固定格式
                for (TypeName typeName:page_info){
                    netParams.addParameter(typeName.getName(),typeName.getId());
                }
                HttpUtil.TqGetX(handler3, netParams, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            }

            @Override
            public void changeSelectPanel(Madapter madapter, View view) {

            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");

        /*三级联动分类的*/
        scaleAdapter = new SearchAdapter(Recruitment.this);
        // Empty placeholders so that the adapters have a list before handler2 replaces these
        // fields.
        scaleResult = new ArrayList<>();
        scaleAdapter.setItems(scaleResult);

        tradeAdapter = new SearchAdapter(Recruitment.this);
        tradeResult = new ArrayList<>();
        tradeAdapter.setItems(tradeResult);

        companyTypeAdapter = new SearchAdapter(Recruitment.this);
        companyTypeResult = new ArrayList<>();
        companyTypeAdapter.setItems(companyTypeResult);
        // A single item view and a single panel view are shared by the scale, trade and
        // company-type drop-downs.
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);

        Intent k = getIntent();
        if (k.getBooleanExtra("fromStartFragment3",false)) {
            String key = k.getStringExtra("key");
            et_key.setText(key);
            LogUtils.LOGI("Recruitment-key", key);
            NetParams keyParams = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index");
            keyParams.addParameter("key",key);
            // page_param is reset to just the keyword, so later filtering and paging start from
            // the keyword alone.
            page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
            HttpUtil.TqGetX(handler3, keyParams, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        }

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = et_key.getText().toString().trim();
                    NetParams netParams1 = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index");
                    netParams1.addParameter("key",key);
                    // A typed search discards every earlier filter and keeps only the keyword, in
                    // the same way as the start-fragment path.
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
                    HttpUtil.TqGetX(handler3, netParams1, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                    //---隐藏输入法
                    hintKeyBoard();
                }
                // Returning false leaves the editor's default handling of the action in place
                // after the search is sent.
                return false;
            }
        });

        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is shown only while the field is unfocused, so it never overlaps the
                // user's typing.
                if (hasFocus==false){
                    ((TextView)v).setHint("请输入关键字");
                }else{
                    ((TextView)v).setHint("");
                }
            }
        });
    }

    /**
     * xUtils routes clicks on these five views to this method by their ids.
     */
    @Event(value = {R.id.nation, R.id.country,R.id.sex,R.id.culture,R.id.tv_buleback}, type = View.OnClickListener.class)
    private void testInjectOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            /*************************三级联动分类******************************/
            case R.id.nation:
                setSelected();
                //改变按钮颜色
                nation_text.setSelected(true);
                // The list is set again because handler2 may have replaced scaleResult since the
                // adapter was created.
                scaleAdapter.setItems(scaleResult);
                // "scale" is the name that the drop-down hands back to search, where it becomes
                // the query parameter name.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), scaleAdapter, listView, listItem, nation, nation_text, "scale", true);
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);

                companyTypeAdapter.setItems(companyTypeResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), companyTypeAdapter, listView, listItem, sex, sex_text, "nature", true);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                tradeAdapter.setItems(tradeResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), tradeAdapter, listView, listItem, country, country_text, "trade", true);
                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // The district filter uses PupUtil instead of dropDownMenu. It receives the
                // district JSON, the popup height, the endpoint, handler3, the shared list and
                // page_param, so it can re-query with the same filter state.
                PupUtil.initDistrict(culture,qs_district,mContext,ht,h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index",handler3,mRecruit,culture_text,page_param);
                break;
        }


    }

    @Override
    public void onLoad() {
        // Further pages are only requested while the last response did not report isfull.
        if (compnay_isfull!=true){
            nowPage+=1;
            //重新获取当前的列表上的参数
            String s = page_param.getText().toString();
            List<TypeName> ar= JSON.parseArray(s,TypeName.class);

            //网络请求数据list
            NetParams netParams1 = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=company_jobs_index");
            // The page number comes first, then each stored filter is copied in, so the next page
            // keeps the current filters.
            netParams1.addParameter("page",nowPage);
            if (ar!=null){
                for (TypeName tpn:ar){
                    netParams1.addParameter(tpn.getName(),tpn.getId());
                }
            }
            // The result goes to handler, which appends instead of replacing. The two calls that
            // follow run at once, before the response arrives, and handler refreshes the adapter
            // again when the data lands.
            HttpUtil.TqGetX(handler, netParams1, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else {
            // When all data is loaded, the toast and the loader reset are delayed by 2 seconds, so
            // the loading indicator stays visible briefly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2000);

        }
    }

    @Override
    public void PullLoad() {
        // Pull-down sends no request; after 1 second it only redraws the current list and ends the
        // loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //重新加载数据
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
           // Only messages with the success code are handled; any other code is ignored and the
           // list is left unchanged.
           if (msg.what == ConfigUtil.successCode) {
                // A status of 1 means data.company holds this page's companies and data.isfull
                // tells whether more pages remain.
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    String company = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("company").toJSONString();
                    compnay_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Recruit> recruits = JSONObject.parseArray(company,Recruit.class);
                    // The list is appended to because this handler serves page two and later pages
                    // from onLoad, as well as the initial load.
                    mRecruit.addAll(recruits);
                    LogUtils.LOGD("handler-mRecruit",recruits.toString());
                    tqAdapter.notifyDataSetChanged();
                }else{
                    ConfigUtil.showToast(x.app(),"暂无名企");
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    //获取三级联动的数据
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    JSONObject category = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String QS_trade = category.getJSONArray("QS_trade").toJSONString();
                    String QS_company_type = category.getJSONArray("QS_company_type").toJSONString();
                    String QS_scale = category.getJSONArray("QS_scale").toJSONString();
                    qs_district=category.getJSONObject("QS_district");
                    // These assignments replace the list objects instead of filling the ones the
                    // adapters hold, which is why each filter click calls setItems.
                    scaleResult = JSONObject.parseArray(QS_scale,Category.class);
                    tradeResult = JSONObject.parseArray(QS_trade,Category.class);
                    companyTypeResult = JSONObject.parseArray(QS_company_type,Category.class);
                }else{
                    // On a non-1 status the server's msg text is shown as the toast.
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode){
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                // The list is cleared and the page reset to 1 before the status check, so a non-1
                // status leaves the list empty and paging restarts from the first page.
                mRecruit.clear();
                nowPage = 1;
                if (status==1){
                    LogUtils.LOGI("handler3-mRecruit",msg.obj.toString());
                    String company = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("company").toJSONString();
                    compnay_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Recruit> recruits = JSONObject.parseArray(company,Recruit.class);
                    mRecruit.addAll(recruits);
                    LogUtils.LOGD("handler3-mRecruit",recruits.toString());
                    tqAdapter.notifyDataSetChanged();
                } else {
                    ConfigUtil.showToast(x.app(),"暂无名企");
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate, so the collector does not keep a finished activity.
        ActivityCollectorUtil.removeActivity(this);
    }

    //隐藏软键盘
    public void hintKeyBoard(){
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null &&getCurrentFocus().getWindowToken() != null) {
            //拿到view的token 不为空
            //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
