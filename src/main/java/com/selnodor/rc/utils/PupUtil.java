/*
 * Builds and shows the app's popup pickers: single-choice lists that copy the choice into given
 * TextViews, post a request, or open another screen, plus filter panels for job lists, resume
 * lists and nested districts. Each popup inflates a layout and wraps it in a focusable PopupWindow
 * with a transparent background. It is then either centered with the host window dimmed through
 * bgAlpha, which is restored on dismiss, or dropped below an anchor view. The filter panels keep
 * their picks in static fields that outlive one popup. They merge those picks with the JSON list
 * of name/id pairs held in the page_param TextView, then build query parameters and call HttpUtil
 * with the caller's Handler. tqBoring is created only by pupGridResume, which is the method in
 * this class that calls initSec.
 */
package com.selnodor.rc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.ResumePkgActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.adapter.TqGridAdapter;
import com.selnodor.rc.beans.Boring;
import com.selnodor.rc.beans.Carousel;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.District;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.Promotion;
import com.selnodor.rc.beans.ResumeScreen;
import com.selnodor.rc.design.MultiGridView;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.listener.TypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PupUtil {

    /**
     * Selected grid positions for the four pickers in pupGrid, in grid order; -1 means nothing is
     * selected. pupGrid reapplies them each time it opens, so a picked cell stays highlighted
     * across popups. The setters let callers preset or clear them.
     */
    private static int reset1 = -1;
    private static int reset2 = -1;
    private static int reset3 = -1;
    private static int reset4 = -1;

    /**
     * Each list holds at most the one Category last tapped in the matching pupGrid grid. The sure
     * button reads element 0 of each non-empty list into the request, and restart empties them.
     */
    private static List<Category> list1;
    private static List<Category> list2;
    private static List<Category> list3;
    private static List<Category> list4;

    /**
     * Sets the position pupGrid highlights in its first grid the next time it opens; pass -1 to
     * open with nothing highlighted.
     */
    public static void setReset1(int reset1) {
        PupUtil.reset1 = reset1;
    }

    public static void setReset2(int reset2) {
        PupUtil.reset2 = reset2;
    }

    public static void setReset3(int reset3) {
        PupUtil.reset3 = reset3;
    }

    public static void setReset4(int reset4) {
        PupUtil.reset4 = reset4;
    }


    /**
     * Each field becomes its grid's parameter name ("nature", "education", "experience", "jobtag")
     * once an item there is tapped. The sure button drops any page_param pair whose name equals
     * one of these, so a grid's old value is replaced and not sent twice. Until its grid is
     * tapped, a field keeps its initial value and removes nothing on that grid's behalf.
     */
    private static String jobtp1="tianqi";
    private static String jobtp2="tianqi";
    private static String jobtp3="tianqi";
    private static String jobtp4="tianqi";

    /**
     * Shows list in a centered popup of the given width, over a window dimmed to half. Tapping a
     * row writes the Need's name into type and its id into type_id, then closes the popup. list
     * must really be an ArrayList, because the adapter constructor casts it.
     */
    public static void initPopWindow(final View view, int id, final Context mContext, int width, List<Need> list, final TextView type, final TextView type_id){
        View vv = LayoutInflater.from(mContext).inflate(id, null,false);
        MultiListView listview = (MultiListView) vv.findViewById(R.id.listview);
        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        // Returning false leaves each touch unconsumed, so it goes on to the popup's normal
        // handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        // Dimming here and restoring full alpha in the dismiss listener keeps the two paired, so
        // every way of closing the popup, outside taps included, brightens the window again.
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });

        // Each row shows the name in R.id.name and the numeric id as text in R.id.code.
        TqAdapter<Need> tqAdapter = new TqAdapter<Need>((ArrayList<Need>)list, R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, Need obj) {
                holder.setText(R.id.name, obj.getName());
                holder.setText(R.id.code, String.valueOf(obj.getId()));
            }
        };

        listview.setAdapter(tqAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Need obj = (Need) parent.getItemAtPosition(position);
                type.setText(obj.getName());
                type_id.setText(String.valueOf(obj.getId()));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * These track the path in initDistrict. str joins every name tapped so far, cur_str is the
     * last name tapped, and parent_id is that district's parent id, which backgrade uses to go up
     * a level. All three are static, so a path left unfinished carries into the next initDistrict
     * popup.
     */
    private static  String str="";
    private  static String parent_id;
    private static String cur_str;

    /**
     * Every choice made in initSec is added here as a Carousel of (title sign, name, id), and
     * pupGridResume replays the list to refill rows of rs. Nothing in this class removes entries.
     * Replay runs in insertion order, so a later pick for the same sign overwrites an earlier one
     * on the row.
     */
    private static List<Carousel> lunab=new ArrayList<>();
    /**
     * Holds the (sign, id) pairs picked during the current pupGridResume popup. pupGridResume
     * recreates it on every call, and it is null before the first call, so initSec's click handler
     * needs pupGridResume to have run first.
     */
    private static List<Boring> tqBoring;
    /**
     * Drops a full-width list below view with the list height fixed to heght pixels, without
     * dimming the window. A tap writes the Need's id into tv_id and its name into tv_content. It
     * also records the pick under ts in both lunab, for later redisplay, and tqBoring, for the
     * pending request.
     */
    public static void initSec(View view,int id,final Context mContext,List list,final TextView tv_id,final TextView tv_content,final String ts,int heght){
        View vv = LayoutInflater.from(mContext).inflate(id, null,false);
        final PopupWindow popupWindow = new PopupWindow(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listview = vv.findViewById(R.id.listview);
        // Fixing the ListView's own height caps how far a long option list extends below the
        // anchor; beyond that the list scrolls.
        ViewGroup.LayoutParams parpm = listview.getLayoutParams();
        parpm.height=heght;
        listview.setLayoutParams(parpm);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAsDropDown(view, 0,0);

        TqAdapter<Need> tqAdapter=new TqAdapter<Need>((ArrayList<Need>)list,R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, Need obj) {
                holder.setText(R.id.name,obj.getName());
                holder.setText(R.id.code,String.valueOf(obj.getId()));
            }
        };

        listview.setAdapter(tqAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Need obj = (Need) parent.getItemAtPosition(position);
                tv_id.setText(String.valueOf(obj.getId()));
                tv_content.setText(obj.getName());
                // pupGridResume maps the titles "sex", "age", "major", "wage", "tag" and "settr"
                // to rows 0 to 5. ts must be one of these for the pick to reappear on its row next
                // time.
                lunab.add(new Carousel(ts,obj.getName(),String.valueOf(obj.getId())));
                // are_sure uses a Boring's first value as the query parameter name and its second
                // as the value. For example, ts "sex" and a tapped id of 1 store ("sex","1"),
                // which later sends sex=1.
                tqBoring.add(new Boring(ts,String.valueOf(obj.getId())));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 背景透明度
     * 取值范围0.0-1.0
     * @param bgAlpha
     */
    public static void bgAlpha(float bgAlpha,Context context) {
        // context must be an Activity, or this cast throws ClassCastException. The alpha applies
        // to the whole host window: the centered popups pass 0.5f on show and 1f on dismiss.
        Activity ac = (Activity) context;
        WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ac.getWindow().setAttributes(lp);
    }

    /**
     * Same centered, dimmed popup using the pup_selectlist layout, but a tap only writes the name
     * into tv_name. The row is read from mNeed by position, so mNeed must be the same list the
     * adapter shows.
     */
    public static void initSelect(View view,final List<Need> mNeed, final TextView tv_name,final Context mContext,int width){
        View vv = LayoutInflater.from(mContext).inflate(R.layout.pup_selectlist, null,false);
        ListView listview = vv.findViewById(R.id.listview);
        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });

        TqAdapter<Need> tqAdapter=new TqAdapter<Need>((ArrayList<Need>)mNeed,R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, Need obj) {
                holder.setText(R.id.name,obj.getName());
                holder.setText(R.id.code,String.valueOf(obj.getId()));
            }
        };

        listview.setAdapter(tqAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_name.setText(mNeed.get(position).getName());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Tapping a row posts the resume_label request with did and with sign set to the row's id. The
     * popup closes at once, and the response arrives later through handler.
     */
    public static void initPup(View view, final List<Need> mNeed, final Context mContext, int width, final String did, final String BaseUrl, final Handler handler){
        View vv = LayoutInflater.from(mContext).inflate(R.layout.pup_box, null,false);
        ListView listview = vv.findViewById(R.id.listview);
        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });

        TqAdapter<Need> tqAdapter=new TqAdapter<Need>((ArrayList<Need>)mNeed,R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, Need obj) {
                holder.setText(R.id.name,obj.getName());
                holder.setText(R.id.code,String.valueOf(obj.getId()));
            }
        };

        listview.setAdapter(tqAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetParams params=new NetParams(BaseUrl+"index.php?m=appapi&c=company&a=resume_label");
                params.addQueryStringParameter("did",did);
                params.addQueryStringParameter("sign",String.valueOf(mNeed.get(position).getId()));
                // The handler, the charset and the success and fail codes from ConfigUtil are
                // passed along so HttpUtil can report the outcome back to the caller.
                HttpUtil.HttpsPostX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode, ConfigUtil.failCode);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Lists promotions by name and job id. Tapping one opens ResumePkgActivity with the promotion
     * name as title, a type derived from its service name, fromMg set to true, and the caller's
     * jid and jname as click_id and click_name.
     */
    public static void initPupTwo(View view, List<Promotion> list, final Context mContext, int width, final String jid, final String jname){
        View vv = LayoutInflater.from(mContext).inflate(R.layout.pup_box, null,false);
        ListView listview = vv.findViewById(R.id.listview);
        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });

        TqAdapter<Promotion> tqAdapter=new TqAdapter<Promotion>((ArrayList<Promotion>)list,R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, Promotion obj) {
                holder.setText(R.id.name,obj.getPromotion_name());
                holder.setText(R.id.code,obj.getJobs_id());
            }
        };
        listview.setAdapter(tqAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Promotion p = (Promotion) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ResumePkgActivity.class);
                intent.putExtra("title",p.getPromotion_name());
                // "service_stick" maps to "stick", "service_emergency" to "emergency" and
                // "service_refresh" to "auto_refresh_jobs". Any other service name leaves the type
                // extra unset. A null service name makes the string switch throw
                // NullPointerException.
                switch (p.getService_name()){
                    case "service_stick":
                        intent.putExtra("type","stick");
                        break;
                    case "service_emergency":
                        intent.putExtra("type","emergency");
                        break;
                    case "service_refresh":
                        intent.putExtra("type","auto_refresh_jobs");
                        break;
                }
                intent.putExtra("fromMg",true);
                intent.putExtra("click_id",jid);
                intent.putExtra("click_name",jname);
                mContext.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Filter panel with four single-choice grids shown below view. sure merges the picks into
     * page_param and sends the jobs_list request, while restart clears the picks. The picks live
     * in the static reset, list and jobtp fields, so they survive closing and reopening the panel.
     */
    public static void pupGrid(View view, int height, final Context mContext, List<Category> jper, List<Category> jedu, List<Category> jexp, List<Category> jtag,
                               String baseUrl, Handler handler, TextView page_param){

        View vv = LayoutInflater.from(mContext).inflate(R.layout.pup_gradview, null,false);
        TextView sure=vv.findViewById(R.id.sure);
        TextView restart=vv.findViewById(R.id.restart);
        MultiGridView mg_xz=vv.findViewById(R.id.gongzuoxingzhi);
        MultiGridView mg_xl=vv.findViewById(R.id.xueliyaoqiu);
        MultiGridView mg_jy=vv.findViewById(R.id.gongzuojingyan);
        MultiGridView mg_fl=vv.findViewById(R.id.fulidaiyu);
        ScrollView sl_test=vv.findViewById(R.id.sl_test);
        final PopupWindow popupWindow = new PopupWindow(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The ScrollView gets the fixed height, so the four grids scroll together inside a panel
        // of that many pixels.
        ViewGroup.LayoutParams parpm = sl_test.getLayoutParams();
        parpm.height=height;
        sl_test.setLayoutParams(parpm);

        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAsDropDown(view, 0,0);

        // The adapters get new lists holding the caller's elements. All four lists are filled only
        // when jper is non-null and non-empty; in that case jedu, jexp and jtag must also be
        // non-null, because addAll(null) throws. If jper is null or empty, all four grids stay
        // empty.
        List<Category> jpp=new ArrayList<>();
        List<Category> jee=new ArrayList<>();
        List<Category> jee2=new ArrayList<>();
        List<Category> jtt4=new ArrayList<>();

        if (jper!=null&&!jper.isEmpty()){
            jpp.addAll(jper);
            jee.addAll(jedu);
            jee2.addAll(jexp);
            jtt4.addAll(jtag);
        }
        final TqGridAdapter tq1=new TqGridAdapter<Category>((ArrayList<Category>)jpp,R.layout.item_adapter_grid) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.name,obj.getName());
            }
        };
        final TqGridAdapter tq2=new TqGridAdapter<Category>((ArrayList<Category>)jee,R.layout.item_adapter_grid) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.name,obj.getName());
            }
        };
        final TqGridAdapter tq3=new TqGridAdapter<Category>((ArrayList<Category>)jee2,R.layout.item_adapter_grid) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.name,obj.getName());
            }
        };
        final TqGridAdapter tq4=new TqGridAdapter<Category>((ArrayList<Category>)jtt4,R.layout.item_adapter_grid) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.name,obj.getName());
            }
        };
        mg_xz.setAdapter(tq1);
        mg_xl.setAdapter(tq2);
        mg_jy.setAdapter(tq3);
        mg_fl.setAdapter(tq4);

        mg_xz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped cell and sets jobtp1 so sure strips the previous nature
                // pair. The position is stored in reset1 for the next open, and the Category in
                // list1 for the request.
                tq1.setSelectPosition(position);
                tq1.notifyDataSetChanged();
                jobtp1="nature";
                Category p = (Category) parent.getItemAtPosition(position);
                reset1=position;
                // A fresh list holding only p replaces list1, so it never holds more than one
                // element.
                list1=new ArrayList<>();
                list1.clear();
                list1.add(p);

            }
        });
        mg_xl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tq2.setSelectPosition(position);
                tq2.notifyDataSetChanged();
                jobtp2="education";
                Category p = (Category) parent.getItemAtPosition(position);
                reset2=position;
                list2=new ArrayList<>();
                list2.clear();
                list2.add(p);
            }
        });
        mg_jy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tq3.setSelectPosition(position);
                tq3.notifyDataSetChanged();
                jobtp3="experience";
                Category p = (Category) parent.getItemAtPosition(position);
                reset3=position;
                list3=new ArrayList<>();
                list3.clear();
                list3.add(p);
            }
        });
        mg_fl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tq4.setSelectPosition(position);
                tq4.notifyDataSetChanged();
                jobtp4="jobtag";
                Category p = (Category) parent.getItemAtPosition(position);
                reset4=position;
                list4=new ArrayList<>();
                list4.clear();
                list4.add(p);
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page_param holds the JSON array of TypeName filters the list currently uses. For
                // example, with pairs (nature,3) and (keyword,abc) and jobtp1 set to "nature", the
                // loop below keeps only (keyword,abc).
                String pp=page_param.getText().toString();
                List<TypeName> tt=new ArrayList<>();
                // types may be null, for instance when page_param's text cannot be parsed into an
                // array; in that case no old pairs are kept.
                List<TypeName> types= JSON.parseArray(pp,TypeName.class);
                if (types!=null){
                    for (TypeName t:types) {
                        if (!(TextUtils.equals(t.getName(),jobtp1)||TextUtils.equals(t.getName(),jobtp2)||TextUtils.equals(t.getName(),jobtp3)||TextUtils.equals(t.getName(),jobtp4))){
                            tt.add(t);
                        }
                    }
                }

                // Parameters go in this order: the kept old pairs, then each grid's current pick.
                NetParams params=new NetParams(baseUrl+"index.php?m=appapi&c=jobs&a=jobs_list");
                if (types!=null){
                    for (TypeName type:tt) {
                        params.addParameter(type.getName(),type.getId());
                    }
                }

                // Only grids with a current pick add a pair. After restart the lists are empty,
                // but the jobtp fields stay set. So a grid that was tapped and then reset has its
                // old pair filtered out above and none re-added, which removes that filter.
                if (list1!=null&&!list1.isEmpty()){
                    params.addParameter("nature",list1.get(0).getId());
                    TypeName a=new TypeName("nature",list1.get(0).getId());
                    tt.add(a);
                }
                if (list2!=null&&!list2.isEmpty()){
                    params.addParameter("education",list2.get(0).getId());
                    TypeName a2=new TypeName("education",list2.get(0).getId());
                    tt.add(a2);
                }
                if (list3!=null&&!list3.isEmpty()){
                    params.addParameter("experience",list3.get(0).getId());
                    TypeName a3=new TypeName("experience",list3.get(0).getId());
                    tt.add(a3);
                }
                if (list4!=null&&!list4.isEmpty()){
                    params.addParameter("jobtag",list4.get(0).getId());
                    TypeName a4=new TypeName("jobtag",list4.get(0).getId());
                    tt.add(a4);
                }
                // The merged pairs are written back to page_param, so later panels start from this
                // filter set. The GET goes out through TqGetX and its response reaches handler.
                String fj=JSON.toJSONString(tt);
                LogUtils.LOGI("page_param",fj);
                page_param.setText(fj);
                HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

                popupWindow.dismiss();
            }
        });

        // Reapplies positions stored by earlier taps so a reopened panel shows the earlier picks.
        // A stored position only points at the same item if the grids get their items in the same
        // order as before.
        if (reset1!=-1){
            tq1.setSelectPosition(reset1);
        }
        if (reset2!=-1){
            tq2.setSelectPosition(reset2);
        }
        if (reset3!=-1){
            tq3.setSelectPosition(reset3);
        }
        if (reset4!=-1){
            tq4.setSelectPosition(reset4);
        }


        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the highlights, the stored positions and the chosen categories in memory
                // only. page_param and the server are not touched until sure is pressed.
                tq1.setSelectPosition(-1);
                tq2.setSelectPosition(-1);
                tq3.setSelectPosition(-1);
                tq4.setSelectPosition(-1);

                reset1=-1;
                reset2=-1;
                reset3=-1;
                reset4=-1;

                if (list1!=null){
                    list1.clear();
                }
                if (list2!=null){
                    list2.clear();
                }
                if (list3!=null){
                    list3.clear();
                }
                if (list4!=null){
                    list4.clear();
                }
                tq1.notifyDataSetChanged();
                tq2.notifyDataSetChanged();
                tq3.notifyDataSetChanged();
                tq4.notifyDataSetChanged();
            }
        });

    }

    /**
     * Collects id-to-name pairs for row 2 of pupGridResume and is recreated on each call. Repeated
     * taps on that row in one popup putAll into the same map, so duplicate ids collapse to one
     * entry.
     */
    private static   Map tqMap;
    /**
     * Shows a list of filter rows from rs below v. Tapping a row opens an initSec picker whose
     * options come from data under the row's sign. are_sure merges the picks with page_param and
     * requests resume_list. rs needs as many rows as the titles replayed from lunab address, up to
     * six.
     */
    public static void pupGridResume(View v,Context mContext, List<ResumeScreen> rs, Map data, LUser user, String baseUrl, Handler handler, int heght,TextView page_param) {
        View vv = LayoutInflater.from(mContext).inflate(R.layout.pup_resume, null,false);
        ListView ls_screen=vv.findViewById(R.id.ls_screen);
        TextView are_reset=vv.findViewById(R.id.are_reset);
        TextView are_sure=vv.findViewById(R.id.are_sure);

        // Both are reset for this popup; tqBoring must exist before any initSec tap adds to it.
        tqMap=new HashMap();
        tqBoring=new ArrayList<>();
        JSON.parseArray(page_param.getText().toString(),TypeName.class);

        // Replays earlier picks into the rows: each Carousel's title selects a fixed row, and its
        // content and url become that row's content and id. For example, ("age", name, "3") sets
        // rs.get(1) to that name and id "3".
        if (lunab!=null){
            LogUtils.LOGI("luna",lunab.toString());
            for (Carousel car:lunab) {
                if (TextUtils.equals(car.getTitle(),"sex")){
                    rs.get(0).setContent(car.getContent());
                    rs.get(0).setId(car.getUrl());
                }else if (TextUtils.equals(car.getTitle(),"age")){
                    rs.get(1).setContent(car.getContent());
                    rs.get(1).setId(car.getUrl());
                }else if (TextUtils.equals(car.getTitle(),"major")){
                    rs.get(2).setContent(car.getContent());
                    rs.get(2).setId(car.getUrl());
                }else if (TextUtils.equals(car.getTitle(),"wage")){
                    rs.get(3).setContent(car.getContent());
                    rs.get(3).setId(car.getUrl());
                }else if (TextUtils.equals(car.getTitle(),"tag")){
                    rs.get(4).setContent(car.getContent());
                    rs.get(4).setId(car.getUrl());
                }else if (TextUtils.equals(car.getTitle(),"settr")){
                    rs.get(5).setContent(car.getContent());
                    rs.get(5).setId(car.getUrl());
                }
            }
        }

        final PopupWindow popupWindow = new PopupWindow(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAsDropDown(v, 0,0);

        TqAdapter ad=new TqAdapter<ResumeScreen>((ArrayList<ResumeScreen>)rs,R.layout.item_resume_screen) {
            @Override
            public void bindView(ViewHolder holder, ResumeScreen obj) {

                holder.setText(R.id.tv_title,obj.getTitle());
                holder.setText(R.id.tv_content,obj.getContent());
                holder.setText(R.id.tv_id,obj.getId());
                holder.setText(R.id.tv_title_sign,obj.getTitle_sign());
            }
        };
        ls_screen.setAdapter(ad);
        ls_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // tv_id and tv_content belong to the tapped row, so initSec writes the pick
                // straight into the row's views, not into rs. rs only changes when a later
                // pupGridResume replays lunab.
                final TextView tv_id=view.findViewById(R.id.tv_id);
                final TextView tv_content=view.findViewById(R.id.tv_content);
                ResumeScreen rss= (ResumeScreen) parent.getItemAtPosition(position);

                // Row 0 uses a fixed three-option list with ids 0, 1 and 2. Row 2 builds its
                // options from a map of id keys to names. Every other row parses its data array
                // directly into Need objects.
                switch (position){
                    case 0:
                        List<Need> liit=new ArrayList<>();
                        liit.add(new Need(0,"不限"));
                        liit.add(new Need(1,"男"));
                        liit.add(new Need(2,"女"));
                        initSec(v,R.layout.pup_selectlist,mContext,liit,tv_id,tv_content,rss.getTitle_sign(),heght);
                        break;

                    case 2:
                        // Row 2's entry in data must be a JSONArray of objects whose keys are
                        // numeric ids and whose values are names. For example,
                        // [{"5":"x"},{"7":"y"}] gives (0,"不限"), (5,"x") and (7,"y"). The order
                        // follows HashMap iteration, not the input. A key that is not an integer
                        // throws NumberFormatException.
                        JSONArray jj= (JSONArray) data.get(rss.getSign());
                        for (int i=0;i<jj.size();i++){
                            Map mm=JSONObject.toJavaObject(jj.getJSONObject(i),Map.class);
                            tqMap.putAll(mm);
                        }
                        List<Need> need2=new ArrayList<>();
                        need2.add(new Need(0,"不限"));
                        Set<Map.Entry<String,Object>> set=tqMap.entrySet();
                        for (Map.Entry<String,Object> map:set) {
                            need2.add(new Need(Integer.parseInt(map.getKey()),map.getValue().toString()));
                        }
                        initSec(v,R.layout.pup_selectlist,mContext,need2,tv_id,tv_content,rss.getTitle_sign(),heght);
                        break;

                    default:
                        // Here data must hold a JSONArray under the row's sign whose objects map
                        // onto Need fields; any other value fails the cast.
                        JSONArray svv= (JSONArray) data.get(rss.getSign());
                        List<Need> ls=JSONObject.parseArray(svv.toJSONString(),Need.class);
                        LogUtils.LOGI("ResumeScreen",ls.toString());
                        initSec(v,R.layout.pup_selectlist,mContext,ls,tv_id,tv_content,rss.getTitle_sign(),heght);
                        break;

                }
            }
        });

        are_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every pick made in this popup and rebinds the rows from rs, so they show
                // what they showed when the popup opened. lunab keeps the picks, so they reappear
                // the next time pupGridResume runs.
                if (tqBoring!=null){
                    tqBoring.clear();
                ad.notifyDataSetChanged();
                }

            }
        });
        are_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps each old page_param pair whose name differs from every picked sign, then
                // appends the picks. For example, with (sex,0) and (keyword,k) in page_param and
                // ("sex","2") picked, the request sends keyword=k and sex=2. page_param then
                // becomes [(keyword,k),(sex,2)].
                String pp=page_param.getText().toString();

                List<TypeName> tt=new ArrayList<>();
                List<TypeName> bb=new ArrayList<>();
                List<TypeName> types= JSON.parseArray(pp,TypeName.class);
                if (types!=null){
                    for (TypeName t:types) {
                        for (Boring b:tqBoring) {
                            if (TextUtils.equals(t.getName(),b.getLog_value())){
                                bb.add(t);
                            }
                        }
                    }
                    tt.addAll(types);
                    tt.removeAll(bb);
                }


                NetParams params=new NetParams(baseUrl+"index.php?m=appapi&c=resume&a=resume_list");
                if (types!=null){
                    for (TypeName type:tt) {
                        params.addParameter(type.getName(),type.getId());
                    }
                }
                // Picks are appended in tap order. If the same row was picked twice, both pairs
                // are added, the later one after the earlier.
                for (int i=0;i<tqBoring.size();i++){
                    params.addParameter(tqBoring.get(i).getLog_value(),tqBoring.get(i).getLog_addtime());
                    TypeName tj=new TypeName(tqBoring.get(i).getLog_value(),tqBoring.get(i).getLog_addtime());
                    tt.add(tj);
                }

                String pj=JSON.toJSONString(tt);
                page_param.setText(pj);
                HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sizes gridView for four columns: rows = ceil(size / 4), and height = rows × item height +
     * (rows − 1) × spacing + 10. For example, 9 items with 60 px items and 8 px spacing give 3
     * rows and 180 + 16 + 10 = 206 px. An empty list leaves the grid untouched. gridView must
     * carry LinearLayout.LayoutParams, or the cast throws.
     */
    private static void resetGridviewHeight(ArrayList<Category> list, Context context, GridView gridView) {

        if (list.size()==0){
            return;
        }
        View item = LayoutInflater.from(context).inflate(R.layout.item_adapter_grid, null);
        // A measure spec of 0 means UNSPECIFIED with size 0, so the item reports its natural
        // height.
        item.measure(0,0);
        int itemHeight =  item.getMeasuredHeight();//获取gridView一行的高度
        int verticalSpacing = gridView.getVerticalSpacing();//获取gridVeiw间距
        int numRows=0;//获取需要多少行
        if (list.size()%4==0){
            numRows=list.size()/4;
        }else {
            numRows=list.size()/4+1;
        }
        LogUtils.LOGI("dongdianzhou","resetGridviewHeight:itemHeight:"+itemHeight+" verticalSpacing:"+verticalSpacing
       +" numColumns:"+numRows);


        int a=numRows*itemHeight;
        int b=(numRows-1)*verticalSpacing;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();//取出gridview布局参数
        layoutParams.height = a+b+10;//设置gridview高度
        gridView.setLayoutParams(layoutParams);

    }


    /**
     * Centered, dimmed popup with one EditText. sure posts the trimmed text as comkeyword to
     * shield_company_add and closes the popup.
     */
    public static void initPopEdit(View view, int id, final Context mContext, int width, final String baseUrl, final Handler handler, LUser user){
        View vv = LayoutInflater.from(mContext).inflate(id, null,false);

        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });
        EditText username=vv.findViewById(R.id.username);
        Button sure=vv.findViewById(R.id.sure);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=username.getText().toString().trim();
                NetParams params=new NetParams(baseUrl+"index.php?m=appapi&c=personal&a=shield_company_add");
                // The check runs after trimming, so input made only of whitespace counts as empty;
                // it shows a toast and leaves the popup open.
                if ("".equals(str)){
                    ConfigUtil.showToast(mContext,"不能输入空");
                    return;
                }
                params.addBodyParameter("comkeyword",str);
                HttpUtil.HttpsPostX(handler,params,ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Preselects the public button when privacy is "1" and the secrecy button for any other value,
     * null included. btn5 then posts the chosen setting for resume_id.
     */
    public static void initPopResume(View view, int id, final Context mContext, int width, final String baseUrl, final Handler handler, final String resume_id,String privacy){
        View vv = LayoutInflater.from(mContext).inflate(id, null,false);

        final PopupWindow popupWindow = new PopupWindow(vv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        bgAlpha(0.5f,mContext);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,mContext);
            }
        });
        final TextView btn5 = vv.findViewById(R.id.btn5);
        RadioButton resume_public=vv.findViewById(R.id.resume_public);
        RadioButton resume_secrecy=vv.findViewById(R.id.resume_secrecy);
        RadioGroup radgroup=vv.findViewById(R.id.radioGroup);

        if (TextUtils.equals(privacy,"1")){
            resume_public.setChecked(true);
        }else {
            resume_secrecy.setChecked(true);
        }

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every child of radgroup is cast to RadioButton. The first checked one decides
                // the value: text equal to "简历公开" sends display=1, anything else sends 0. pid goes
                // as a body parameter. If no button is checked, nothing is sent and the popup
                // stays open.
                for (int i = 0; i < radgroup.getChildCount(); i++) {
                    RadioButton radiobutton = (RadioButton)radgroup.getChildAt(i);
                    if (radiobutton.isChecked()) {
                        String p="简历公开".equals(radiobutton.getText().toString())?"1":"0";
                        NetParams params=new NetParams(baseUrl+"index.php?m=appapi&c=personal&a=save_resume_privacy");
                        params.addBodyParameter("pid",resume_id);
                        params.addParameter("display",p);
                        HttpUtil.HttpsPostX(handler,params,ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

                        popupWindow.dismiss();

                        break;
                    }
                }

            }
        });

    }



    /**
     * Drill-down district picker shown below view. jsonObject maps a parent id to an object of
     * child districts, and key "0" holds the top level. Tapping a district with children replaces
     * the list with them. Tapping one without children sets the citycategory filter in page_param,
     * sends a GET to BaseUrl with all pairs, empties mlist and closes the popup. A null jsonObject
     * leaves the popup empty.
     */
    public static void initDistrict(View view,JSONObject jsonObject, final Context context,int heght, final String BaseUrl, final Handler handler, final List mlist, final TextView sex_text, final TextView page_param){

        View vv = LayoutInflater.from(context).inflate(R.layout.pup_district, null,false);
        ListView lv_district=vv.findViewById(R.id.ls_district);
        final TextView dis_cont=vv.findViewById(R.id.dis_cont);
        TextView backgrade=vv.findViewById(R.id.backgrade);
        final PopupWindow popupWindow = new PopupWindow(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ViewGroup.LayoutParams parpm = lv_district.getLayoutParams();
        parpm.height=heght;
        lv_district.setLayoutParams(parpm);

        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//要为popWindow设置一个背景才有效
        popupWindow.showAsDropDown(view, 0,0);

        if (jsonObject!=null) {

            final Map map=JSONObject.toJavaObject(jsonObject, Map.class);
            Map map2=JSONObject.toJavaObject(jsonObject.getJSONObject("0"),Map.class);

            final List<District> ld=new ArrayList<>();
            // The first row carries null ids. Tapping it finds no child entry, so it takes the
            // leaf path and sends citycategory with that null id.
            ld.add(new District(null,null,null,"不限"));
            for (Object ss:map2.values()) {
                District ss1=JSON.parseObject(ss.toString(),District.class);
                ld.add(ss1);
            }

            final TqAdapter aDis=new TqAdapter<District>((ArrayList<District>)ld,R.layout.item_listview) {
                @Override
                public void bindView(ViewHolder holder, District obj) {
                    holder.setText(R.id.name,obj.getCategoryname());
                    holder.setText(R.id.code,obj.getId());
                }
            };

            lv_district.setPadding(0,0,0,0);
            lv_district.setAdapter(aDis);
            lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    District dis1=(District) parent.getItemAtPosition(position);

                    // sex_text shows the latest tapped name whether or not the district has
                    // children.
                    sex_text.setText(dis1.getCategoryname());

                    // For example, tapping A and then its child B makes str "AB", cur_str "B", and
                    // parent_id B's parent id.
                    str=str+dis1.getCategoryname();
                    parent_id=dis1.getParentid();
                    cur_str=dis1.getCategoryname();
                    dis_cont.setText(str);

                    String disId=dis1.getId();

                    // Children are looked up by the tapped district's id. A missing or empty entry
                    // marks the district as a leaf.
                    JSONObject jo=(JSONObject) map.get(disId);
                    if (jo==null||jo.isEmpty()|| "null".equals(jo)){
                        // On a leaf, str is emptied so the next popup starts a fresh path. mlist,
                        // the caller's list, is emptied before the request. Any earlier
                        // citycategory pair is replaced by the new one.
                        str="";
                        mlist.clear();

                        String pp = page_param.getText().toString();
                        List<TypeName> typeNames = new ArrayList<>();
                        List<TypeName> types = JSON.parseArray(pp, TypeName.class);
                        if (types != null) {
                            for (TypeName dis : types) {
                                if (!TextUtils.equals(dis.getName(), "citycategory")) {
                                    typeNames.add(dis);
                                }
                            }
                        }
                        typeNames.add(new TypeName("citycategory", dis1.getId()));
                        String fj = JSON.toJSONString(typeNames);
                        LogUtils.LOGI("page_param", fj);
                        page_param.setText(fj);
                        NetParams params=new NetParams(BaseUrl);
                        for (TypeName t : typeNames) {
                            params.addParameter(t.getName(), t.getId());
                        }
                        HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName, ConfigUtil.successCode,ConfigUtil.failCode);
                    popupWindow.dismiss();
                    }else {

                        // The children replace ld in place, so aDis, which holds ld, redraws them.
                        // Unlike backgrade, this path does not re-add the "不限" row at deeper
                        // levels.
                        Map map1=JSONObject.toJavaObject(jo,Map.class);
                        ld.clear();
                    for (Object s:map1.values()) {
                        District d1=JSON.parseObject(s.toString(),District.class);
                        ld.add(d1);
                    }
                    aDis.notifyDataSetChanged();

                }
            }});
            
            backgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Goes up a level only while a path exists: cur_str is removed from str, and
                    // the list reloads from map.get(parent_id) with the "不限" row first. Afterwards
                    // cur_str becomes the remaining path and parent_id becomes "0". For example,
                    // with path "AB", one press leaves "A" and lists A's children. A second press
                    // removes "A" and lists the top level. Then str is empty, so further presses
                    // do nothing.
                    if (!TextUtils.isEmpty(str)){
                        str=str.replace(cur_str,"");
                        dis_cont.setText(str);
                        
                        JSONObject tt= (JSONObject) map.get(parent_id);
                        Map map1=JSONObject.toJavaObject(tt,Map.class);

                        ld.clear();
                        ld.add(new District(null,null,null,"不限"));
                    for (Object s:map1.values()) {
                        District d1=JSON.parseObject(s.toString(),District.class);
                        ld.add(d1);
                    }
                    aDis.notifyDataSetChanged();

                        cur_str=str;
                        parent_id="0";
                }}
            });

        }

    }
}
