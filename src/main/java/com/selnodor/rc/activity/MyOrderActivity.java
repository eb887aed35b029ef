/*
 * Shows the company's orders as a paged list that can be filtered, all fetched from the order_list
 * endpoint. Requests are built in three places: onResume, the drop-down search callback and
 * onLoad. Each uses the same URL, one Cookie header per stored cookie, and the filter pairs kept
 * as a JSON array in page_param. Every response goes through the shared handler, which appends the
 * parsed orders to mMyOrder and refreshes tqAdapter. onResume and a new filter clear the list and
 * reset nowPage to 1, while onLoad requests the next page until the last response reports isfull.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.MyOrder;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_received)
public class MyOrderActivity extends MyBaseActivity implements MyListViewUtils.LoadListener  {

    /**
     * Built in initView over mMyOrder; onResume uses it, so initView must run first, which
     * onCreate ensures.
     */
    private TqAdapter<MyOrder> tqAdapter;
    /**
     * Shared row list: the handler appends to it, and onResume and search clear it before fetching
     * page one.
     */
    private List<MyOrder> mMyOrder;
    private DropDownMenu dropDownMenu;
    private View listItem;
    private View listView;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private SearchAdapter sexAdapter;
    private SearchAdapter nationAdapter;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    private LinearLayout layout;
    private LUser mLUser;
    /**
     * Overwritten by each successful response; once true, onLoad stops requesting pages.
     */
    private Boolean isfull = false;
    /**
     * The first-page requests in onResume and search send no page parameter; only onLoad sends
     * nowPage.
     */
    private int nowPage=1;

    private String BaseUrl;

    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.add_shadow)
    private View add_shadow;
    /**
     * Holds the active filters as a serialized TypeName list, each entry becoming the query
     * parameter name=id; onResume, search and onLoad all read it.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;

    /**
     * Indexed by the integer value of order_type in bindView, so the value must lie in 0 to 14.
     */
    int[] icon = {
        R.mipmap.tqimg4,R.mipmap.tqimg4,R.mipmap.tqimg5,R.mipmap.tqimg2,R.mipmap.tqimg3,R.mipmap.tqimg6,R.mipmap.tqimg6,R.mipmap.tqimg1,R.mipmap.tqimg8,R.mipmap.tqimg7,R.mipmap.tqimg8,R.mipmap.tqimg8,R.mipmap.tqimg9,R.mipmap.tqimg9,R.mipmap.tqimg9
    };

    /**
     * Indexed by the integer value of is_paid in bindView, so the value must lie in 0 to 3;
     * is_paid 1 is red and 2 is black.
     */
    int[] colorSelect={0xFFCC00FF,0xFFFF0000,0XFF000000,0XFF999999};

    /**
     * Only successCode messages are handled; messages with any other code leave the list
     * unchanged.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what==ConfigUtil.successCode){
                LogUtils.LOGI("MyOrderActivity",message.obj.toString());
                // Only status 1 carries orders to add; the message text is parsed again for the
                // data object.
                if(JSON.parseObject(message.obj.toString()).getIntValue("status")==1){
                    JSONObject jsonObject=JSON.parseObject(message.obj.toString()).getJSONObject("data");
                    String jsonArray=jsonObject.getJSONArray("list").toJSONString();
                    isfull=jsonObject.getBooleanValue("isfull");
                    List<MyOrder> tempJobList= JSONObject.parseArray(jsonArray, MyOrder.class);
                    // Rows are appended, not replaced, so page-one callers must clear the list
                    // first or rows would repeat.
                    mMyOrder.addAll(tempJobList);
                    tqAdapter.notifyDataSetChanged();
                }else{
                    // The list is left as it is, but the view is redrawn.
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and @Event bindings; initView needs them, so this must come
        // first.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // All three request builders prepend this base to the order_list path.
        BaseUrl= "https://www.recruit.example/";
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on each resume stops rows from doubling when the user returns from the detail
        // screen.
        mMyOrder.clear();
        tqAdapter.notifyDataSetChanged();
        DBHelper mDBHelper=DBHelper.getInstance();
        mLUser=mDBHelper.getLuser();
        List<TUser> cookies=mDBHelper.getAppCookies();
        NetParams netParams=new NetParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=order_list");
        for (TUser tUser:cookies){
            // Each stored cookie becomes its own Cookie header in the form name=role.
            netParams.addHeader("Cookie",tUser.getName()+"="+tUser.getRole());

        }
        nowPage=1;
        // The null check covers text that yields no filter list; only the cookies then qualify the
        // request.
        List<TypeName> list=JSON.parseArray(page_param.getText().toString(),TypeName.class);
        if(list!=null){
            for (TypeName typeName:list){
                netParams.addParameter(typeName.getName(),typeName.getId());
            }
        }
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
    }


    /**
     * Clears both tab highlights before the caller selects one.
     */
    private void setSelected(){
        sex_text.setSelected(false);
        nation_text.setSelected(false);
    }

    List<Category> sexResult ;
    List<Category> nationResult ;


    private void initView() {
        add_shadow.setVisibility(View.GONE);
        country.setVisibility(View.GONE);
        nation_text.setText("订单类型");
        sex_text.setText("订单状态");
        tv_domy.setText("订单类型");
        mMyOrder=new ArrayList<>();
        tqAdapter=new TqAdapter<MyOrder>((ArrayList<MyOrder>) mMyOrder,R.layout.item_myorder) {
            @Override
            public void bindView(ViewHolder holder, MyOrder obj) {
                // For example, order_type "2" gives icon[2], the tqimg5 image.
                int orderType=Integer.parseInt(obj.getOrder_type());
                holder.setImageResource(R.id.iv_yueduhuiyuan,icon[orderType]);
                holder.setText(R.id.tv_dingdanhao,"订单号："+obj.getOid());
                int paidStatus=Integer.parseInt(obj.getIs_paid());
                // For example, is_paid "2" shows 已付款 in black with the pay icon hidden; any value
                // other than 1 or 2 reads 已取消.
                holder.setText(R.id.tv_status,paidStatus==1?"待付款":paidStatus==2?"已付款":"已取消");
                holder.setText(R.id.tv_oname,obj.getService_name());
                // addtime is parsed as a long and formatted by ConfigUtil with mode 1.
                holder.setText(R.id.tv_otime,ConfigUtil.stringToTime(Long.parseLong(obj.getAddtime()),1));
                holder.setText(R.id.pay,obj.getPay_amount()+"元");

                holder.setVisibility(R.id.iv_fukuan,paidStatus==1?View.VISIBLE:View.GONE);
                holder.setTextColor(R.id.tv_status,colorSelect[paidStatus]);
            }
        };

        int dp=Tools.dip2px(this.getApplication(),4);
        contentView.setDivider(new ColorDrawable(0xFFEFF4FA));
        contentView.setDividerHeight(dp);
        // Registers this activity as the LoadListener, so the list view calls onLoad and PullLoad.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);

        contentView.setEmptyView(findViewById(R.id.empty));



        layout=(LinearLayout)getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        dropDownMenu = DropDownMenu.getInstance(this,  new DropDownMenu.OnListCkickListence() {

            @Override
            public void changeSelectPanel(Madapter adapter, View view) {
            }

            // Replaces any filter with the same name and appends the new one, so each name appears
            // once. For example, if the list holds type=setmeal and this gets name type with id
            // increment, the result is the other filters plus type=increment. It then requests
            // page one.
            @Override
            public void search(String id, String name) {
                mMyOrder.clear();
                tqAdapter.notifyDataSetChanged();
                String temp=page_param.getText().toString();
                List<TypeName> list=new ArrayList<>();
                List<TypeName> temp1=JSON.parseArray(temp,TypeName.class);
                if(temp1!=null){
                    for (TypeName typeName:temp1){
                        if(!TextUtils.equals(typeName.getName(),name)){
                            list.add(typeName);
                        }
                    }
                }
                list.add(new TypeName(name,id));
                String pageParam=JSON.toJSONString(list);
                LogUtils.LOGI("page_param",pageParam);
                // Stored so that later onLoad and onResume requests keep the same filters.
                page_param.setText(pageParam);
                NetParams netParams=new NetParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=order_list");
                for (TypeName typeName:list){
                    netParams.addParameter(typeName.getName(),typeName.getId());
                }
                for (TUser tUser:DBHelper.getInstance().getAppCookies()){
                    netParams.addHeader("Cookie",tUser.getName()+"="+tUser.getRole());
                }
                nowPage=1;
                HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            }


        });

        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        sexAdapter=new SearchAdapter(this);
        sexResult = new ArrayList<Category>();
        //"0全部";"setmeal套餐";"increment增值";
        sexResult.add(new Category("0","全部"));
        sexResult.add(new Category("setmeal","我的套餐"));
        sexResult.add(new Category("increment","增值服务"));
        sexAdapter.setItems(sexResult);
        nationAdapter=new SearchAdapter(this);
        nationResult = new ArrayList<Category>();
        // Payment-status options; their ids match the is_paid values that bindView maps to text
        // and colour.
        nationResult.add(new Category("0","全部"));
        nationResult.add(new Category("1","未支付"));
        nationResult.add(new Category("2","已完成"));
        nationResult.add(new Category("3","已取消"));
        nationAdapter.setItems(nationResult);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyOrder my=(MyOrder)parent.getItemAtPosition(position);
                Intent intent=new Intent(getApplication(),ComOdDetailActivity.class);
                // Passes the record id, not the order number oid shown in the row.
                intent.putExtra("id",my.getId());
                startActivity(intent);
            }
        });
        // Both inflated views are reused by every showSelectList call.
        listItem=getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView=getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
    }

    // the "nation" tab filters by order type, the "sex" tab by payment status
    @Event(value = {R.id.nation , R.id.sex,R.id.tv_buleback})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.sex:
                setSelected();
                nation_text.setSelected(true);
                // Opens the payment-status options from nationAdapter under the key is_paid.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this),nationAdapter,listView,listItem,nation, sex_text, "is_paid", false);
                break;
            case R.id.nation:
                setSelected();
                sex_text.setSelected(true);
                // Opens the order-type options from sexAdapter under the key type.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this),sexAdapter,listView,listItem,sex, nation_text, "type", false);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the collector that onCreate added this activity to.
        ActivityCollectorUtil.removeActivity(this);
    }



    @Override
    public void onLoad() {
        if(!isfull){
            // Advanced before the request, so the first load-more asks for page 2.
            nowPage+=1;
            String temp=page_param.getText().toString();
            List<TypeName> list=JSON.parseArray(temp,TypeName.class);
            NetParams netParams=new NetParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=order_list");
            netParams.addParameter("page",nowPage);
            if(list!=null){
                for (TypeName typeName:list){
                    netParams.addParameter(typeName.getName(),typeName.getId());
                }
            }
            for (TUser tUser:DBHelper.getInstance().getAppCookies()){
                netParams.addHeader("Cookie",tUser.getName()+"="+tUser.getRole());
            }
            // The request runs asynchronously through the handler, which appends the new rows and
            // redraws when the response arrives.
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            // Ends the loading indicator at once rather than waiting for the response.
            contentView.loadComplete();
        }else {
            // Delays the end-of-data toast and the indicator reset by 2 seconds.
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
        // A pull does not request data; it only redraws the list and ends the indicator after 1
        // second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }
}
