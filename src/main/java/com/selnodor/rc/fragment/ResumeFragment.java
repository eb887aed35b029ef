/*
 * Shows a searchable, filterable, paged list of resumes. initView starts two requests: the first
 * resume page, which handler appends to mResume, and the filter category lists, which handler2
 * stores for the drop-down menus and popups. Every filter or keyword search goes through handler3,
 * which replaces the list and resets nowPage to 1. The filters in force are kept as a JSON array
 * of TypeName entries in the text of page_param; search, the keyword box, onLoad and the PupUtil
 * popups read or rewrite it. onLoad resends those filters with the next page number, so paging
 * stays inside the current search.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Resume;
import com.selnodor.rc.beans.ResumeScreen;
import com.selnodor.rc.design.DropDownMenu;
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
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_resume)
public class ResumeFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {
    /**
     * Starts at 1; onLoad increments it before each page request, and handler3 sets it back to 1
     * whenever a search reply arrives.
     */
    private int nowPage=1;
    private TqAdapter<Resume> tqAdapter;
    private List<Resume> mResume;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private DropDownMenu dropDownMenu;

    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;

    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    @ViewInject(R.id.empty)
    private LinearLayout empty;


    /**
     * Despite its name, this adapter holds the experience categories stored in sexResult, which
     * the nation button shows.
     */
    private SearchAdapter sexAdapter;
    /**
     * Holds the education categories that the country button shows.
     */
    private SearchAdapter nationAdapter;
    /**
     * Replaced by a new list in handler2, so any adapter given the old list must be handed the new
     * one again.
     */
    List<Category> sexResult;
    List<Category> nationResult;
    List<Category> education;
    List<Category> countryResult;
    List<Category> xingzhi;
    List<Category> jobtag;
    /**
     * Inflated once in initView and reused for every drop-down shown by dropDownMenu.
     */
    private View listItem;// 下拉菜单子条目
    private View listView;// 下拉菜单每个子Item对应的布局
    private String h5Url;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.page_param)
    private TextView page_param;//记录筛选参数
    /**
     * Copied from the isfull flag of the last successful resume reply; once true, onLoad stops
     * requesting pages.
     */
    private Boolean isfull = false;
    private DBHelper dbHelper;
    private LUser mLUser;
    private List<ResumeScreen> mrs;
    /**
     * Set to 60% of the screen height and passed as a size to the PupUtil popups.
     */
    private int ht;
    /**
     * The district tree from the category reply, used by the district popup behind the sex button;
     * it stays null until handler2 has run.
     */
    private JSONObject qs_district;
    /**
     * The whole category reply as a Map, handed to pupGridResume together with mrs.
     */
    private Map map;
    private LinearLayout layout;
    private Context mContext;
    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    private int screenh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        h5Url = "https://www.talentsite.example/";
        mContext = getActivity();

        initView();
    }

    /**
     * Clears the highlight on all four filter labels so that only the one clicked next is marked.
     */
    private void setSelected(){
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }
    private void initView() {
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        int screenHeight = DisplayUtil.getScreenHeight(getActivity());
        // Measuring with a spec of 0, which is MeasureSpec.UNSPECIFIED, makes the view report its
        // natural height before it has been laid out.
        ll_shaixuan.measure(0,0);
        int shaixuan_height = ll_shaixuan.getMeasuredHeight();

        rl_search.measure(0,0);
        int rl_search_height = rl_search.getMeasuredHeight();

        screenh = screenHeight- shaixuan_height - rl_search_height - rl_search_height;
        LogUtils.LOGI("initView-height",""+(rl_search_height + shaixuan_height));
        // For example, a 2000 px screen gives ht = 1200.
        ht = (int) (0.6 * screenHeight);


        //初始数据请求
        NetParams netParams=new NetParams(h5Url+"index.php?m=appapi&c=resume&a=resume_list");
        // handler appends this reply to mResume and notifies tqAdapter, so both must be created
        // before the reply is handled.
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

        NetParams netParams1=new NetParams(h5Url+"Appapi/Category/getCategory?alias=QS_experience,QS_education,QS_age,QS_major,QS_wage,QS_jobs_nature,QS_jobtag,QS_resumetag,QS_settr,QS_district");
        // Requests the named category lists in one call; handler2 turns them into the filter data.
        HttpUtil.HttpsPostX(handler2,netParams1,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

        mResume =new ArrayList<>();
        tqAdapter=new TqAdapter<Resume>((ArrayList<Resume>) mResume,R.layout.resume_item_three) {
            @Override
            public void bindView(ViewHolder holder,Resume obj) {
                holder.setText(R.id.tv_username,obj.getFullname_());
                holder.setText(R.id.tv_middle,obj.getDistrict_cn()+" | "+obj.getExperience_cn()+" | "+obj.getEducation_cn());
                holder.setText(R.id.tv_job,"意向职位："+obj.getIntention_jobs());
                holder.setText(R.id.tv_pay,obj.getWage_cn());
                // sex must be numeric: 1 shows the man icon and any other number the woman icon,
                // while a non-numeric value throws in parseInt.
                holder.setImageResource(R.id.iv_sign,Integer.parseInt(obj.getSex())==1?R.mipmap.man:R.mipmap.woman);
                holder.setRoundImageUrl(R.id.iv_icon,obj.getPhotosrc());
                holder.setText(R.id.tv_timetodate,obj.getRefreshtime_cn());
                // Only a stick value of 1 gets the top icon; any other number passes resource 0.
                holder.setImageResource(R.id.iv_tagicon,Integer.parseInt(obj.getStick())==1?R.mipmap.top:0);

                if(!TextUtils.isEmpty(obj.getStrong_tag())){
                    // A resume with a non-empty strong tag gets an orange name, and all others get
                    // dark grey.
                    holder.setTextColor(R.id.tv_username,0xffffaf24);//橙色 #FFAF24
                }else{
                    holder.setTextColor(R.id.tv_username,0xff333333);
                }

            }
        };
        contentView.setPadding(0,0,0,0);
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(empty);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Resume item = (Resume) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                // JobDetailsActivity receives the path and the id as separate extras, together
                // with the resume type.
                intent.putExtra("second_url","index.php?m=appapi&c=resume&a=show&id=");
                intent.putExtra("id",item.getId());
                intent.putExtra("it_type", "resume");
                startActivity(intent);
            }
        });

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        dropDownMenu = DropDownMenu.getInstance(getActivity(), new DropDownMenu.OnListCkickListence() {

            @Override
            public void changeSelectPanel(Madapter madapter, View view) {
            }

            @Override
            public void search(String name, String key) {
                // The list is emptied at once, so the old rows disappear while the filtered
                // request is running.
                mResume.clear();
                tqAdapter.notifyDataSetChanged();
                String ss = page_param.getText().toString();

                List<TypeName> listname = new ArrayList<>();
                List<TypeName> id_name = JSON.parseArray(ss, TypeName.class);

                if (id_name != null) {
                    for (TypeName obj : id_name) {
                        // Drops any earlier entry for the same parameter, so each parameter keeps
                        // only its newest value.
                        if (TextUtils.equals(obj.getName(), key) != true) {
                            listname.add(obj);
                        }
                    }
                }
                // For example, with stored entries key=java and education=2, picking education 3
                // leaves key=java and education=3.
                listname.add(new TypeName(key, name));
                String datas = JSON.toJSONString(listname);
                LogUtils.LOGI("page_param", datas);
                page_param.setText(datas);
                NetParams netParams = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
                netParams.addParameter(key, name);
                for (TypeName obj : listname) {
                    netParams.addParameter(obj.getName(), obj.getId());
                }


                // handler3 replaces the list with the reply and resets paging to page 1.
                HttpUtil.TqGetX(handler3, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }
        });

        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");

        sexAdapter=new SearchAdapter(getActivity());
        sexResult=new ArrayList<>();
        // This list is empty at this point and is replaced later, which is why the nation click
        // passes sexResult to the adapter again.
        sexAdapter.setItems(sexResult);

        nationAdapter=new SearchAdapter(getActivity());
        nationResult=new ArrayList<>();

        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);


        mrs=new ArrayList<>();
        // Each entry carries "0", a label, the query parameter, the default label, and the
        // category alias whose options fill it; "sex" is not among the aliases requested in
        // initView.
        mrs.add(new ResumeScreen("0","性别","sex","不限","sex"));
        mrs.add(new ResumeScreen("0","年龄","age","不限","QS_age"));
        mrs.add(new ResumeScreen("0","专业","major","不限","QS_major"));
        mrs.add(new ResumeScreen("0","期望薪资","wage","不限","QS_wage"));
        mrs.add(new ResumeScreen("0","简历标签","tag","不限","QS_resumetag"));
        mrs.add(new ResumeScreen("0","更新时间","settr","不限","QS_settr"));

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyword search replaces all stored filters with the single key entry and
                // starts again from the first page through handler3.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = et_key.getText().toString().trim();
                    NetParams netParams=new NetParams(h5Url+"index.php?m=appapi&c=resume&a=resume_list");
                    netParams.addParameter("key",key);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
                    HttpUtil.TqGetX(handler3,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                    hintKeyBoard();
                }
                // Returning false lets the editor run its own handling of the action as well.
                return false;
            }
        });

        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The hint is cleared while the box has focus and shown again when it loses focus.
                if (!hasFocus){
                    ((TextView)v).setHint("请输入关键字");
                }else {
                    ((TextView)v).setHint("");
                }
            }
        });

        }


    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // A status other than 1 only redraws, leaving the current rows in place.
                if(JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    JSONObject data=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume = data.getJSONArray("resume").toJSONString();
                    isfull = data.getBooleanValue("isfull");

                    List<Resume> itemlist =JSONObject.parseArray(resume,Resume.class);
                    // Appended, so each page extends the rows already shown.
                    mResume.addAll(itemlist);
                    tqAdapter.notifyDataSetChanged();
                }else {
                    tqAdapter.notifyDataSetChanged();
                }

            }
            return false;
        }

    });
    private Handler handler3 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // The list is cleared and paging reset before the status is checked, so a reply
                // with any status other than 1 leaves an empty list.
                mResume.clear();
                nowPage=1;
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {// 正常返回结果
                    JSONObject data=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume = data.getJSONArray("resume").toJSONString();
                    isfull = data.getBooleanValue("isfull");
                    List<Resume> itemlist =JSONObject.parseArray(resume,Resume.class);
                    mResume.addAll(itemlist);
                    tqAdapter.notifyDataSetChanged();

                }else {
                    tqAdapter.notifyDataSetChanged();
                }

            }
            return false;
        }

    });

    /**
     * Handles the category reply; every field it sets is read later by the click handler or the
     * popups, so filters opened before it runs get empty or null data.
     */
    private  Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==ConfigUtil.successCode){
                    if(JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                        JSONObject data=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String experience = data.getJSONArray("QS_experience").toJSONString();
                        String educationJson = data.getJSONArray("QS_education").toJSONString();
                        data.getJSONArray("QS_age").toJSONString();
                        // Only the QS_major read is guarded: an exception there is logged and
                        // parsing goes on, while a failure on any other key ends this callback.
                        try {
                            data.getJSONArray("QS_major").toJSONString();
                        }catch (Exception e){
                            Log.e("liurui","error:"+e);

                        }

                        String wage = data.getJSONArray("QS_wage").toJSONString();
                        String jobs_nature = data.getJSONArray("QS_jobs_nature").toJSONString();
                        String jobtagJson = data.getJSONArray("QS_jobtag").toJSONString();

                        map = JSONObject.toJavaObject(data,Map.class);

                        qs_district = data.getJSONObject("QS_district");

                        // The experience list is stored under sexResult, and the nation button
                        // shows it.
                        sexResult =JSONObject.parseArray(experience,Category.class);//经验

                        // Added into the same list object, and the adapter is then given it again
                        // so that it shows the new items.
                        nationResult.addAll(JSONObject.parseArray(educationJson, Category.class));//学位

                        nationAdapter.setItems(nationResult);



                        countryResult=JSONObject.parseArray(wage, Category.class);//薪水--->筛选
                        education = JSONObject.parseArray(educationJson, Category.class);//学位--->筛选
                        jobtag = JSONObject.parseArray(jobtagJson, Category.class);
                        xingzhi = JSONObject.parseArray(jobs_nature, Category.class);//性质--->筛选
                    }else {
                        // When the status is not 1, the server's msg text is shown as a toast.
                        String msgs = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(), msgs, Toast.LENGTH_SHORT).show();
                    }

            }
                return false;
        };

    });



    //上拉加载下一页，附带已记录的筛选参数
    //数据已全部加载时只提示没有数据。
    @Override
    public void onLoad() {
        if(!isfull){
            nowPage++;
            // The stored filters are sent again with the next page number, so for example key=java
            // on page 1 becomes page=2&key=java.
            String ss = page_param.getText().toString();
            List<TypeName> id_name = JSON.parseArray(ss, TypeName.class);
            NetParams netParams = new NetParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
            netParams.addParameter("page", nowPage);
            // parseArray returns null for empty text, so with no stored filters only the page is
            // sent.
            if(id_name!=null){
                for (TypeName obj : id_name) {
                    netParams.addParameter(obj.getName(), obj.getId());
                }
            }

            // Goes through handler, which appends, unlike search replies, which go through
            // handler3 and replace.
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

            // These run right after the request is sent, before any reply; the new rows appear
            // when handler notifies the adapter.
            tqAdapter.notifyDataSetChanged();

            contentView.loadComplete();
        }else {
            // When isfull is set, waits two seconds before showing the toast and ending the
            // loading indicator.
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

    //下拉刷新
    @Override
    public void PullLoad() {
        // Sends no request; it only redraws the current rows after one second and ends the refresh
        // indicator.
        new Handler ().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
               }

        }, 1000);
    }

    /**
     * xUtils binds this method to clicks on the four filter buttons; each branch first clears
     * every highlight and then marks its own label.
     */
    @Event({R.id.nation, R.id.sex, R.id.country,R.id.culture})
    private void testInjectOnClick(View v) {
        switch (v.getId()) {
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                // Hands the adapter the current sexResult, which handler2 may have replaced since
                // initView.
                sexAdapter.setItems(sexResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()),ScreenUtils.getScreenHeight(getActivity()), sexAdapter, listView, listItem, nation, nation_text, "experience", true);

                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);
                // Opens the district popup from qs_district; its searches go through handler3 and
                // update page_param.
                PupUtil.initDistrict(sex, qs_district, mContext, ht, h5Url + "index.php?m=appapi&c=resume&a=resume_list", handler3, mResume, sex_text, page_param);

                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()),ScreenUtils.getScreenHeight(getActivity()), nationAdapter, listView, listItem, country, country_text, "education", true);

                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // Opens the grid popup built from mrs and the category map; its searches also
                // reply through handler3.
                PupUtil.pupGridResume(ll_shaixuan, mContext, mrs, map, mLUser, h5Url, handler3, ht, page_param);

                break;
            default:

                break;
        }
    }


    /**
     * 强制隐藏输入法键盘
     *
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            //拿到view的token 不为空
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
