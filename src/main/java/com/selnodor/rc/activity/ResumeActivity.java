/*
 * Shows a paged list of resumes from the server and lets the user narrow it with a keyword,
 * drop-down filters and popup filter panels. The active filters are stored in the page_param text
 * view as a JSON array of name/id pairs. The drop-down search, the keyword search, paging and the
 * PupUtil popups (which receive page_param) all read or rewrite that array. Replies come back
 * through three handlers: handler appends a page to mResume, handler3 clears the list and restarts
 * at page 1, and handler2 stores the category lists the filters draw from. The filter menus depend
 * on handler2 having succeeded first, because until then their lists are empty and qs_district is
 * null.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Resume;
import com.selnodor.rc.beans.ResumeScreen;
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
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test)
public class ResumeActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {

    //筛选
    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;

    /**
     * Region data taken from the QS_district key of the category reply. It is null until handler2
     * succeeds and is handed to PupUtil.initDistrict when the region tab is clicked.
     */
    private JSONObject qs_district;
    /**
     * User record read from DBHelper in initView and passed on to the more-filters popup.
     */
    private LUser mLUser;
    //调用的pup
    private LinearLayout layout;
    /**
     * Row and list layouts are inflated once in initView and reused by every showSelectList call
     * for the two drop-down tabs.
     */
    private View listItem;
    private View listView;
    //更多筛选的字段集合
    private List<ResumeScreen> mrs;
    //条件筛选获取的集合
    private Map map;
    //网址
    private String BaseUrl;
    //数据库的储存辅助类
    private DBHelper dbHelper;
    //网址
    private String h5Url;
    private Context mContext;
    /**
     * Popup height, 60% of the screen height: a screen 1920 pixels high gives 1152.
     */
    private int ht;
    private int screenh;

    /**
     * Holds the QS_experience categories. handler2 replaces this list object, which is why the
     * nation tab sets it on sexAdapter again before each show.
     */
    List<Category> sexResult;
    private SearchAdapter sexAdapter; // 下拉菜单一

    List<Category> education;
    List<Category> countryResult;
    List<Category> jobtag;
    List<Category> xingzhi;
    /**
     * Holds the QS_education categories. Unlike sexResult it is filled in place, so nationAdapter,
     * given it once in handler2, keeps seeing the same list.
     */
    List<Category> nationResult;
    private SearchAdapter nationAdapter; // 下拉菜单一

    //下拉框
    private DropDownMenu dropDownMenu;
    //列表view
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;

    @ViewInject(R.id.sex_text)
    private TextView sex_text;

    @ViewInject(R.id.nation_text)
    private TextView nation_text;

    @ViewInject(R.id.country_text)
    private TextView country_text;

    @ViewInject(R.id.culture_text)
    private TextView culture_text;

    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.et_key)
    private EditText et_key;

    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;

    //数据适配器
    private TqAdapter<Resume> tqAdapter;
    private List<Resume> mResume;
    /**
     * Taken from each reply's isfull flag; while it is true, onLoad stops asking for further
     * pages.
     */
    private Boolean isfull = false;
    /**
     * Number of the last page asked for. handler3 resets it to 1 and onLoad increments it before
     * each request.
     */
    private int nowPage = 1;

    //记录筛选条件
    @ViewInject(R.id.page_param)
    private TextView page_param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView uses the injected views at once.
        x.view().inject(this);
        // Added here and removed again in onDestroy, so the collector only holds activities that
        // are still alive.
        ActivityCollectorUtil.addActivity(this);
        //new 一个h5地址
        h5Url = "https://www.selnodor.cn/";
        mContext = this;
        initView();
    }

    /**
     * 清空颜色
     */
    private void setSelected() {
        sex_text.setSelected(false); // 期望地区设置不选中
        nation_text.setSelected(false); // 设置工作经验不选中
        country_text.setSelected(false); // 设置学历要求不选中
        culture_text.setSelected(false); // 设置更多筛选不选中
    }

    /**
     * init UI views
     */
    private void initView() {

        sex_text.setText("期望地区");
        nation_text.setText("工作经验");
        country_text.setText("学历要求");
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        double screenHeight = DisplayUtil.getScreenHeight(mContext); //将屏幕的高度转换成double类型的数据
        ht = (int) (screenHeight * 0.6);                             //获取屏幕的高度的百分之六十
        NetParams nps = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
        // When opened with fromStartFragment2, the keyword search further down loads the list
        // through handler3 instead. The unfiltered first page is skipped so two replies do not
        // both fill the same list.
        if (!getIntent().getBooleanExtra("fromStartFragment2", false)) {
            HttpUtil.TqGetX(handler, nps, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }

        // Asks for every category list in one request; handler2 splits the reply by these alias
        // names.
        NetParams redConfig = new NetParams(h5Url + "Appapi/Category/getCategory?alias=QS_experience,QS_education," +
                "QS_age,QS_major,QS_wage,QS_jobs_nature,QS_jobtag,QS_resumetag,QS_settr," +
                "QS_district");
        HttpUtil.HttpsPostX(handler2, redConfig, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        mResume = new ArrayList<>();  // 数据集合

        // The adapter is built over mResume itself, so the handlers change that list in place and
        // then only call notifyDataSetChanged. Assigning a new list to mResume would cut it off
        // from the adapter.
        tqAdapter = new TqAdapter<Resume>((ArrayList<Resume>) mResume, R.layout.resume_item_three) {
            @Override
            public void bindView(ViewHolder holder, Resume obj) {
                //设置数据
                holder.setText(R.id.tv_username, obj.getFullname_());
                holder.setText(R.id.tv_middle, obj.getDistrict_cn()
                        + " | " + obj.getExperience_cn() + " | " + obj.getEducation_cn());
                holder.setText(R.id.tv_job, "意向职位：" + obj.getIntention_jobs());
                holder.setText(R.id.tv_pay, obj.getWage_cn());
                // A sex value of "1" picks the man icon and any other integer picks the woman
                // icon. The same parsing applies to stick, where "1" shows the top icon and
                // anything else passes resource id 0.
                holder.setImageResource(R.id.iv_sign,
                        Integer.parseInt(obj.getSex()) == 1 ? R.mipmap.man : R.mipmap.woman);
                //利用holder封装
                holder.setRoundImageUrl(R.id.iv_icon, obj.getPhotosrc());
                holder.setText(R.id.tv_timetodate, obj.getRefreshtime_cn());
                //设置显示标签
                holder.setImageResource(R.id.iv_tagicon, Integer.parseInt(obj.getStick()) == 1 ?
                        R.mipmap.top : 0);
                //是否包含文本设置颜色
                if (!TextUtils.isEmpty(obj.getStrong_tag())) {
                    // A non-empty strong tag draws the name in opaque orange-yellow, and every
                    // other row gets dark grey. Both branches set a colour explicitly.
                    holder.setTextColor(R.id.tv_username, 0xffffaf24);
                } else {
                    holder.setTextColor(R.id.tv_username, 0xff333333);
                }
            }
        };

        contentView.setPadding(0, 0, 0, 0);

        // Registers this activity for the list's onLoad and PullLoad callbacks.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        // The platform shows this view whenever the adapter is empty, for example after handler3
        // has cleared mResume for a search that returned no data.
        contentView.setEmptyView(findViewById(R.id.empty));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击跳转详情页
                Resume resume = (Resume) parent.getItemAtPosition(position);
                // The detail screen gets a relative path and the id as separate extras, and
                // it_type marks the item as a resume.
                Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                intent.putExtra("second_url", "index.php?m=appapi&c=resume&a=show&id=");
                intent.putExtra("id", resume.getId());
                intent.putExtra("it_type", "resume");
                startActivity(intent);
            }
        });

        //选择列表
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // One shared menu instance. Its search callback receives an id and a filter name and
        // merges them into page_param before reloading through handler3.
        dropDownMenu = DropDownMenu.getInstance(this.getApplication(), new DropDownMenu.OnListCkickListence() {

            @Override
            public void changeSelectPanel(Madapter adapter, View view) {
            }

            @Override
            public void search(String id, String name) {
                //筛选,获取当前的筛选条件，若有则根据关键字用新的条件替换旧的条件，若没有则直接添加
                //先清空适配器的所有内容
                mResume.clear();
                // The list is emptied and redrawn before the request so old rows disappear at
                // once; handler3 clears it again when the reply arrives.
                tqAdapter.notifyDataSetChanged();

                String curPage = page_param.getText().toString();
                List<TypeName> result = new ArrayList<TypeName>();
                // The null check covers page_param holding nothing that parses as an array, so the
                // first filter starts from an empty result.
                List<TypeName> typeNames =JSON.parseArray(curPage,TypeName.class);
                if(typeNames!=null){
                    //去除重复的分类参数
                    for(TypeName typeName:typeNames){
                        // Dropping any pair with the same name before adding the new one keeps one
                        // value per filter. With key=java and experience=3 stored, choosing
                        // experience 5 leaves key=java and experience=5.
                        if(!TextUtils.equals(typeName.getName(),name)){
                            result.add(typeName);
                        }
                    }
                }
                result.add(new TypeName(name, id));
                String resultStr = JSON.toJSONString(result);
                LogUtils.LOGI("page_param", resultStr);
                //刷新记录的地址参数
                page_param.setText(resultStr);
                // Every stored pair becomes a query parameter. No page is sent, and handler3 sets
                // nowPage back to 1 on the reply.
                NetParams nps = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
                for (TypeName typeName:result){
                    nps.addParameter(typeName.getName(), typeName.getId());
                }
                HttpUtil.TqGetX(handler3, nps, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }

        });
        // The two calls after this give the field names the menu uses for display text and for the
        // selected value.
        dropDownMenu.setShowShadow(true); // 有阴影
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter = new SearchAdapter(this);
        sexResult = new ArrayList<Category>();
        sexAdapter.setItems(sexResult);
        // nationAdapter only gets its items once handler2 fills nationResult.
        nationAdapter = new SearchAdapter(this);
        nationResult = new ArrayList<Category>();
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        //添加到里面的判断字段
        mrs = new ArrayList<>();
        mrs.add(new ResumeScreen("0", "性别", "sex", "不限", "sex"));
        mrs.add(new ResumeScreen("0", "年龄", "age", "不限", "QS_age"));
        mrs.add(new ResumeScreen("0", "专业", "major", "不限", "QS_major"));
        mrs.add(new ResumeScreen("0", "期望薪资", "wage", "不限", "QS_wage"));
        mrs.add(new ResumeScreen("0", "简历标签", "tag", "不限", "QS_resumetag"));
        mrs.add(new ResumeScreen("0", "更新时间", "settr", "不限", "QS_settr"));
        //点击startFragment2进来，要用这个intent携带条件
        Intent intentSf2 = this.getIntent();
        // Arriving with a keyword, the field shows it, page_param is reset to that single key
        // pair, and the list loads through handler3. Later paging therefore keeps the keyword.
        if (intentSf2.getBooleanExtra("fromStartFragment2", false)) {
            String key = intentSf2.getStringExtra("key");
            et_key.setText(key);
            LogUtils.LOGI("key", key);
            NetParams nps2 = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
            nps2.addParameter("key", key);
            page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", key))));
            HttpUtil.TqGetX(handler3, nps2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. It replaces all stored filters
                // with the trimmed keyword alone, so earlier drop-down choices are dropped from
                // page_param.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = et_key.getText().toString().trim();
                    NetParams nps2 = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
                    nps2.addParameter("key",s);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", s))));
                    HttpUtil.TqGetX(handler3, nps2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    hintKeyBoard();
                }
                // Returning false lets the editor's default handling of the action go on.
                return false;
            }
        });
        //edittext获取焦点
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is shown only while the field is unfocused.
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入关键字");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    /*****
     * 简历搜索，清空后重新加载
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any success code clears mResume and restarts paging at 1 before the status is
            // checked. A status other than 1 therefore leaves an empty list and shows the empty
            // view.
            if (msg.what == ConfigUtil.successCode) {
                //加载数据
                mResume.clear();
                nowPage = 1;
                //判断获取的status
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString()).getJSONObject
                            ("data");
                    String resume_ = jsonObject.getJSONArray("resume").toJSONString();
                    // The isfull flag of this reply decides whether onLoad may ask for page 2.
                    isfull = jsonObject.getBooleanValue("isfull");
                    List<Resume> rm = JSONObject.parseArray(resume_, Resume.class);
                    mResume.addAll(rm);
                    tqAdapter.notifyDataSetChanged();
                } else {
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });


    /**
     * 点击事件
     *
     * @param view
     */
    @Event({R.id.sex, R.id.nation, R.id.country, R.id.culture, R.id.tv_buleback})
    private void testInjectOnClick(View view) {

        // Each tab first clears the selected state of all four labels and then marks its own, so
        // only one label appears selected.
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true); // 设置期望地区选中
                // The region popup gets the list URL, handler3, mResume and page_param, so a
                // chosen region is merged and reloaded the same way as a drop-down filter.
                PupUtil.initDistrict(sex, qs_district, mContext, ht, h5Url + "index.php?m=appapi&c=resume&a=resume_list",
                        handler3, mResume, sex_text, page_param);
                break;
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true); // 设置工作经验选中
                // sexAdapter is pointed at sexResult here because handler2 swaps in a new list
                // object that the adapter would not see otherwise.
                sexAdapter.setItems(sexResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext), sexAdapter,
                        listView, listItem, nation, nation_text, "experience", true);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true); // 设置学历要求选中
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext), nationAdapter,
                        listView, listItem, country, country_text, "education", true);
                break;

            case R.id.culture:
                setSelected();
                culture_text.setSelected(true); // 设置更多筛选选中
                // The more-filters grid gets the category map from handler2, which is null until
                // that reply succeeds, along with the rows in mrs and page_param.
                PupUtil.pupGridResume(ll_shaixuan, mContext, mrs, map, mLUser, h5Url, handler3, ht,page_param);
                break;

        }
    }

    /**
     * 下载的传递handler
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Rows are appended, not replaced. This handler serves the first unfiltered page and
            // every page onLoad asks for, so the rows build up across pages.
            if (msg.what == ConfigUtil.successCode) {
                //判断获取的status
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("download-path", msg.obj.toString());
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume = jsonObject.getJSONArray("resume").toJSONString();
                    isfull = jsonObject.getBooleanValue("isfull");
                    List<Resume> rm = JSONObject.parseArray(resume, Resume.class);
                    mResume.addAll(rm);
                    tqAdapter.notifyDataSetChanged();
                } else {
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /****
     * 获取筛选分类
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // On status 1 the category data is split by alias. On any other status, the
                // server's msg text is shown as a toast.
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String qsExperience = jsonObject.getJSONArray("QS_experience").toJSONString();
                    String qsEducation = jsonObject.getJSONArray("QS_education").toJSONString();
                    String qsAge = jsonObject.getJSONArray("QS_age").toJSONString();
                    try{
                        String qsMajor = jsonObject.getJSONArray("QS_major").toJSONString();
                    }catch (Exception e){
                        Log.e("liurui","error:"+e);
                    }
                    String qsWage = jsonObject.getJSONArray("QS_wage").toJSONString();
                    String jobsNature = jsonObject.getJSONArray("QS_jobs_nature").toJSONString();
                    String jobtag = jsonObject.getJSONArray("QS_jobtag").toJSONString();
                    //获取到筛选条件
                    map = JSONObject.toJavaObject(jsonObject, Map.class);
                    qs_district = jsonObject.getJSONObject("QS_district");
                    // sexResult becomes a new list object here; the nation tab's click handler is
                    // where sexAdapter picks it up.
                    sexResult = JSONObject.parseArray(qsExperience, Category.class); // 初始化设置经验集合
                    List<Category> mm = JSONObject.parseArray(qsEducation, Category.class);
                    // Education items are added to the existing list rather than replacing it, so
                    // nationAdapter keeps the list it was already given.
                    nationResult.addAll(mm);
                    nationAdapter.setItems(nationResult);
                    countryResult = JSONObject.parseArray(qsWage, Category.class); // 初始化设置薪资集合
                    education = JSONObject.parseArray(qsEducation, Category.class); // 初始化设置学历集合
                    ResumeActivity.this.jobtag = JSONObject.parseArray(jobtag, Category.class);
                    xingzhi = JSONObject.parseArray(jobsNature, Category.class); // 初始化设置性质集合
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    /**
     * Hides the keyboard only when an input method is active and a focused view with a window
     * token exists. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onLoad() {
        // Paging rebuilds the request from page_param plus the next page number, so every active
        // filter carries over. For example, the first call after a fresh search for java sends
        // page=2 with key=java.
        if (!isfull) {
            nowPage++;
            String curPage = page_param.getText().toString();
            List<TypeName> result =JSON.parseArray(curPage,TypeName.class);
            NetParams nps2 = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
            nps2.addParameter("page", nowPage);
            if(result!=null){
                for (TypeName typeName:result){
                    nps2.addParameter(typeName.getName(), typeName.getId());
                }
            }
            // The reply goes to the appending handler. The notify and loadComplete calls below run
            // right away, and the new rows appear only when that reply arrives.
            HttpUtil.TqGetX(handler, nps2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            // With isfull set, the loading footer stays for two seconds, then the no-more-data
            // toast shows and loadComplete ends the load.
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
        // Pull-down only redraws the current rows and ends the loading state after one second; it
        // sends no request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

}
