/*
 * onCreate runs three hooks, in the order findViews, setListeners, initPage, after the platform's
 * onCreate. Each hook is empty here, so a subclass overrides only the ones it needs.
 */
package com.pellerex.homi.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类。子类先setContentView再调用super.onCreate，随后依次调用findViews、setListeners、initPage
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		setListeners();
		initPage();
	}

	/**
	 * 查找控件
	 */
	protected void findViews() {
	}

	/**
	 * 设置监听
	 */
	protected void setListeners() {
	}

	/**
	 * 初始化页面数据
	 */
	protected void initPage() {
	}
}
