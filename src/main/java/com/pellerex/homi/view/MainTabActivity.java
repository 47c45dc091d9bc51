/*
 * Hosts the app's four-tab main screen and handles app-wide broadcasts while it is alive. onCreate
 * builds the tabs from two parallel arrays, positions the unread-message badge, registers a
 * permission-guarded receiver and starts a background fetch of the protocol address used by the
 * options menu. The receiver keeps the badge in step with the shared counter
 * CurrentUserInfo.chat_msg_count. It also counts failed socket connections to choose between a
 * silent re-login and a retry dialog, and sends logout, timeout and refresh events on to other
 * screens. Tab switches reset that counter and move the highlight background, and the back key
 * sends the user to the home launcher instead of closing the screen.
 */
package com.pellerex.homi.view;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseComm;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.UserSttingInfo;
import com.pellerex.homi.view.chat.HomiSessionActivity;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.TimeOutActivity;
import com.pellerex.homi.view.mainpage.NewMainActivity;
import com.pellerex.homi.view.mood.MoodUserListActivity;
import com.pellerex.homi.view.world.HoWorldActivity;
import com.pellerex.homi.view.world.OpinionActivity;

import java.util.HashMap;
import java.util.Map;

public class MainTabActivity extends TabActivity{
	private TabHost m_tabHost;
	/**
	 * Icon for each tab, matched by position to intentArray. Both arrays must stay the same
	 * length, because init builds one tab per class and getTabItemView indexes this array with the
	 * same position.
	 */
	private int[] image_id = { R.drawable.mapping,
			R.drawable.with_the_life, R.drawable.session,R.drawable.ho_world};
	/**
	 * Activity shown in each tab. Its position becomes the tab tag string ("0" to "3"), which
	 * onTabChanged parses back to choose the highlight.
	 */
	private Class<?>[] intentArray = { NewMainActivity.class,MoodUserListActivity.class,
			HomiSessionActivity.class, HoWorldActivity.class};

