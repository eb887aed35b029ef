/*
 * Shows a paged, filterable list of job postings. On view creation it requests the first page of
 * jobs and the filter categories. `handler` appends each further page, `handler2` fills the filter
 * adapters and category lists, and `handler3` replaces the whole list after a keyword search or
 * filter change. The active filters are stored as a JSON array of `TypeName` in the `page_param`
 * TextView: the drop-down menu and keyword search rewrite it, it is passed to the `PupUtil`
 * popups, and `onLoad` replays it with the next page number. The `isfull` flag from the latest
 * jobs response decides whether `onLoad` requests anything.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Job;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.design.DropDownMenu;
import com.selnodor.rc.design.FlowLayout;
import com.selnodor.rc.design.Madapter;
import com.selnodor.rc.design.SearchAdapter;
import com.selnodor.rc.listener.TypeName;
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
public class PositionFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;

    @ViewInject(R.id.country)
    private LinearLayout country;
    private DropDownMenu dropDownMenu;
    private SearchAdapter countryAdapter;
    List<Category> countryResult;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    private SearchAdapter cultureAdapter;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    private SearchAdapter nationAdapter;
    List<Category> nationResult;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    private LUser mLUser;
    private Context mContext;
    private TqAdapter<Job> tqAdapter;
    private DBHelper dbHelper;
    private List<Job> mPosition;
    private String h5_url;
    private View listItem;
    private View listView;
    /**
     * Page number of the last paged request: `onLoad` increments it before each request, and
     * `handler3` resets it to 1 whenever a new result set replaces the list.
     */
    private int nowPage=1;
    /**
     * Copied from the `isfull` flag of the most recent jobs response; while it is true `onLoad`
     * sends no request and only ends the loading state after a delay.
     */
    private Boolean jobs_isfull = false;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    /**
     * Receives the initial page and every page requested by `onLoad`; it appends to `mPosition`
     * instead of clearing it, so page 2 lands after page 1.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.failCode:
                    ConfigUtil.showToast(mContext,"失败了");
                break;
                case ConfigUtil.successCode:
                    // A status of 1 marks success; the raw body is parsed again for each field
                    // read, and `isfull` is taken from the same `data` object as the jobs array.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                        String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                        jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                        List<Job> jobList = JSONObject.parseArray(jobs, Job.class);
                        mPosition.addAll(jobList);
                        tqAdapter.notifyDataSetChanged();
                    }else {
                        // On any other status the server's `msg` text is toasted and the list is
                        // redrawn unchanged.
                        String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(),msg2,Toast.LENGTH_SHORT).show();
                        tqAdapter.notifyDataSetChanged();
                        return false;
                    }
                break;
            }
            return false;
        }
    });
    private LinearLayout layout;
    List<Category> education;
    List<Category> experience;
    List<Category> jobtag;
    List<Category> xingzhi;
    /**
     * Kept as a raw JSON object because it is handed directly to `PupUtil.initDistrict`; it stays
     * null until `handler2` handles a successful category response.
     */
    private JSONObject qs_district;
    private SearchAdapter sexAdapter;
    List<Category> sexResult;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    /**
     * Height given to the district and grid popups, 60 percent of the screen: for example, a 2000
     * px screen gives 1200, and the cast truncates any fraction.
     */
    private int ht;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    /**
     * Holds the current filter set as JSON text. It is read back with `JSON.parseArray` into
     * `TypeName` items, whose `getName()` is the request parameter name and `getId()` its value.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        h5_url = "https://www.jobportal.example/";
        mContext = getActivity();
        int screenHeight = DisplayUtil.getScreenHeight(mContext);
        ht= (int) (0.6*screenHeight);
        initView();
    }

    /**
     * Clears the highlight on all four filter labels, so that after a tap only the label just set
     * is shown as selected.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    // 1、使用handler处理获取到的数据
    // 2、使用adapter连接listview和数据
    // 3、适配器连接并显示到界面
    private void initView() {
        // The first job page and all filter categories are requested up front, one request each;
        // the category request names every alias in one query and `handler2` splits the reply.
        dbHelper=DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        tv_buleback.setVisibility(View.GONE);
        mPosition=new ArrayList<>();
        // The first page is fetched with no page or filter parameters.
        NetParams netParams=new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        NetParams params=new NetParams(h5_url+ "Appapi/Category/getCategory?alias=QS_trade,QS_wage,QS_jobs_nature,QS_education,QS_experience,QS_jobtag,QS_district");
        HttpUtil.HttpsPostX(handler2,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        // The adapter wraps `mPosition` itself, so the handlers change that list and then call
        // `notifyDataSetChanged`; the cast holds because `mPosition` was created as an `ArrayList`
        // just above.
        tqAdapter=new TqAdapter<Job>((ArrayList<Job>) mPosition, R.layout.item_nochat_job_two) {
            @Override
            public void bindView(ViewHolder holder, Job obj) {
                holder.setText(R.id.tv_nochat_title,obj.getJobs_name());

                holder.setText(R.id.tv_nochat_comname,obj.getDistrict_cn()+" | "+obj.getEducation_cn()+" | "+obj.getExperience_cn());
                holder.setText(R.id.tv_company_name,obj.getCompanyname());
                holder.setText(R.id.tv_nochat_wage,obj.getWage_cn());

                holder.setText(R.id.tv_nochat_time,obj.getRefreshtime_cn());
                // A `com_report` of 1 shows the local-company icon; any other value hides it.
                if (obj.getCom_report()==1){
                    holder.setVisibility(R.id.iv_company_local,View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_local,View.GONE);

                }

                // `company_audit` and `setmeal_id` arrive as strings and are parsed here: an audit
                // of 1 shows the auth badge, and a setmeal above 1 shows the order badge (for
                // example "2" shows it, "1" hides it).
                if (Integer.parseInt(obj.getCompany_audit())==1){
                    holder.setVisibility(R.id.iv_company_auth,View.VISIBLE);

                }else {
                    holder.setVisibility(R.id.iv_company_auth,View.GONE);

                }
                if (Integer.parseInt(obj.getSetmeal_id())>1){
                    holder.setVisibility(R.id.iv_company_order,View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_order,View.GONE);
                }
                // Rows are recycled, so the tag layout is emptied before tags are added and hidden
                // when a job has none; otherwise tags from the previously bound job would remain.
                FlowLayout flowLayout = holder.getView(R.id.flow_layout);
                if(obj.getTag_cn() != null && obj.getTag_cn().size()>0){
                    flowLayout.setVisibility(View.VISIBLE);
                    flowLayout.removeAllViews();
                    for (int i = 0; i < obj.getTag_cn().size(); i++) {
                        TextView tv = new TextView(mContext);
                        tv.setText(obj.getTag_cn().get(i));
                        tv.setTextColor(0xFF1787FB);
                        tv.setPadding(20, 6,20,6);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(14f);
                        tv.setBackgroundColor(0xFFECF5FF);
                        flowLayout.addView(tv);

                    }
                }else{
                    flowLayout.setVisibility(View.GONE);
                }

            }
            };
            contentView.setPadding(0, 0, 0, 0);
            contentView.setInteface(this);
            contentView.setAdapter(tqAdapter);
            // The empty view appears whenever the adapter has no rows, for example after a filter
            // change clears `mPosition` and the reply has no jobs.
            contentView.setEmptyView(empty);
        // Opens the detail screen, passing the relative show path, the job id and the type "job"
        // as separate extras.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Job item= (Job) parent.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id",item.getId());
                intent.putExtra("it_type","job");
                startActivity(intent);

            }
        });

        /**
         * pup 使用
         */
        layout = (LinearLayout)getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // The menu calls `search` with the chosen code and text. The list is cleared, and any
        // earlier entry with the same name is removed from `page_param` before the new one is
        // appended. For example, stored [wage=3, trade=5] plus a new choice of wage=4 gives
        // [trade=5, wage=4]. The merged filters are then sent without a page number to `handler3`.
        dropDownMenu = DropDownMenu.getInstance(getActivity(), new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String text,String code) {

                mPosition.clear();
                tqAdapter.notifyDataSetChanged();
                String s = page_param.getText().toString();
                List<TypeName> paramList = new ArrayList<>();
                // Empty or absent stored text yields no list, which is treated as no earlier
                // filters.
                List<TypeName> typeNames = JSON.parseArray(s, TypeName.class);
                if(typeNames != null){
                    for (TypeName typeName : typeNames){
                        if(!TextUtils.equals(typeName.getName(),code)){
                            paramList.add(typeName);
                        }
                    }
                }
                paramList.add(new TypeName(code,text));
                String toJSONString = JSON.toJSONString(paramList);
                LogUtils.LOGI("page_param",toJSONString);
                page_param.setText(toJSONString);

                NetParams netParams = new NetParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
                for (TypeName typeName : paramList){
                    netParams.addParameter(typeName.getName(),typeName.getId());
                }
                HttpUtil.TqGetX(handler3, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }

            @Override
            public void changeSelectPanel(Madapter madapter, View item_listview) {

            }
        });
        // The strings "name" and "code" are handed to the menu as the field names it shows and
        // selects by.
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter = new SearchAdapter(getActivity());
        sexResult = new ArrayList<>();

        nationAdapter = new SearchAdapter(getActivity());
        nationResult = new ArrayList<>();

        countryAdapter = new SearchAdapter(getActivity());
        countryResult = new ArrayList<>();
        // Only the country adapter gets its list here; the wage and trade adapters receive theirs
        // in `handler2`.
        countryAdapter.setItems(countryResult);
        // Both views are inflated once and reused for every `showSelectList` call.
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);


        // A keyword search replaces `page_param` with a single `key` entry, dropping any earlier
        // filters, and sends the result to `handler3` so the list is replaced. Returning false
        // lets the editor's default action handling continue.
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    String content = et_key.getText().toString().trim();
                    //点击搜索的时候隐藏软键盘
                    NetParams params=new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
                    params.addQueryStringParameter("key",content);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",content))));
                    HttpUtil.HttpsPostX(handler3,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                    hintKeyBoard();
                }
                return false;
            }
        });

        // The hint is shown only while the field is unfocused, so it never overlaps what the user
        // is typing.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    TextView editText=(TextView)v;
                    editText.setHint("请输入关键字");
                }else{
                    TextView editText=(TextView)v;
                    editText.setHint("");
                }

            }
        });
    }
    /**
     * Parses the category reply. Wage categories go to `sexAdapter`, which the nation button
     * shows, and trade categories go to `nationAdapter`, which the country button shows. District,
     * job-nature, education, experience and tag data are kept for the district and grid popups.
     */
    private Handler handler2=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                        JSONObject datas = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String QS_wage = datas.getJSONArray("QS_wage").toJSONString();
                        String QS_trade = datas.getJSONArray("QS_trade").toJSONString();
                        String QS_jobs_nature = datas.getJSONArray("QS_jobs_nature").toJSONString();
                        String QS_education = datas.getJSONArray("QS_education").toJSONString();
                        String QS_experience = datas.getJSONArray("QS_experience").toJSONString();
                        String QS_jobtag = datas.getJSONArray("QS_jobtag").toJSONString();
                        qs_district = datas.getJSONObject("QS_district");


                        List<Category> QS_p = JSONObject.parseArray(QS_wage, Category.class);
                        sexResult.addAll(QS_p);

                        sexAdapter.setItems(sexResult);


                        List<Category> QS_p2 = JSONObject.parseArray(QS_trade, Category.class);
                        nationResult.addAll(QS_p2);
                        nationAdapter.setItems(nationResult);

                        List<Category> QS_jobs_natures = JSONObject.parseArray(QS_jobs_nature, Category.class);
                        countryResult = QS_jobs_natures;

                        education = JSONObject.parseArray(QS_education, Category.class);
                        jobtag = JSONObject.parseArray(QS_jobtag, Category.class);
                        // `xingzhi` is parsed from the same job-nature array as `countryResult`;
                        // the culture click tests it for null, so the grid popup opens only after
                        // this reply succeeds.
                        xingzhi = JSONObject.parseArray(QS_jobs_nature, Category.class);
                        experience = JSONObject.parseArray(QS_experience, Category.class);

                    }else {
                        String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(),msg2,Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Handles the reply to a new search or filter. It clears `mPosition` and resets `nowPage` to 1
     * before checking the status, so a failed status leaves the list empty and the empty view
     * shown.
     */
    private Handler handler3=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.failCode:
                    ConfigUtil.showToast(mContext,"失败了");
                break;
                case ConfigUtil.successCode:
                    LogUtils.LOGI("handler3",msg.obj.toString());
                    mPosition.clear();
                    nowPage=1;
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                        String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                        jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                        List<Job> jobList = JSONObject.parseArray(jobs, Job.class);
                        mPosition.addAll(jobList);
                        tqAdapter.notifyDataSetChanged();
                    }else {
                        String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(),msg2,Toast.LENGTH_SHORT).show();
                        tqAdapter.notifyDataSetChanged();
                        return false;
                    }

                    break;
            }
            return false;
        }
    });
    /**
     * Each tap clears all highlights, highlights its own label and opens its popup. Nation shows
     * the wage list with key "wage", country shows the trade list with key "trade", sex opens the
     * district popup, and culture opens the grid of nature, education, experience and tags.
     */
    @Event({R.id.nation,R.id.country,R.id.culture,R.id.sex})
    private void testInjectOnClick(View v) {
        switch (v.getId()) {
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()), sexAdapter,
                        listView, listItem, nation, nation_text,"wage",true);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()), nationAdapter,
                        listView, listItem, country, country_text,"trade",true);
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);
                PupUtil.initDistrict(sex,qs_district,mContext,ht,h5_url+ "index.php?m=appapi&c=jobs&a=jobs_list",handler3,mPosition,sex_text,page_param);
                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // Until `handler2` has succeeded, `xingzhi` is null and this tap only highlights
                // the label.
                if (xingzhi != null){
                    PupUtil.pupGrid(culture,ht,mContext,xingzhi,education,experience,jobtag,h5_url,handler3,page_param);

                }
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PupUtil.setReset1(-1);
        PupUtil.setReset2(-1);
        PupUtil.setReset3(-1);
        PupUtil.setReset4(-1);
    }

    @Override
    public void onLoad() {
        // While more pages exist, the page number is advanced and every stored filter is replayed;
        // for example, after page 1 the request carries page=2 plus each `TypeName` pair. The
        // reply goes to `handler`, which appends it, and `loadComplete` is called without waiting
        // for that reply.
        if (jobs_isfull==false){
            nowPage++;
            String s1 = page_param.getText().toString();
            List<TypeName> typeNames = JSON.parseArray(s1, TypeName.class);
            NetParams netParams=new NetParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
            netParams.addParameter("page",nowPage);
            if (typeNames != null){
                for (TypeName s : typeNames){
                    netParams.addParameter(s.getName(),s.getId());
                }
            }
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else {
            // When the server reports the list full, the code waits 2 seconds, then toasts,
            // redraws and ends the loading state.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
        // A pull sends no request; it only redraws after 1 second and ends the loading state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }
    /**
     * Hides the soft keyboard, but only when an input method is active and the focused view has a
     * window token; otherwise it does nothing.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
