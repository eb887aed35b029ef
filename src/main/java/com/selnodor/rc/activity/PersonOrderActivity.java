/*
 * Shows the signed-in user's order list, with two drop-down filters (payment status and order
 * type) and paging. Every request goes through HttpUtil.TqGetX to the shared handler. The handler
 * appends the parsed orders to mMyOrder and rebuilds both filter option lists from the same
 * response. The active filters are kept as a JSON array of name/id pairs in the text of
 * page_param. onResume, the drop-down search callback and onLoad all read that text back to build
 * their requests. onResume and search clear the list and reset nowPage to 1, while onLoad moves to
 * the next page until the last response reported isfull.
 */
package com.selnodor.rc.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.PersonOrder;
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
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_received)


public class PersonOrderActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {

    @ViewInject(R.id.rl_nav)//上标题
    private RelativeLayout rl_nav;
    @ViewInject(R.id.tv_buleback)//上标题left
    private ImageView tv_buleback;
    @ViewInject(R.id.tv_domy)//上标题
    private TextView tv_domy;
    @ViewInject(R.id.sex)//条件选择
    private LinearLayout sex;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.mlv_position)//订单列表
    private MyListViewUtils contentView;
    @ViewInject(R.id.add_shadow)//让listview拉到下面出现个阴影而已
    private View add_shadow;
    @ViewInject(R.id.ll_received)//整页布局
    private LinearLayout ll_received;
    @ViewInject(R.id.page_param)
    private TextView page_param;

    //获取的 满不满的参数
    private Boolean isfull = false;
    // 当前是几页
    private int nowPage = 1;
    //父布局layout
    private LinearLayout layout;
    //订单数据
    private List<PersonOrder> mMyOrder;
    //Adapter
    private TqAdapter<PersonOrder> tqAdapter;
    /**
     * Payment-status options for the sex tab, filled by the handler from pay_status; the same list
     * instance is given to sexAdapter.
     */
    List<Category> sexResult;
    /**
     * Order-type options for the nation tab, filled by the handler from order_type.
     */
    List<Category> nationResult;
    //下拉菜单
    private DropDownMenu dropDownMenu;
    //条件选择器adapter
    private SearchAdapter sexAdapter;
    private SearchAdapter nationAdapter;
    /**
     * Indexed directly by the integer is_paid value in bindView, e.g. is_paid "1" gives index 1,
     * which is red text.
     */
    int colorSelect[] = {0xFFCC00FF, 0xffff0000, 0xff000000, 0xff999999};
    //下拉框中数据布局文件
    private View listItem;
    //枚举数据布局
    private View listView;
    private LUser mLUser;
    //网址
    private String BaseUrl;

    //订单列表返回
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only success-code messages are parsed; any other code leaves the list and the filter
            // options as they were.
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("MyOrderActivity", msg.obj.toString());
                // Expected shape: status, data.order.list, data.order.isfull, data.order_type and
                // data.pay_status.
                JSONObject parse = JSON.parseObject(msg.obj.toString());
                if (parse.getIntValue("status")==1){
                    JSONObject data = parse.getJSONObject("data");
                    String order_list = data.getJSONObject("order").getJSONArray("list").toJSONString();
                    JSONObject order_type = data.getJSONObject("order_type");
                    JSONObject pay_status = data.getJSONObject("pay_status");
                    Map mOrder_type = JSONObject.toJavaObject(order_type, Map.class);
                    Map pstatus = JSONObject.toJavaObject(pay_status, Map.class);
                    // Both option lists are cleared and rebuilt on every response, page loads
                    // included, so they never gather duplicate entries; "全部" with id "0" is always
                    // the first option.
                    nationResult.clear();
                    nationResult.add(new Category("0","全部"));
                    for (Object key : mOrder_type.entrySet()) {
                        // Each map entry becomes a Category, with the key cast to String and the
                        // value taken via toString, e.g. entry "2" maps to Category("2", value).
                        nationResult.add(new Category((String) ((Map.Entry) key).getKey(), ((Map.Entry) key).getValue().toString()));
                    }
                    sexResult.clear();
                    sexResult.add(new Category("0","全部"));
                    for (Object key : pstatus.entrySet()) {
                        sexResult.add(new Category((String) ((Map.Entry) key).getKey(), ((Map.Entry) key).getValue().toString()));
                    }
                    LogUtils.LOGI("sexResult",sexResult.toString());
                    // Stored for onLoad, which stops requesting further pages once this is true.
                    isfull = data.getJSONObject("order").getBooleanValue("isfull");
                    List<PersonOrder> myorder = JSONObject.parseArray(order_list, PersonOrder.class);
                    // Appends rather than replaces, so paging only works because onResume and
                    // search clear mMyOrder before asking for page 1.
                    mMyOrder.addAll(myorder);
                    tqAdapter.notifyDataSetChanged();
                }else {
                    // A status other than 1 adds nothing and only refreshes the list.
                    tqAdapter.notifyDataSetChanged();
                }

            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, which touches them immediately.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // Set before initView and before onResume, since every request URL is built from it.
        BaseUrl = "https://www.jobsite.example/";
        initView();
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Runs each time the screen comes to the front, e.g. back from the detail page, so page 1
        // is always reloaded with the current filters.
        mMyOrder.clear();
        tqAdapter.notifyDataSetChanged();
        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        List<TUser> cookies = dbHelper.getAppCookies();
        NetParams params =
                new NetParams(BaseUrl+"index.php?m=Appapi&c=PersonalService&a=order_list");
        // Every stored cookie is sent as its own Cookie header in name=value form, the value taken
        // from getRole.
        for (TUser ck:cookies){
            params.addHeader("Cookie", ck.getName()+"="+ck.getRole());
        }
        // Resetting here makes the next onLoad ask for page 2.
        nowPage = 1;
        // The null check covers the case where page_param does not parse to a list, e.g. before
        // any filter is chosen.
        List<TypeName> list_param = JSON.parseArray(page_param.getText().toString(), TypeName.class);
        if (list_param!=null){
            for (TypeName ee:list_param){
                params.addParameter(ee.getName(),ee.getId());
            }
        }
        // No page parameter is sent here, unlike onLoad.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Clears the selected state of both filter labels, so that only the tab just tapped is shown
     * as selected.
     */
    private void setSelected() {

        //下拉图片选择
        sex_text.setSelected(false);

        nation_text.setSelected(false);
    }

    private void initView() {
        add_shadow.setVisibility(View.GONE);
        // The third filter tab is hidden; only the two order filters are used.
        country.setVisibility(View.GONE);
        sex_text.setText("订单状态");
        nation_text.setText("订单类型");
        tv_domy.setText("我的订单");
        mMyOrder = new ArrayList<>();
        // The adapter wraps mMyOrder itself, so adding to the list and calling
        // notifyDataSetChanged is enough to show new rows; the cast holds because mMyOrder is
        // created as an ArrayList just above.
        tqAdapter = new TqAdapter<PersonOrder>((ArrayList<PersonOrder>) mMyOrder, R.layout.item_myorder) {
            @Override
            public void bindView(ViewHolder holder, final PersonOrder obj) {
                holder.setImageUrl(R.id.iv_yueduhuiyuan,obj.getIco());
                holder.setText(R.id.tv_dingdanhao, "订单号："+obj.getOid());
                // is_paid must be numeric text; it drives the status colour and the visibility of
                // the pay icon.
                int status = Integer.parseInt(obj.getIs_paid());
                if (status==1){ //待支付
                    holder.setText(R.id.tv_status,obj.getIs_paid_cn());
                }else {
                    holder.setText(R.id.tv_status,obj.getIs_paid_cn());
                }

                holder.setText(R.id.tv_oname,obj.getService_name());
                // addtime is parsed as a long and formatted by ConfigUtil.stringToTime with mode
                // 1.
                holder.setText(R.id.tv_otime, ConfigUtil.stringToTime(Long.parseLong(obj.getAddtime()),1));
                holder.setText(R.id.pay,obj.getPay_amount()+"元");
                // The pay icon is shown only for status 1, awaiting payment.
                holder.setVisibility(R.id.iv_fukuan,status==1?View.VISIBLE:View.GONE);
                holder.setTextColor(R.id.tv_status,colorSelect[status]);


            }
        };
        int dividerHeight = Tools.dip2px(getApplication(), 4);
        contentView.setDivider(new ColorDrawable(0xfff3f3f3));
        contentView.setDividerHeight(dividerHeight);


        // Registers this activity as the list's LoadListener, so scrolling to the end calls onLoad
        // and pulling calls PullLoad.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);

        //加载无数据
        contentView.setEmptyView(findViewById(R.id.empty));
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // Called with a filter name and the chosen option id; the new filter is merged into
        // page_param and page 1 is requested again.
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {//下拉列表监听事件
            @Override
            public void search(String id, String name) {
                //这里表示选择什么标签查询
                mMyOrder.clear();
                tqAdapter.notifyDataSetChanged();
                // Reading the saved filters back from page_param keeps earlier choices from the
                // other tab.
                String page_param_json = page_param.getText().toString();
                List<TypeName> list_param = new ArrayList<>();
                //同名条件只保留最新的一个
                List<TypeName> parse = JSON.parseArray(page_param_json, TypeName.class);
                if (parse!=null){
                    for (TypeName t:parse){
                        // Drops any earlier filter of the same name, e.g. [{is_paid,1},{type,2}]
                        // plus is_paid 0 becomes [{type,2},{is_paid,0}].
                        if (!TextUtils.equals(t.getName(),name)){
                            list_param.add(t);
                        }
                    }
                }
                TypeName e = new TypeName(name, id);
                list_param.add(e);
                String s = JSON.toJSONString(list_param);
                LogUtils.LOGI("page_param",s);
                // Saved so that onResume and onLoad send the same filters.
                page_param.setText(s);
                NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=order_list");
                for (TypeName ee:list_param){
                    netParams.addParameter(ee.getName(),ee.getId());
                }
                // Cookies are read fresh from the database for each search.
                for (TUser ck:DBHelper.getInstance().getAppCookies()){
                    netParams.addHeader("Cookie", ck.getName()+"="+ck.getRole());
                }
                nowPage = 1;

                HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }

            @Override
            public void changeSelectPanel(Madapter adapter, View listItem) {
            }
        });
        //其他属性
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");

        sexAdapter = new SearchAdapter(this);
        // The adapters hold these same list instances, so the handler's in-place refills are
        // visible when a tab is opened.
        sexResult = new ArrayList<>();
        sexAdapter.setItems(sexResult);
        nationAdapter = new SearchAdapter(this);
        nationResult = new ArrayList<>();
        nationAdapter.setItems(nationResult);
        // Row and panel views are inflated once and reused for every drop-down opening.
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);

        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);




        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's order id is passed to the detail screen under the "id" extra.
                PersonOrder entity= (PersonOrder) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplication(), PerOdDetailActivity.class);
                intent.putExtra("id",entity.getId());
                startActivity(intent);
            }
        });
    }


    @Event({R.id.tv_buleback, R.id.sex, R.id.nation})
    //注册点击事件
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.sex:
                //重置
                setSelected();
                sex_text.setSelected(true);
                sexAdapter.setItems(sexResult);
                // Opens the payment-status list, sized to the screen and anchored to the sex tab.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), sexAdapter, listView, listItem, sex, sex_text, "is_paid",false);

                break;
            case R.id.nation:
                //重置
                setSelected();
                nation_text.setSelected(true);
                nationAdapter.setItems(nationResult);
                // Opens the order-type list anchored to the nation tab.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), nationAdapter, listView, listItem, nation, nation_text,"type",false);
                break;
            case R.id.tv_buleback:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onLoad() {

        // Example: with nowPage at 1 and isfull false, this sends page=2 together with the saved
        // filters.
        if (!isfull) {
            nowPage = nowPage + 1;
            String page_param_json = page_param.getText().toString();
            List<TypeName> list_param = JSON.parseArray(page_param_json, TypeName.class);
            NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=order_list");
            netParams.addParameter("page", nowPage);
            if (list_param!=null){
                for (TypeName ee:list_param){
                    netParams.addParameter(ee.getName(),ee.getId());
                }
            }
            for (TUser ck:DBHelper.getInstance().getAppCookies()){
                netParams.addHeader("Cookie", ck.getName()+"="+ck.getRole());
            }
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            // The request is asynchronous; the new rows appear when the handler appends them and
            // notifies again.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            // When no pages are left, loading is ended after 2 seconds with a toast.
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
        // A pull does not fetch anything; it only ends the loading state after 1 second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }
}
