/*
 * Shows a paged list of job postings from the jobs_list endpoint and lets the user narrow it by
 * distance, wage, trade, a grid of further filters, or a keyword. The active filters are kept as a
 * JSON array of name/id pairs in the text of the page_param TextView. The location callback, the
 * dropdown search, the keyword search, PupUtil and onLoad all read or overwrite that text. Three
 * Handlers receive HTTP results: handler appends pages to mPosition, handler3 replaces it after a
 * filter change and resets paging, and handler2 fills the filter option lists. tqAdapter renders
 * mPosition, so changes to that list are followed by notifyDataSetChanged.
 */
package com.selnodor.rc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Position;
import com.selnodor.rc.design.DropDownMenu;
import com.selnodor.rc.design.Madapter;
import com.selnodor.rc.design.SearchAdapter;
import com.selnodor.rc.listener.TypeName;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.GPSUtils;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;
import com.selnodor.rc.utils.ScreenUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import static com.selnodor.rc.utils.LogUtils.LOGI;

@ContentView(R.layout.activity_test)
public class FactorPosActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.page_param)
    private TextView page_param;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    /**
     * Option lists paired with their adapters. The field names do not match the filters they
     * serve: sexAdapter holds wages, nationAdapter holds trades, and countryAdapter holds the
     * fixed distance choices, as wired in testInjectOnClick.
     */
    List<Category> sexResult;
    private SearchAdapter sexAdapter;
    List<Category> nationResult;
    private SearchAdapter nationAdapter;
    List<Category> countryResult;
    private SearchAdapter countryAdapter;
    List<Category> cultureResult;
    private SearchAdapter cultureAdapter;
    private View listView;
    private Context mContext;
    /**
     * Popup height for the "other filters" grid, set in initView to 70% of the screen height.
     */
    private int ht;
    private String type;
    private String num;
    private String h5_url;
    /**
     * Backing list shared with tqAdapter; handlers mutate it in place and then notify the adapter
     * rather than replacing the reference.
     */
    private List<Position> mPosition;
    private TqAdapter<Position> tqAdapter;
    /**
     * Page number last requested by onLoad; handler3 sets it back to 1 whenever a filtered result
     * replaces the list.
     */
    private int nowPage = 1;
    /**
     * Copied from data.isfull of each successful list response; while true, onLoad stops
     * requesting further pages.
     */
    private Boolean jobs_isfull = false;
    private DBHelper dbHelper;
    private LUser mLUser;
    private DropDownMenu dropDownMenu;
    /**
     * Initial labels of the four filter headers, applied in the same order to sex_text,
     * nation_text, country_text and culture_text.
     */
    private String[] headers = {"工作范围","期望薪资", "行业类别", "其他筛选"};
    private View listItem,layout;
    private String lat,lng;
    private String BaseUrl;
    /**
     * Category lists filled by handler2 for the grid popup; they stay null until the category
     * response succeeds.
     */
    private List<Category> mc,xingzhi,experience,education,jobtag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        h5_url = "https://www.jobsite.example/";
        mContext = this;
        // The permission result arrives asynchronously, so initView below runs without waiting for
        // it.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission
                .ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    GPSUtils.getInstance(FactorPosActivity.this.mContext).getLngAndLat(new GPSUtils
                            .OnLocationResultListener() {
                        @Override
                        public void onLocationResult(Location location) {
                            LOGI("location-getLatitude",location.getLatitude()+"");
                            LOGI("location-getLongitude",location.getLongitude()+"");
                            // Coordinates are stored as strings because they are sent as request
                            // parameters and kept in page_param.
                            lat=location.getLatitude()+"";
                            lng=location.getLongitude()+"";
                            //记下当前位置，带"range"的请求都要用它
                            page_param.setText(JSON.toJSONString(Arrays.asList(new TypeName("lat",lat),new TypeName("lng",lng))));
                        }

                        @Override
                        public void OnLocationChange(Location location) {

                        }
                    });
                }else {
                    // When permission is denied, both coordinates become "0" so range requests
                    // still carry a value.
                    lat=lng="0";
                }
            }
        });
        initView();
    }

    /**
     * Clears the highlighted state of all four headers so that only the header just tapped is
     * marked.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    private void initView() {
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        double screenHeight = DisplayUtil.getScreenHeight(mContext);
        // For example, a 2000px-tall screen gives ht = 1400.
        ht = (int) (screenHeight*0.7);
        sex_text.setText(headers[0]);
        nation_text.setText(headers[1]);
        country_text.setText(headers[2]);
        culture_text.setText(headers[3]);
        mPosition = new ArrayList<>();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        num = intent.getStringExtra("num");
        // First page request, filtered by the pair passed in the Intent extras "type" and "num";
        // the result goes to handler, which appends.
        NetParams netParams = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
        netParams.addParameter(type, num);
        // For a range listing, the current lat and lng fields are added as extra parameters.
        if (TextUtils.equals(type,"range")) {
            LOGI("FactorPosActivity-range",lat+">>>>>>>"+lng);
            netParams.addParameter("lat",lat);
            netParams.addParameter("lng",lng);
        }
        HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

        // One request fetches all six category groups that handler2 splits into the wage, trade,
        // nature, education, experience and job-tag lists.
        NetParams netParams2 = new NetParams(h5_url+"Appapi/Category/getCategory?alias=QS_trade,QS_wage,QS_jobs_nature,QS_education,QS_experience,QS_jobtag");
        HttpUtil.HttpsPostX(handler2,netParams2,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        tqAdapter = new TqAdapter<Position>((ArrayList<Position>) mPosition,R.layout.item_position) {
            @Override
            public void bindView(final ViewHolder holder, final Position object) {
                // audit and emergency are parsed as integers, so a non-numeric value throws
                // NumberFormatException; a value of 1 shows the icon, anything else passes
                // resource 0.
                int i = Integer.parseInt(object.getAudit());
                holder.setImageResource(R.id.com_renz,i == 1?R.mipmap.yqiyerz:0);
                holder.setImageResource(R.id.urgent,Integer.parseInt(object.getEmergency())==1?R.mipmap.urgent:0);
                holder.setText(R.id.job_name,object.getJobs_name());
                holder.setText(R.id.job_cont,object.getDistrict_cn()+" | "+object.getExperience_cn()+" | "+object.getEducation_cn());
                holder.setText(R.id.company,object.getCompanyname());
                holder.setText(R.id.pay,object.getWage_cn());
                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only non-enterprise users can open a chat; the company uid and name are
                        // passed to ChatActivity together with the app's tokens.
                        if (Integer.parseInt(mLUser.getUtype()) == ConfigUtil.enterpriseUsers) {
                            ConfigUtil.showToast(x.app(),"请登录个人会员");
                        } else {
                            MyApp fx = (MyApp) getApplicationContext();
                            Intent intent = new Intent(x.app(), ChatActivity.class);
                            intent.putExtra("token",fx.getToken());
                            intent.putExtra("access_token",fx.getAccess_token());
                            intent.putExtra("fromJob",true);
                            intent.putExtra("uid",object.getUid());
                            intent.putExtra("nickname",object.getCompanyname());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        // The list reports load-more and pull events back to onLoad and PullLoad through this
        // activity.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Position object = (Position) parent.getItemAtPosition(position);
                // Job details open only for personal users; other user types get the same login
                // toast as the chat button.
                if (Integer.parseInt(mLUser.getUtype()) == ConfigUtil.personalUsers) {
                    Intent intent = new Intent(getApplication(),JobDetailsActivity.class);
                    intent.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
                    intent.putExtra("id", object.getId());
                    intent.putExtra("it_type","job");
                    startActivity(intent);
                } else {
                    ConfigUtil.showToast(x.app(),"请登录个人会员");
                }
            }
        });
        layout = getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);
        // Dropdown selection callback: merges the chosen value into the filters in page_param and
        // requests a fresh first page through handler3.
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String name, String alias) {
                // The list is emptied at once so old results do not stay visible while the new
                // request is pending.
                mPosition.clear();
                tqAdapter.notifyDataSetChanged();
                String page = page_param.getText().toString();
                List<TypeName> arrlist = new ArrayList<>();
                // Keeps every existing pair except one with the same name as alias, then appends
                // the new one. For example, [{lat},{lng},{wage:3}] with alias "wage" and value 5
                // becomes [{lat},{lng},{wage:5}].
                List<TypeName> typeName = JSON.parseArray(page, TypeName.class);
                if (typeName!=null) {
                    for (TypeName ty : typeName) {
                        if (!TextUtils.equals(ty.getName(), alias)) {
                            arrlist.add(ty);
                        }
                    }
                }
                // The selected value is stored as the id of the pair, which is what becomes the
                // request parameter value.
                arrlist.add(new TypeName(alias,name));
                String js = JSON.toJSONString(arrlist);
                LOGI("page_param", js);
                page_param.setText(js);
                NetParams netParams3 = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
                // Distance filtering also sends the current coordinates; every other filter sends
                // only the stored pairs.
                if ("range".equals(alias)) {
                    netParams3.addParameter("lat",lat);
                    netParams3.addParameter("lng",lng);
                    for (TypeName t : arrlist) {
                        netParams3.addParameter(t.getName(), t.getId());
                    }
                } else {
                    for (TypeName t : arrlist) {
                        netParams3.addParameter(t.getName(), t.getId());
                    }
                }
                // The result goes to handler3, which clears the list and resets nowPage to 1.
                HttpUtil.TqGetX(handler3,netParams3,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            }

            @Override
            public void changeSelectPanel(Madapter adapter, View layout) {
            }
        });
        dropDownMenu.setShowShadow(true);
        // The dropdown shows each Category's "name" and reports its "code" as the selected value.
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter = new SearchAdapter(this);
        sexResult = new ArrayList<>();
        nationAdapter = new SearchAdapter(this);
        nationResult = new ArrayList<>();
        countryAdapter = new SearchAdapter(this);
        countryResult = new ArrayList<>();
        // Fixed distance choices whose codes are kilometres; code "0" is the unlimited option.
        countryResult.add(new Category("0","距离不限"));
        countryResult.add(new Category("1","1公里"));
        countryResult.add(new Category("3","3公里"));
        countryResult.add(new Category("5","5公里"));
        countryResult.add(new Category("10","10公里"));
        countryAdapter.setItems(countryResult);
        listItem = getLayoutInflater().inflate(R.layout.item_listview,null,false);
        // Both inflated views are handed to the dropdown on every open, so the same instances are
        // reused for each filter.
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);
        // A keyword search replaces all other filters: page_param is overwritten with a single key
        // pair, dropping earlier dropdown and location pairs.
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = et_key.getText().toString().trim();
                    // An empty keyword shows a toast and returns true to consume the action
                    // without any request.
                    if ("".equals(key)) {
                        ConfigUtil.showToast(x.app(),"输入内容不能为空！");
                        return true;
                    }
                    NetParams netParams3 = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
                    netParams3.addParameter("key", key);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", key))));
                    HttpUtil.TqGetX(handler3,netParams3,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                    hintKeyBoard();
                }
                // Returning false after a search lets the editor apply its default handling of the
                // action as well.
                return false;
            }
        });

        // The hint is shown only while the field is unfocused and cleared on focus.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView)v).setHint("请输入关键字");
                } else {
                    ((TextView)v).setHint("");
                }
            }
        });

    }

    /**
     * Click handler bound by xUtils for the four filter headers and the back button.
     */
    @Event({R.id.country, R.id.sex, R.id.tv_buleback, R.id.nation,R.id.culture})
    private void testInjectOnClick(View v) {
        switch (v.getId()) {
            case R.id.sex://工作范围
                setSelected();
                sex_text.setSelected(true);
                // The header labelled for work range opens the distance list with alias "range",
                // which makes search add lat and lng.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this),
                        countryAdapter, listView, listItem, sex, sex_text, "range",false);

                break;
            case R.id.nation://期望薪资
                setSelected();
                nation_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this),
                        sexAdapter, listView, listItem, nation, nation_text, "wage",true);
                break;
            case R.id.country://行业类别
                setSelected();
                country_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this),nationAdapter,
                        listView,listItem,country,country_text,"trade",true);
                break;
            case R.id.culture://其他筛选
                setSelected();
                culture_text.setSelected(true);
                // The grid popup opens only after handler2 has filled the category lists; before
                // that the tap only highlights the header.
                if (xingzhi!=null) {
                    PupUtil.pupGrid(culture, ht, mContext, xingzhi, education, experience, jobtag, h5_url, handler3,page_param);
                }
                break;
            case R.id.tv_buleback:
                // PupUtil keeps its selection state outside this activity, so all four values are
                // set back to -1 before leaving.
                PupUtil.setReset1(-1);
                PupUtil.setReset2(-1);
                PupUtil.setReset3(-1);
                PupUtil.setReset4(-1);
                finish();
                break;
        }
    }

    /**
     * Load-more: requests the next page with the Intent filter, the page number and every pair in
     * page_param; handler appends the result.
     */
    @Override
    public void onLoad() {
        if (!jobs_isfull){
            this.nowPage++;
            String pa = page_param.getText().toString();
            List<TypeName> typeName = JSON.parseArray(pa, TypeName.class);
            NetParams netParams = new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
            netParams.addParameter(type, num);
            // For example, after the first page nowPage becomes 2 and the request carries page=2.
            netParams.addParameter("page", nowPage);
            if (typeName != null) {
                for (TypeName t : typeName) {
                    netParams.addParameter(t.getName(), t.getId());
                }
            }
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            // The adapter refresh and loadComplete run right after sending, without waiting for
            // the response in handler.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            // When isfull was reported, the end-of-data toast and loadComplete are delayed by two
            // seconds.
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

    /**
     * Pull-to-refresh does not fetch anything; it only refreshes the adapter and ends the loading
     * state after one second.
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

    /**
     * Appending handler for the initial and paged requests. Only success-code messages are
     * processed; others are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==ConfigUtil.successCode) {
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                int status = jsonObject.getIntValue("status");
                LOGI("FactorPosActivity", msg.obj.toString());
                if (status == 1) {
                    JSONObject obj = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray jobs = obj.getJSONArray("jobs");
                    String job = jobs.toJSONString();
                    // The isfull flag is refreshed on each successful page so onLoad knows whether
                    // to request more.
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Position> positions = JSONObject.parseArray(job,Position.class);
                    mPosition.addAll(positions);
                    tqAdapter.notifyDataSetChanged();
                } else {
                    // A non-success status shows the server's msg text and leaves the current list
                    // unchanged.
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Fills the filter option sources from the category response; each group is read from the data
     * object by its alias key.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==ConfigUtil.successCode) {
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                int status = jsonObject.getIntValue("status");
                if (status == 1) {
                    JSONObject obj = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray qs_wage = obj.getJSONArray("QS_wage");
                    String wage = qs_wage.toJSONString();
                    JSONArray qs_trade = obj.getJSONArray("QS_trade");
                    String trade = qs_trade.toJSONString();
                    JSONArray qs_nature = obj.getJSONArray("QS_jobs_nature");
                    String nature = qs_nature.toJSONString();
                    JSONArray qs_education = obj.getJSONArray("QS_education");
                    String education = qs_education.toJSONString();
                    JSONArray qs_experience = obj.getJSONArray("QS_experience");
                    String experience = qs_experience.toJSONString();
                    JSONArray qs_jobtag = obj.getJSONArray("QS_jobtag");
                    String jobtag = qs_jobtag.toJSONString();
                    List<Category> wag = JSONObject.parseArray(wage, Category.class);
                    // Wages and trades are appended to the dropdown lists, so a repeated category
                    // response would duplicate entries.
                    sexResult.addAll(wag);
                    sexAdapter.setItems(sexResult);
                    List<Category> tra = JSONObject.parseArray(trade, Category.class);
                    nationResult.addAll(tra);
                    nationAdapter.setItems(nationResult);
                    // The four grid lists are replaced outright; xingzhi being non-null is what
                    // enables the grid popup.
                    FactorPosActivity.this.education = JSONObject.parseArray(education, Category.class);
                    FactorPosActivity.this.jobtag = JSONObject.parseArray(jobtag, Category.class);;
                    xingzhi = JSONObject.parseArray(nature, Category.class);;
                    FactorPosActivity.this.experience = JSONObject.parseArray(experience, Category.class);;
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    /**
     * Replacing handler for filter and keyword searches: the list is cleared and paging restarts
     * at 1 before the response status is checked.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==ConfigUtil.successCode) {
                LOGI("handler3",msg.obj.toString());
                // Because clearing happens first, a failed search leaves the list empty and shows
                // the server message.
                mPosition.clear();
                nowPage = 1;
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                int status = jsonObject.getIntValue("status");
                if (status == 1) {
                    JSONObject obj = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray jobs = obj.getJSONArray("jobs");
                    String job = jobs.toJSONString();
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Position> positions = JSONObject.parseArray(job,Position.class);
                    mPosition.addAll(positions);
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
     * Removes the location listener registered in onCreate and unregisters this activity from the
     * collector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GPSUtils.getInstance(mContext).removeListener();
        ActivityCollectorUtil.removeActivity(this);
    }
    /**
     * Hides the soft keyboard after a keyword search, if a focused view with a window token
     * exists.
     */
    public void hintKeyBoard() {
                //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus()!=null)  {
                    //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken()!=null) {
                        //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
