/*
 * Lists job postings from the server and narrows them with filter popups and a keyword box.
 * Requests go out through HttpUtil and come back to three handlers. One appends a further page,
 * one loads the filter categories, and one replaces the list after a new search. The active
 * filters are kept as a JSON array of name/id pairs in the page_param text view. The search
 * callbacks rewrite that array, and onLoad replays it with a page number, so later pages keep the
 * same filters.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Job;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.design.DropDownMenu;
import com.selnodor.rc.design.FlowLayout;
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

/**
 * Gets its layout from the xUtils ContentView annotation, which takes effect through the inject
 * call in onCreate. It acts as its own list's load listener, registered with setInteface in
 * initView, so the list calls onLoad and PullLoad here.
 */
@ContentView(R.layout.activity_new_job)
public class PositionActivity extends MyBaseActivity implements MyListViewUtils.LoadListener
{
    /**
     * Jobs shown by tqAdapter. The adapter is built on this same list object, so the handlers
     * change it in place and then notify the adapter instead of replacing it.
     */
    private List<Job> mPosition;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    /**
     * Holds the active filters as a JSON array of name/id pairs. The dropdown search, keyword
     * search, onLoad and the PupUtil popups all read or write this shared state.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    /**
     * Set from the isfull flag of each jobs response. While it is true, onLoad sends no request
     * and only shows a no-more-data toast.
     */
    private Boolean jobs_isfull = false;
    private LUser mLUser;
    private TqAdapter<Job> tqAdapter;
    private DBHelper dbHelper;
    /**
     * Page last requested. onLoad increments it before each request, and handler3 sets it back to
     * 1 after a fresh search, so paging resumes at page 2.
     */
    private int nowPage = 1;
    private View listItem;
    private DropDownMenu dropDownMenu;
    private LinearLayout layout;
    /**
     * Despite its name, filled with the wage categories and shown by the nation button.
     */
    private SearchAdapter sexAdapter;
    List<Category> sexResult;
    /**
     * Filled with the trade categories and shown by the country button.
     */
    private SearchAdapter nationAdapter;
    List<Category> nationResult;
    private SearchAdapter countryAdapter;
    List<Category> countryResult;

