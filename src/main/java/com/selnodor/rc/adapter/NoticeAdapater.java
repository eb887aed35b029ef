/*
 * Feeds BannerNotice items to a VerticalBannerView: it inflates an item_notice row, binds each
 * notice's title, and passes clicks to a TianqiJump listener.
 */
package com.selnodor.rc.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.beans.BannerNotice;
import com.selnodor.rc.listener.TianqiJump;
import com.taobao.library.BaseBannerAdapter;
import com.taobao.library.VerticalBannerView;

import java.util.List;

public class NoticeAdapater extends BaseBannerAdapter<BannerNotice> {
    private TianqiJump tianqiClicke;

    /**
     * Must be set before any title is clicked, because the click handler calls it directly.
     */
    public void setTianqiClicke(TianqiJump tq) {
        this.tianqiClicke = tq;
    }

    public NoticeAdapater(List<BannerNotice> datas) {
        super(datas);
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // The row is inflated without a parent, so no container's layout params are applied to its
        // root.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, null);
    }

    @Override
    public void setItem(View view, final BannerNotice data) {
        TextView title = (TextView) view.findViewById(R.id.noticeitem);
        title.setText(data.getTitle());
        // The listener is replaced each time setItem rebinds the view, so a click reports the
        // notice that is currently bound; it logs that notice and then hands it on.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("tanchu",data.toString());
                tianqiClicke.skipNotice(data);
            }
        });
    }
}
