/*
 * Shows one image full screen, loading it from the address the caller passes in the "imgsrc"
 * intent extra. The activity registers itself with ActivityCollectorUtil on creation and removes
 * itself on destroy. The back control simply closes the screen.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ShowImageUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bigimg)
public class BigImgActivity extends MyBaseActivity{
    @ViewInject(R.id.bigimg)
    private ImageView bigimg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        Intent intent=getIntent();
        // If the extra is absent, url is null and is passed to ShowImageUtil unchanged.
        String url=intent.getStringExtra("imgsrc");
        ShowImageUtil.displaydDfault(bigimg,url);
    }

    @Event(R.id.tv_buleback)
    private void getEvent(View view) {
        switch (view.getId()) {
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
}