    List<Category> cultureResult;
    private SearchAdapter cultureAdapter;
    private View listView;
    /**
     * Popup height in pixels, set in onCreate to 60% of the screen height.
     */
    private int ht;
    private String h5_url;
    /**
     * District tree from the category response, passed to the sex button's popup. It stays null
     * until that response has been handled.
     */
    private JSONObject qs_district;
    List<Category> education;
    List<Category> jobtag;
    /**
     * Job nature categories. The culture button opens its grid only once this is non-null.
     */
    List<Category> xingzhi;
    List<Category> experience;
    private Context mContext;
    private String BaseUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext=this;
        // For a 1920-pixel-high screen, 1920 × 0.6 gives 1152; the int cast drops any fraction.
        ht=(int)(DisplayUtil.getScreenHeight(mContext)*0.6);
        h5_url = "https://www.jobsite.example/";
        initView();

    }


    /**
     * Appends one page of jobs. Status 1 adds the parsed jobs and stores isfull; any other status
     * shows the server's msg as a toast. Used by the unfiltered first load and by onLoad.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int statuss = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (statuss == 1) {
                    LogUtils.LOGI("download-path", msg.obj.toString());
                    String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Job> jobs1 = JSONObject.parseArray(jobs, Job.class);
                    //加载数据
                    mPosition.addAll(jobs1);
                    tqAdapter.notifyDataSetChanged();
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }

    });

    /**
     * Splits the category response by alias. The wage and trade lists go to the two dropdown
     * adapters. The nature, education, experience and tag lists and the district object are kept
     * for the culture and sex popups.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int statuss = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (statuss == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String QN_wage = data.getJSONArray("QS_wage").toJSONString();
                    String QN_trade = data.getJSONArray("QS_trade").toJSONString();
                    String QS_nature = data.getJSONArray("QS_jobs_nature").toJSONString();
                    String QS_education = data.getJSONArray("QS_education").toJSONString();
                    String QS_experience = data.getJSONArray("QS_experience").toJSONString();
                    String QS_jobtag = data.getJSONArray("QS_jobtag").toJSONString();
                    qs_district = data.getJSONObject("QS_district");

                    //加载数据
                    List<Category> categories = JSONObject.parseArray(QN_wage, Category.class);
                    LogUtils.LOGI("categories",categories.toString());
                    sexResult.addAll(categories);
                    sexAdapter.setItems(sexResult);
                    List<Category> categories1 = JSONObject.parseArray(QN_trade, Category.class);
                    nationResult.addAll(categories1);
                  nationAdapter.setItems(nationResult);
                    countryResult= JSONObject.parseArray(QS_nature,Category.class);
                    education= JSONObject.parseArray(QS_education,Category.class);
                    jobtag=JSONObject.parseArray(QS_jobtag,Category.class);
                    xingzhi= JSONObject.parseArray(QS_nature, Category.class);
                    experience= JSONObject.parseArray(QS_experience, Category.class);

                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

    });
    /**
     * Replaces the list with the first page of a new search. It clears the jobs and resets nowPage
     * before checking status, so a failed search leaves the list empty.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("handler3",msg.obj.toString());
                mPosition.clear();
                nowPage = 1;
                int statuss = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (statuss == 1) {
                    String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Job> jobs1 = JSONObject.parseArray(jobs, Job.class);
                    //加载数据
                    mPosition.addAll(jobs1);
                    tqAdapter.notifyDataSetChanged();
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }

    });

    /**
     * Clears the selected state of all four filter labels, so only the label marked right after
     * this call stays highlighted.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    /**
     * mPosition must exist before tqAdapter is built on it, because the adapter wraps that same
     * list object.
     */
    private void initView() {
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        mPosition = new ArrayList<>();
        NetParams netParams = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
        // A launch from the start screen skips the unfiltered first page. The keyword search
        // further down loads the list instead.
        if (!getIntent().getBooleanExtra("fromStartFragment", false)) {
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
        // Requests every filter category group in one call; handler2 separates them by alias.
        NetParams netParams2 = new NetParams(h5_url + "Appapi/Category/getCategory?alias=QS_trade,QS_wage,QS_jobs_nature,QS_education,QS_experience,QS_jobtag,QS_district");
        HttpUtil.HttpsPostX(handler2, netParams2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        // Binds one job per row: title, a district | education | experience line, company, wage,
        // refresh time, three badges and the tag flow.
        tqAdapter = new TqAdapter<Job>((ArrayList<Job>) mPosition, R.layout.item_nochat_job_two) {
            @Override
            public void bindView(TqAdapter.ViewHolder holder, Job obj) {
                holder.setText(R.id.tv_nochat_title,obj.getJobs_name());
                holder.setText(R.id.tv_nochat_comname,obj.getDistrict_cn()+" | "+obj.getEducation_cn()+" | "+obj.getExperience_cn());
                holder.setText(R.id.tv_company_name,obj.getCompanyname());
                holder.setText(R.id.tv_nochat_wage,obj.getWage_cn());
                holder.setText(R.id.tv_nochat_time,obj.getRefreshtime_cn());
                // Each badge is shown or hidden on every bind, so a reused row never keeps the
                // badge of an earlier job.
                if (obj.getCom_report() == 1){
                    holder.setVisibility(R.id.iv_company_local,View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_local,View.GONE);
                }

                // company_audit and setmeal_id arrive as strings. Integer.parseInt throws
                // NumberFormatException if either is null or not a number. A setmeal_id of 2 or
                // more shows the order badge; 0 or 1 hides it.
                if (Integer.parseInt(obj.getCompany_audit()) == 1) {
                    holder.setVisibility(R.id.iv_company_auth,View.VISIBLE);
                } else {
                   holder.setVisibility(R.id.iv_company_auth,View.GONE);
                }
                if (Integer.parseInt(obj.getSetmeal_id())> 1){
                  holder.setVisibility(R.id.iv_company_order ,View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_order ,View.GONE);
                }

                FlowLayout flow_layout = holder.getView(R.id.flow_layout);
                if (obj.getTag_cn()!=null&&obj.getTag_cn().size()>0){
                    flow_layout.setVisibility(View.VISIBLE);
                    // Removes the tag views of the previous bind before adding new ones; otherwise
                    // a reused row would collect tags from several jobs.
                    flow_layout.removeAllViews();
                    for (int i = 0; i < obj.getTag_cn().size(); i++) {
                        TextView textView = new TextView(mContext);
                        textView.setText(obj.getTag_cn().get(i));
                        textView.setTextColor(0xff1787FB);
                        textView.setPadding(20, 6, 20, 6);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(14);
                        textView.setBackgroundColor(0xffECF5FF);

                        flow_layout.addView(textView);
                    }
                }else {
                    flow_layout.setVisibility(View.GONE);
                }
            }
        };
        // Registers this activity as the list's load listener, so onLoad and PullLoad get called.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));
        /**
         * 和里listview按钮的点击事件，进行跳转到详细页面
         */
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Job job = (Job) parent.getItemAtPosition(position);
                Intent intent=new Intent(getApplication(), JobDetailsActivity.class);
                intent.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id",job.getId());
                intent.putExtra("it_type","job");
                startActivity(intent);
            }
        });
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // Callback for the wage and trade dropdowns. search merges the chosen value into the
        // filter set and reloads the list through handler3.
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String id, String name) {
                // Empties the list at once, so old results do not stay on screen while the new
                // search runs.
                mPosition.clear();
                tqAdapter.notifyDataSetChanged();
                String page_params = page_param.getText().toString();
                List<TypeName> typeNames1 = new ArrayList<>();
                // A null result means no filters have been set yet, and the merge then starts from
                // an empty list.
                List<TypeName> typeNames = JSON.parseArray(page_params, TypeName.class);
                if (typeNames != null) {
                    for (TypeName typeName : typeNames) {
                        // Drops any earlier entry with the same name, so each filter name appears
                        // once and the new choice moves to the end. Example: with filters [a=3,
                        // b=5], search("7", "a") leaves [b=5, a=7].
                        if (!TextUtils.equals(typeName.getName(), name)) {
                            typeNames1.add(typeName);
                        }
                    }
                }
                typeNames1.add(new TypeName(name, id));
                String json = JSON.toJSONString(typeNames1);
                LogUtils.LOGI("page_param", json);
                page_param.setText(json);
                // Each filter pair becomes a query parameter. No page parameter is sent, and
                // handler3 treats the reply as page 1.
                NetParams netParams = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
                for (TypeName typeName : typeNames1) {
                    netParams.addParameter(typeName.getName(), typeName.getId());
                }
                HttpUtil.TqGetX(handler3, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }

            @Override
            public void changeSelectPanel(Madapter panel, View jobs_layout) {

            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter = new SearchAdapter(this);
        sexResult = new ArrayList<>();
        nationAdapter= new SearchAdapter(this);
        nationResult = new ArrayList<>();
        countryAdapter= new SearchAdapter(this);
        countryResult = new ArrayList<>();

        countryAdapter.setItems(countryResult);

        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        Intent intent = getIntent();
        // For a launch from the start screen, the passed keyword fills the box, becomes the only
        // filter and is searched through handler3.
        boolean fromStartFragment = intent.getBooleanExtra("fromStartFragment", false);
        if (fromStartFragment) {
            String key = intent.getStringExtra("key");
            et_key.setText(key);
            LogUtils.LOGI("key", key);
            NetParams netParams1 = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
            netParams1.addParameter("key", key);
            // Uses the same pair format as the dropdown search, so onLoad sends the keyword with
            // later pages.
            page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", key))));
            HttpUtil.TqGetX(handler3, netParams1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }

        // On the keyboard's search key, all filters are replaced by the trimmed keyword alone,
        // which drops any dropdown choices; then the keyboard is hidden. An empty box sends an
        // empty key. Returning false keeps the editor's default handling.
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索键 search
                    String key = et_key.getText().toString().trim();
                    NetParams netParams1 = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
                    netParams1.addParameter("key", key);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", key))));
                    HttpUtil.TqGetX(handler3, netParams1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    hintKeyBoard();
                }
                return false;
            }

        });

        //输入框焦点判断
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the hint only while the box is unfocused and clears it while typing.
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入关键字");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });

    }


    /**
     * xUtils routes clicks on these five views here. Each filter button first clears all label
     * highlights and then marks its own.
     */
    @Event({R.id.tv_buleback, R.id.culture, R.id.nation, R.id.sex, R.id.country})
    private void testInjectOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                // Resets PupUtil's four stored reset values to -1 before closing the screen.
                PupUtil.setReset1(-1);
                PupUtil.setReset2(-1);
                PupUtil.setReset3(-1);
                PupUtil.setReset4(-1);
                finish();
                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // Before the category response has been handled, a tap only changes the highlight.
                if (xingzhi!= null) {
                    PupUtil.pupGrid(culture,ht,mContext,xingzhi,education,experience,jobtag,h5_url,handler3,page_param);

                }
                break;
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                // Shows the wage categories, held by sexAdapter, under the nation button.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(PositionActivity.this), ScreenUtils.getScreenHeight(PositionActivity.this), sexAdapter, listView, listItem, nation, nation_text, "wage", true);

                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);
                // Opens the district popup. It receives the list, handler3 and page_param so it
                // can run its own filtered search.
                PupUtil.initDistrict(sex,qs_district,PositionActivity.this,ht,h5_url + "index.php?m=appapi&c=jobs&a=jobs_list",handler3,mPosition,sex_text,page_param);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                // Shows the trade categories, held by nationAdapter, under the country button.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(PositionActivity.this), ScreenUtils.getScreenHeight(PositionActivity.this), nationAdapter, listView, listItem, country, country_text, "trade", true);
                break;
        }
    }


    /**
     * Loads the next page with the current filters and appends it through handler. Example: with
     * page_param [key=java] after the first page, nowPage goes from 1 to 2 and the request carries
     * page=2 and key=java.
     */
    @Override
    public void onLoad() {
        if (!jobs_isfull) {
            nowPage++;
            String page_params = page_param.getText().toString();
            List<TypeName> typeNames = JSON.parseArray(page_params, TypeName.class);
            NetParams netParams = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
            netParams.addParameter("page", nowPage);
            if (typeNames != null) {
                for (TypeName typeName : typeNames) {
                    netParams.addParameter(typeName.getName(), typeName.getId());
                }
            }
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            // Refreshes the list and ends the loading state right after sending, not in handler.
            // handler notifies again once the jobs arrive.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            // When no more data exists, waits 2 seconds, then shows the no-more-data toast and
            // ends the loading state.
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

    /**
     * A pull only redraws the list and ends the loading state after 1 second. It sends no request
     * and leaves nowPage unchanged.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity collector, pairing with addActivity in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }

    /**
     * 隐藏软键盘
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以 SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
