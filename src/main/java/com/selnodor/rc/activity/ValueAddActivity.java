/*
 * Shows a fixed list of value-added services, split by two plain header rows, and opens
 * ResumePkgActivity for the chosen service. initView builds the rows and the adapter. The click
 * listener maps a row's position to a type key, so the row order in initView and the positions in
 * that switch must stay in step.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.ValueAdd;
import com.selnodor.rc.utils.ActivityCollectorUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Reuses the collect screen layout; the title text and the list contents are set in initView.
 */
@ContentView(R.layout.activity_collect)
public class ValueAddActivity extends MyBaseActivity {

    @ViewInject(R.id.lv_collect)
    private ListView lv_collect;

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    private TqAdapter<ValueAdd> tqAdapter;

    /**
     * Rows in display order; the click switch indexes into this list by position.
     */
    private List<ValueAdd> mValueAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    public void initView() {
        tv_domy.setText("增值服务");
        mValueAdd = new ArrayList<>();

        // Rows with icon 0 and arrow 0 act as section headers, here at positions 0 and 4. Example:
        // position 4 is the second header, so the two promotion entries sit at positions 5 and 6.
        mValueAdd.add(new ValueAdd(0, "套餐增值包", 0));
        mValueAdd.add(new ValueAdd(R.mipmap.jianlibao2, "简历包", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.duanxinbao2, "短信包", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.zhinengshaxin2, "智能刷新", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(0, "企业推广服务", 0));
        mValueAdd.add(new ValueAdd(R.mipmap.zhiweizhiding2, "职位置顶", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.jinjizhaopin, "紧急招聘", R.mipmap.back2));

        // The cast holds because mValueAdd was created as an ArrayList just above.
        tqAdapter = new TqAdapter<ValueAdd>((ArrayList<ValueAdd>) mValueAdd, R.layout.item_value_added) {

            @Override
            public void bindView(ViewHolder holder, ValueAdd obj) {
                holder.setImageResource(R.id.iv_icon, obj.getIv_icon());
                holder.setText(R.id.tv_name, obj.getTv_name());
                holder.setImageResource(R.id.iv_xiala, obj.getIv_xiala());

                // A header is recognised only by an icon of 0; it gets text size 20 and the
                // adapter's setBg background.
                if (obj.getIv_icon() == 0) {
                    holder.setTextSize(R.id.tv_name, 20);
                    holder.setBg();
                }
            }
        };
        lv_collect.setBackground(new ColorDrawable(Color.WHITE));
        // Opaque light grey divider, one pixel high, on a white list background.
        lv_collect.setDivider(new ColorDrawable(0xffdcdcdc));
        lv_collect.setDividerHeight(1);

        lv_collect.setAdapter(tqAdapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 4 are headers and fall to default, so tapping them does nothing.
                // Every other case passes the row's name as "title" and a service key as "type" to
                // ResumePkgActivity.
                Intent intent;
                switch (position) {
                    case 1:
                        intent = new Intent(getApplicationContext(), ResumePkgActivity.class);
                        intent.putExtra("title", mValueAdd.get(position).getTv_name());
                        intent.putExtra("type", "download_resume");
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(), ResumePkgActivity.class);
                        intent.putExtra("title", mValueAdd.get(position).getTv_name());
                        intent.putExtra("type", "sms");
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getApplicationContext(), ResumePkgActivity.class);
                        intent.putExtra("title", mValueAdd.get(position).getTv_name());
                        intent.putExtra("type", "auto_refresh_jobs");
                        startActivity(intent);
                        break;

                    case 5:
                        intent = new Intent(getApplicationContext(), ResumePkgActivity.class);
                        intent.putExtra("title", mValueAdd.get(position).getTv_name());
                        intent.putExtra("type", "stick");
                        startActivity(intent);
                        break;

                    case 6:
                        intent = new Intent(getApplicationContext(), ResumePkgActivity.class);
                        intent.putExtra("title", mValueAdd.get(position).getTv_name());
                        intent.putExtra("type", "emergency");
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the back icon is bound here; list taps go through the item click listener instead.
     */
    @Event({R.id.tv_buleback,})
    private void testInjectOnClick(View view) {
        switch (view.getId()) {

            case R.id.tv_buleback:
                finish();
                break;

            default:
                break;
        }
    }
}