	private SMSReceiver receiver;
	private LayoutInflater mLayoutInflater;
	private TextView tv_msg_count;
	/**
	 * Set by the first "push.notification" broadcast, so later ones only update the count and
	 * raise no further notification for the life of this activity instance.
	 */
	private boolean isFirst = false;
	/**
	 * False only while tab 2 is selected. While it is false, incoming message broadcasts still
	 * raise the counter but leave the badge alone.
	 */
	private boolean isSessionModule = true;
	private DisplayMetrics dm;
	/**
	 * Number of "socket.no_connect" broadcasts received; only a successful "login" broadcast
	 * resets it to 0.
	 */
	private int index;
	private Context context;
	/**
	 * Cleared when the timeout dialog opens and set again by its retry button, so a run of
	 * failures opens at most one dialog at a time.
	 */
	private  boolean isShow=true;
	/**
	 * Static so the receiver can dismiss the dialog created by showDialog once the login broadcast
	 * arrives.
	 */
	public static CustomProgressdialog pd;
	public static boolean isFirstLogin = true;
	private ImageView imageView,imageView_1,imageView_2,imageView_3;
	View mView,mView_1,mView_2,mView_3;
	/**
	 * Protocol address filled in by the background request in getSysUrl. It stays null until that
	 * request succeeds, and the menu uses a fixed fallback address meanwhile.
	 */
	private String SysUrl;
	/**
	 * Posted from onResume 300 ms after the switch to the first tab, so the flag that forced the
	 * switch is cleared only after the switch has been handled.
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			try {
				ApplicationData.isTwoSharpMood = false;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tab_layout);
		context = this;
		// Published statically so other code, such as the version lookup in loadLoding, can reach
		// this activity.
		ActivityManager.activity = this;
		dm = new DisplayMetrics();
		// init reads dm to place the badge, so the metrics must be filled in before it runs.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		init();
		receiver = new SMSReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.chat.notice");
		intentFilter.addAction("com.ho.in.mi.chat.msgreceive");
		intentFilter.addAction("com.ho.in.mi.logout");
		intentFilter.addAction("com.ho.in.mi.login");
		intentFilter.addAction("com.ho.in.mi.socket.no_connect");
		intentFilter.addAction("com.ho.in.mi.socket.timeout");
		intentFilter.addAction("com.ho.in.mi.pull.push.notification");
		intentFilter.addAction("com.ho.in.mi.pulCl.push.notification.receiving_the_mood");
		intentFilter.addAction("com.ho.in.mi.push.notification");
		intentFilter.addAction("come.ho.in.mi.autologin");
		intentFilter.addAction("com.ho.in.mi.refresh.generaliz");
		intentFilter.addAction("com.ho.in.mi.cancel.notification");
		intentFilter.addAction("com.ho.in.mi.clean.message.count");
		// Only senders holding ConstantsApp.BROADCAST_PERMISSION can reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		CurrentUserInfo.initMessageInfo(context);
		// Runs on its own thread, so a menu opened before the request completes sees SysUrl as
		// null.
		getSysUrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilComm.log("注销主界面的广播---------------------");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		// Clears any shown notification each time the screen comes back to the foreground.
		UtilComm.closeNotification();
		UtilComm.log("是否发了第二次心情的呢  MainTabActivity=" + ApplicationData.isTwoSharpMood);
		UtilComm.displayBriefMemory(context);
		// When isTwoSharpMood is set, the first tab is forced and run clears the flag later, so
		// the switch happens once per setting. The Handler is created here on the main thread, so
		// run executes on the UI thread.
		if(ApplicationData.isTwoSharpMood){
			m_tabHost.setCurrentTab(0);
			Handler handler = new Handler();
			handler.postDelayed(run, 300);
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item sits in its own group, with an id equal to its position; onOptionsItemSelected
		// switches on these ids.
		menu.add(0, 0, 0, "关于HO米");
		menu.add(1, 1, 0, "意见反馈");
		menu.add(2, 2, 0, "用户协议");
		menu.add(3, 3, 0, "退出");
		UtilComm.log("响应菜单键");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:// 关于HO米
			intent.setClass(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			break;
		case 1:// 意见反馈
			intent.setClass(getApplicationContext(), OpinionActivity.class);
			startActivity(intent);
			break;
		case 3:// 退出
			UtilComm.exitDialog(this);
			break;
		case 2:
			// Opens the fetched protocol address when there is one, otherwise a fixed fallback, in
			// whichever app handles ACTION_VIEW for that URI.
			Uri uri = Uri.parse(SysUrl==null?"http://www.app-site.example/protocol.html":SysUrl);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it);
			break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	
	private void getSysUrl() {
		Thread imgThread = new Thread(new Runnable() {
			@Override
			public void run() {
			RequestBeanSys.doGetSysprotocol(true, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int nTaskId, ResponseInfo responseInfo,
								Object objExtra) {
							 // Written on the callback's thread and read on the UI thread by the
							 // menu; each later success replaces the value.
							 SysUrl = DataParseComm.parseSysProtocol(responseInfo.getResult());
							 UtilComm.log("SysUrl   =" + SysUrl);
							
						}
						
						@Override
						public void onFailed(int nTaskId, ResponseInfo responseInfo,
								Object objExtra) {
							
						}
						
						@Override
						public void onCanceled(int nTaskId) {
							
						}
					});
			}
		});
		imgThread.start();
	}
	
	private void init() {
		m_tabHost = getTabHost();
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		mLayoutInflater = LayoutInflater.from(this);
		// Each tab's tag is its index as a string, so tab 2 gets "2", which onTabChanged turns
		// back into an int.
		int count = intentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标和内容
			TabSpec tabSpec = m_tabHost.newTabSpec(i + "")
					.setIndicator(getTabItemView(i)).setContent(getTabItemIntent(i));
			// 将Tab按钮添加进Tab选项卡中
			m_tabHost.addTab(tabSpec);
		}

		// Tab indicators are looked up at fixed positions 0 to 3, so this code relies on
		// intentArray holding exactly four entries.
		mView = m_tabHost.getTabWidget().getChildAt(0);
		imageView = (ImageView) mView.findViewById(R.id.imageview);
		
		mView_1 = m_tabHost.getTabWidget().getChildAt(1);
		imageView_1 = (ImageView) mView_1.findViewById(R.id.imageview);
		
		mView_2 = m_tabHost.getTabWidget().getChildAt(2);
		imageView_2 = (ImageView) mView_2.findViewById(R.id.imageview);
		
		mView_3 = m_tabHost.getTabWidget().getChildAt(3);
		imageView_3 = (ImageView) mView_3.findViewById(R.id.imageview);

		m_tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				int id = Integer.parseInt(tabId);
				switch (id) {
				case 0:
					// In each case the selected tab's icon gets the highlighted background and the
					// other three get the plain one.
					CurrentUserInfo.chat_msg_count = 0;
					isSessionModule = true;
					imageView.setBackgroundResource(R.drawable.tab_item_click);
					imageView_1.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_2.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_3.setBackgroundResource(R.drawable.tab_item_bg);
					
					
					break;
				case 1:
					CurrentUserInfo.chat_msg_count = 0;
					isSessionModule = true;
					CurrentUserInfo.isLoadingIn = false;
					imageView.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_1.setBackgroundResource(R.drawable.tab_item_click);
					imageView_2.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_3.setBackgroundResource(R.drawable.tab_item_bg);
					// A click listener on the indicator takes over the tab's own click handling,
					// so it broadcasts refresh_mapping and then selects tab 1 itself. The listener
					// is attached again each time tab 1 is entered.
					mView_1.setOnClickListener(new OnClickListener() {
						//重置主页面
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("com.ho.in.mi.refresh_mapping");
							sendBroadcast(intent);
							m_tabHost.setCurrentTab(1);
							
						}
					});

					break;
				case 2:

					// Only the session tab clears isSessionModule, which keeps the badge hidden
					// while the session list is visible. The badge is hidden and the counter
					// zeroed at once.
					isSessionModule = false;
					CurrentUserInfo.isLoadingIn = false;
					imageView.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_1.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_2.setBackgroundResource(R.drawable.tab_item_click);
					imageView_3.setBackgroundResource(R.drawable.tab_item_bg);
					
					tv_msg_count.setVisibility(View.GONE);
					CurrentUserInfo.chat_msg_count = 0;
					// As with tab 1, clicking the indicator broadcasts returnsession to reset the
					// session list and then selects tab 2 itself.
					mView_2.setOnClickListener(new OnClickListener() {
						//重置会话列表
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("com.ho.in.mi.returnsession");
							sendBroadcast(intent);
							m_tabHost.setCurrentTab(2);

						}
					});

					break;
				case 3:
					CurrentUserInfo.chat_msg_count = 0;
					isSessionModule = true;
					CurrentUserInfo.isLoadingIn = false;
					imageView.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_1.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_2.setBackgroundResource(R.drawable.tab_item_bg);
					imageView_3.setBackgroundResource(R.drawable.tab_item_click);
					break;

				default:
					break;
				}
			}
		});
		// The raw bitmap heights of the tab background and the top image feed the badge margin
		// formula below.
		Bitmap bitmap = UtilImage.decodeRawBitmap(this, R.drawable.tab_item_bg);
		Bitmap bitmap_top = UtilImage.decodeRawBitmap(this, R.drawable.main_top_bg_photo);
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Badge offsets are set per screen-width band. For example, a 600-pixel-wide screen falls
		// in the second band, giving a leftMargin of 600 - 150 - 60 = 390. Its topMargin is the
		// visible frame height minus the tab background height minus two thirds of the top image
		// height, with integer division first, so a 100-pixel image subtracts 33*2 = 66.
		if(dm.widthPixels<480){
			layout.topMargin = frame.height() - bitmap.getHeight() - bitmap_top.getHeight()/3*2+45;
			layout.leftMargin = dm.widthPixels-dm.widthPixels/4-35;
		}else if(dm.widthPixels<720){
			layout.topMargin = frame.height() - bitmap.getHeight() - bitmap_top.getHeight()/3*2;
			layout.leftMargin = dm.widthPixels-dm.widthPixels/4-60;
		}else if(dm.widthPixels<1000){
			layout.topMargin = frame.height() - bitmap.getHeight() - bitmap_top.getHeight()/3*2-40;
			layout.leftMargin = dm.widthPixels-dm.widthPixels/4-60;
		}else{
			layout.topMargin = frame.height() - bitmap.getHeight() - bitmap_top.getHeight()/3*2-120;
			layout.leftMargin = dm.widthPixels-dm.widthPixels/4-60;
		}
		tv_msg_count.setLayoutParams(layout);
		
	}

	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (imageView != null) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addRule(RelativeLayout.CENTER_VERTICAL);
			// Each call inflates a fresh indicator. Only the first tab starts highlighted,
			// matching the tab that is selected by default.
			if (index == 0) {
				imageView.setBackgroundResource(R.drawable.tab_item_click);
			} else {
				imageView.setBackgroundResource(R.drawable.tab_item_bg);
			}
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setImageResource(image_id[index]);
			imageView.setLayoutParams(layout);
			
		}
		return view;
	}

	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, intentArray[index]).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Runs on a new thread. The account is read from the key userId+"a" and the password from
	 * userId, falling back to userId+"b"; for user 42 the keys are "42a", "42" and "42b". The
	 * socket request of type 1 is sent only when both values are non-empty, otherwise nothing
	 * happens.
	 */
	private void loadLoding(final int userId ) {  
        Thread imgThread = new Thread() {
            @Override
            public void run() {
            	SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
                Map<String, String> map = new HashMap<String, String>();
			    String userName = helper.getString(userId + "a");// 账号
			    String Password = helper.getString(userId + "");// 密码
			    if (Password ==null) {
			    	Password = helper.getString(userId + "b");
				}
			    UtilComm.log("TAG2","制动登陆的账号是    ："+userName);
			    // Logs a mask in place of the password.
			    UtilComm.log("TAG2","制动登陆的密码是    ："+(TextUtils.isEmpty(Password) ? "" : "******"));
				map.put("nickName", userName);
				map.put("passwd", Password);
				map.put("os","android");
				// ActivityManager.activity has pointed to this activity since onCreate.
				map.put("appVer",UtilDevice.getVersionCode(ActivityManager.activity) + "");
				if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(Password)){
					SocketRequestBean.doSocketRequest(MainTabActivity.this,UtilComm.createJSONObject(map),(short) 1);
				}
            }
        };
        imgThread.start();
    }
	
	/**
	 * Builds the dialog on context, so it must be called on the UI thread, as onReceive does.
	 */
	private void showTimeOut() {
		isShow = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle("温馨提示");
		builder.setMessage("连接服务器失败");
		// Cancel leaves isShow false, so later no_connect broadcasts with index above 2 neither
		// show the dialog nor retry.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            
            }
        });
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Retry re-enables the dialog and starts a new login. index is not reset here, so
            	// the next failure opens the dialog straight away.
            	isShow = true;
            	loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId()); //重试登陆
            }
        });
		builder.create().show();
	}

	/**
	 * Dispatches on exact action strings, which must match those registered in onCreate character
	 * for character, including the "come." prefix of the autologin action. Any exception is caught
	 * and printed, so one bad broadcast does not end the activity.
	 */
	private class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UtilComm.log("Mini","超时 接收聊天信息的广播------------------=" + intent.getAction());
			try {
				if (intent.getAction().equals("com.ho.in.mi.logout")) {									//注销，返回登录界面
					changgeStatae();
				} else if (intent.getAction().equals("com.ho.in.mi.login")) {					//判断超时重试，自动登陆
					// pd is null if showDialog was never called.
					if (pd!=null) {
						pd.dismiss();
					}
					// Only when userInfo is set and its response status equals 200001 is the
					// failure counter reset and the session marked as logged in.
					if (CurrentUserInfo.userInfo != null&& CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
						index = 0;
						CurrentUserInfo.getInstance().setLogin(true);
						ApplicationData.isTimeOut = false;
						CurrentUserInfo.initMessageInfo(context);
						UtilComm.LogCat("TAG",	"超时自动登录了" + System.currentTimeMillis());
					}
				} else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {								 //判断超时三次以上后弹出提示框
					// Example: the first and second failures (index 1 and 2) trigger a silent
					// re-login, and the third (index 3) opens the dialog if isShow allows it.
					index++;
					if (index > 2&&isShow) {
						showTimeOut();
						
					}else{
				        if (index<=2) {
				        	loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId());
						}
					}
				} else if (intent.getAction().equals("com.ho.in.mi.chat.notice") || intent.getAction().equals("com.ho.in.mi.chat.msgreceive")) { //消息广播，显示通知栏，统计消息数
					// The counter rises even while the badge is hidden. Counts from 1 to 99 show
					// as digits, and 100 or more show as "99+".
					CurrentUserInfo.chat_msg_count++;
					if (isSessionModule) {
						tv_msg_count.setVisibility(View.VISIBLE);
						if (CurrentUserInfo.chat_msg_count > 0 && CurrentUserInfo.chat_msg_count < 100) {
							tv_msg_count.setText(CurrentUserInfo.chat_msg_count + "");
						} else if (CurrentUserInfo.chat_msg_count >= 100) {
							tv_msg_count.setText("99+");
						}
					}
					// Whether a notification appears follows the user's stored session-push
					// setting; the talkInfo extra is passed on to it.
					UserSttingInfo userSettingInfo =	UserSettingInfoDao.getInstance().findUserStting(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					UtilComm.showNotification(MainTabActivity.this, userSettingInfo.getSessionPush(), (TalkInfo) intent.getExtras().getSerializable("talkInfo"));
					
				}else if (intent.getAction().equals("com.ho.in.mi.push.notification")) {//首次收到时显示通知，并统计消息数
					CurrentUserInfo.chat_msg_count++;
					if (!isFirst) {
						UtilComm.showNotification(MainTabActivity.this, 1, null);
						isFirst = true;
					}
					if (isSessionModule) {
						tv_msg_count.setVisibility(View.VISIBLE);
						if (CurrentUserInfo.chat_msg_count > 0 && CurrentUserInfo.chat_msg_count < 100) {
							tv_msg_count.setText(CurrentUserInfo.chat_msg_count + "");
						} else if (CurrentUserInfo.chat_msg_count >= 100) {
							tv_msg_count.setText("99+");
						}
					}
					
				} else if (intent.getAction().equals("com.ho.in.mi.pull.push.notification") || intent.getAction().equals("com.ho.in.mi.pulCl.push.notification.receiving_the_mood")) {	//推送广播
					// Refreshes the badge from the current count without changing the count.
					if (isSessionModule) {
						tv_msg_count.setVisibility(View.VISIBLE);
						if (CurrentUserInfo.chat_msg_count > 0 && CurrentUserInfo.chat_msg_count < 100) {
							tv_msg_count.setText(CurrentUserInfo.chat_msg_count + "");
						} else if (CurrentUserInfo.chat_msg_count >= 100) {
							tv_msg_count.setText("99+");
						}
					}
				}else if (intent.getAction().equals("com.ho.in.mi.socket.timeout")) {									//超时广播
					Intent it = new Intent();
					Bundle info = new Bundle();
					// An empty bundle is attached under TimeOutActivity's class name.
					it.putExtra(TimeOutActivity.class.getName(), info);
					it.setClass(context, TimeOutActivity.class);
					startActivity(it);
				}else if (intent.getAction().equals("come.ho.in.mi.autologin")) {						//超时后自动登陆
					// Both flags are set before the re-login starts on its own thread.
					ApplicationData.isAutoLogin = true;
					ApplicationData.isTimeOut =true;
					loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					
				}else if (intent.getAction().equals("com.ho.in.mi.refresh.generaliz")) {
					Intent it = new Intent();
					it.setClass(MainTabActivity.this, MainActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.my_alpha_action, R.anim.push_right_out);
					// isFirstLogin is static, so this change lasts for the rest of the process.
					isFirstLogin = false;
				}else if(intent.getAction().equals("com.ho.in.mi.cancel.notification")){
					// Only the highlight changes; the current tab stays as it is.
					imageView_2.setBackgroundResource(R.drawable.tab_item_click);
				}else if(intent.getAction().equals("com.ho.in.mi.clean.message.count")){
					tv_msg_count.setVisibility(View.GONE);
					CurrentUserInfo.chat_msg_count = 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Passes the login screen the stored email and the current user id, then ends this activity
	 * and the whole process, which also discards static state such as chat_msg_count.
	 */
	private void changgeStatae(){
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser", false);
		info.putBoolean("isComeFormMainT", true);
		info.putString("HistoryName", helper.getString("Email"));
		info.putInt("userId", CurrentUserInfo.getInstance().getUserInfo().getUserId());
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Stores the dialog in the static pd so the login branch of the receiver can dismiss it; the
	 * dismiss listener does nothing.
	 */
	public void showDialog(String message) {
		pd = new CustomProgressdialog(this, message, true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("MVP", "Prepared key event...");
		// The superclass result is kept for every key except back.
		boolean result =  super.onKeyDown(keyCode, event);
		// Intercept the back button and send the user to the home screen
		PackageManager mgr = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// The home activity is resolved on every key press, although only the back key uses it.
		ResolveInfo home = mgr.resolveActivity(intent, 0);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				Log.i("MVP", "Prepared back key...");

				ActivityInfo ai = home.activityInfo;
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Launching the resolved home component moves the user to the home screen while
				// this activity stays alive, and setting result to true consumes the back key.
				intent.setComponent(new ComponentName(ai.packageName, ai.name));
				startActivitySafely(intent);
				result = true;
				break;
            default:
                break;
		}
		return result;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and shows a short toast instead of throwing when no activity
	 * matches or the start is refused for lack of permission.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(MainTabActivity.this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException  e) {
			Toast.makeText(MainTabActivity.this, "null", Toast.LENGTH_SHORT).show();
		}
	}
}
