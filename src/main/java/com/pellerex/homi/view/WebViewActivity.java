/*
 * Shows a web page in a WebView titled "用户协议", loading the URL passed in the WebViewUrl extra. A
 * handler shows a spinner dialog on message 0 and hides it on message 1. loadurl sends 0 before
 * each load, and the chrome client sends 1 when progress reaches 100. Links tapped in the page
 * load through loadurl in the same view, and Back steps through the WebView history before
 * closing.
 */
package com.pellerex.homi.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellerex.homi.R;
import com.pellerex.homi.view.custom.TitleBarView;

/**
 * 用户协议
 */
public class WebViewActivity extends BaseActivity {
	private WebView wv;
	private String Url;
	private ProgressDialog pd;
	private Handler handler;
	private TitleBarView titleBar;//顶部标题栏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Must run before loadurl so Url is set; if the extra is missing, Url stays null and null
		// is what gets loaded.
		receiveMessage();
		init();
		loadurl(wv, Url);
	}

	/**
	 * 接收信息
	 */
	private void receiveMessage() {
		try {
			// Intent
			Intent intent = getIntent();
			if (intent != null) {
				// 接收传来的消息
				Bundle infod = intent.getExtras();
				if (infod != null) {
					// 接收消息
					Url = infod.getString("WebViewUrl");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void init() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("用户协议", "", false, "");
		titleBar.iconShow(true, true);
		titleBar.setHamiIcon(false);
		titleBar.setLeftViewListener(new View.OnClickListener() {//返回监听事件
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		// 设置进度条
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		// 消息处理器
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// 等待数据
						if (!WebViewActivity.this.isFinishing()) {
							pd.show();
						}
						break;
					case 1:
						// 隐藏数据
						if (pd != null) {
							pd.hide();
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true); // 支持js
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // scrollbar不占用屏幕空间
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// Returning true tells the WebView the app handled the link itself, through
				// loadurl with the spinner shown.
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 处理浏览器backward事件
		// 如果webview有历史记录则回到上次访问页面，否则关闭界面。
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 加载URL
	 */
	public void loadurl(final WebView view, final String url) {
		// A worker thread sends the show message, then posts the load back to the view's thread,
		// because loadUrl must run on the UI thread.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				view.post(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
