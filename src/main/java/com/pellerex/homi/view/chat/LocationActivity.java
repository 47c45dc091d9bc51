/*
 * Shows a title bar whose left icon closes the screen, and one text built from the latitude and
 * longitude strings read from the starting intent.
 */
package com.pellerex.homi.view.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;

/**
 * 聊天中位置消息的详情：显示消息所带的纬度、经度（extras "lat"、"lng"）。
 */
public class LocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("位置", "", false, "");
        titleBar.iconShow(true, false);
        titleBar.setLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView location = (TextView) findViewById(R.id.tv_location);
        // Both extras are read as strings; if one is absent, concatenation shows it as the text
        // null.
        location.setText("纬度: " + getIntent().getStringExtra("lat") + "\n经度: " + getIntent().getStringExtra("lng"));
    }
}
