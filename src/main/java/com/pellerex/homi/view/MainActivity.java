/*
 * The whole content is a GeneralizaView built in code. BaseActivity's hooks run first and do
 * nothing here.
 */
package com.pellerex.homi.view;

import android.os.Bundle;

import com.pellerex.homi.view.pic.GeneralizaView;

/**
 * 概览页：全屏显示 GeneralizaView（滚动的背景与寄语）；向左滑动进入 MainTabActivity。
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GeneralizaView(this));
    }
}
