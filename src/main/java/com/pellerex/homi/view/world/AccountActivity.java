/*
 * Shows the accounts remembered on the device and lets the user delete one or switch to another.
 * The comma-joined id list stored under "history" in SharedPreferencesHelper is split into the
 * static presidents array. init then builds one AccountInfoList per id in the same order, so a
 * list position and a presidents index name the same account. A switch either sends a socket login
 * from a background thread, when a password is stored, or hands off to LoginActivity. The login
 * reply arrives as a broadcast to SMSReceiver, which opens the next screen or shows an error, and
 * edit mode, toggled from the title bar, swaps each row's state button for a delete button.
 */
package com.pellerex.homi.view.world;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.common.db.UserInfoDao;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.world.AccountInfoList;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.LoginActivity;
import com.pellerex.homi.view.MainTabActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.mood.ChooseMoodActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener{
	

	

	private TitleBar titleBar;

	private ListView lv_account;
	
	/**
	 * Progress dialog shown while a switch runs; it is static and is dismissed by loadLoding's
	 * offline branch and by every SMSReceiver outcome except an unlisted login status.
	 */
	public static CustomProgressdialog pd;
	private AccountAdapter adapter;
	
	/**
	 * Rows in the same order as presidents; both delete paths remove the same index from this list
	 * and from history, so the two stay aligned.
	 */
	private List<AccountInfoList> list;
	
	private ImageLoader imageLoader;
	
	UserInfoDao userInfoDatabase;
	
	/**
	 * 1 while in edit mode (delete buttons shown), 0 otherwise; getView reads it on each refresh,
	 * and onClick keeps it in step with flag.
	 */
	private int button_flag=0;
	private static final int ListReFresh = 0;
	
	private boolean flag=false;
	private Context context;
	private SMSReceiver receiver;

	/**
	 * Id of the account logged in when init ran; it is compared as a string with presidents
	 * entries to find the current row, and is the preference key for that account's saved
	 * password.
	 */
	private int userid;

	SharedPreferencesHelper helper;

	static String[] NickNameSave;
	
	/**
	 * Remembered account ids; split rebuilds it whenever the "history" preference is read or
	 * changed.
	 */
	static String[] presidents;
	
	/**
	 * Every message, whatever its what value, only refreshes the adapter, because dispatchMessage
	 * is overridden instead of handleMessage; sending through here runs the refresh on the thread
	 * that created the handler.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_account_layout);
		context=this;
		helper=SharedPreferencesHelper.getInstance(this);
		// getHistory must run before init, because split fills presidents, which init iterates;
		// the returned array is ignored since split already stores it.
		getHistory();
		userInfoDatabase=UserInfoDao.getInstance();
		// SMSReceiver acts only on the login and socket.no_connect actions; a disconnected
		// broadcast is only logged.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ho.in.mi.disconnected");
		intentFilter.addAction("com.ho.in.mi.login");
		intentFilter.addAction("com.ho.in.mi.socket.no_connect");
		receiver = new SMSReceiver();
		// 注册广播
		registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
		init();
	}
	public void init() {

		imageLoader = new ImageLoader();
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back,R.drawable.top_setting);
		titleBar.setTitle("账号管理", "");
		titleBar.setListener(this);
		list = new ArrayList<AccountInfoList>();
		// Preference keys used throughout: the id alone holds the saved password, and the id
		// followed by "a" holds the nickname.
		userid=CurrentUserInfo.getInstance().getUserInfo().getUserId();
		for(int i=0;i<presidents.length;i++) {
			String HostName=helper.getString(""+presidents[i]+"a");
			AccountInfoList ail=new AccountInfoList();
			UtilComm.log("presidents[i]userid  ="+presidents[i]);
			UtilComm.log("presidents[i]userid  ="+userid);
			ail.setName(HostName);
			// The current account gets state 1 and its own icon; any other account uses its icon
			// from UserInfoDao, falling back to the current user's icon when there is no record or
			// the record has no icon.
			if(presidents[i].equals(""+userid)) {
				ail.setState(1);
				ail.setHeanUrl(CurrentUserInfo.userInfo.getUserIconUrl());
			}else {
				ail.setState(0);
					// Each history entry must be a numeric id, since parseInt throws on anything
					// else.
					UserInfo stored = userInfoDatabase.find(Integer.parseInt(presidents[i]));
					if (stored == null || stored.getUserIconUrl()==null) {
						ail.setHeanUrl(CurrentUserInfo.userInfo.getUserIconUrl());
					}else{
						ail.setHeanUrl(stored.getUserIconUrl());
					}
			}
			list.add(ail);
		}

		lv_account = (ListView) findViewById(R.id.lv_account);
		adapter = new AccountAdapter(this, list);
		/* 整个listview 长度  */
		UtilComm.setListViewHeightBasedOnChildren(lv_account, context);
		lv_account.setAdapter(adapter);
		// Row clicks are handled by each row's own listener set in getView; this one only logs the
		// position.
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				UtilComm.log("-----------------sp.get执行了这个arg2。。。。。  ="+arg2);
				
			}
		});
	}

	/**
	 * Switches to the account at postion off the main thread. It records the id under "tempuserId"
	 * and loads the nickname and password into the userName and Password fields, which SMSReceiver
	 * reads when the reply arrives. With no password, the login screen opens instead, with the
	 * current user's saved password cleared. Otherwise it sends a type 1 socket request built from
	 * nickName, passwd, os and appVer, or, when offline, dismisses pd and shows the no-network
	 * dialog.
	 */
	private void loadLoding(int postion) {
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				helper.saveInteger("tempuserId",Integer.parseInt(presidents[postion]));
				userName=helper.getString(presidents[postion]+"a");
				Password=helper.getString(presidents[postion]);
				UtilComm.log("切换账号是否有密码  ="+(Password!=null));
				if(Password==null) {
					menuLoginActivityByRegine(true);
				}else {
					
					map.put("nickName", userName);
					map.put("passwd", Password);
					map.put("os", "android");
					UtilComm.log("UtilDevice.getVersionCode(context)  ="+UtilDevice.getVersionCode(context));
					map.put("appVer", ""+UtilDevice.getVersionCode(context));
					UtilComm.log("账号管理PassWord   ="+(Password!=null));
					UtilComm.log("Tools.getNetworkInfo(context).isConnectToNetwork()  ="+UtilComm.getNetworkInfo().isConnectToNetwork());
					if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
						SocketRequestBean.doSocketRequest(
								context,
								UtilComm.createJSONObject(map),
								(short) 1);
					} else {
						// 如果网络没连上
						if (pd != null)
							pd.dismiss();
						UtilDialog.showNoNetWorkDialog(AccountActivity.this);
					}
				}
			};
		}.start();
	}
	
	/**
	 * Binds one row per AccountInfoList; each row's listeners capture its position and act on list
	 * and presidents at that index.
	 */
	public class AccountAdapter extends BaseAdapter {
		private Context context;
		private List<AccountInfoList> list;

		public AccountAdapter(Context context, List<AccountInfoList> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView,
				ViewGroup arg2) {
			final int position_1=position;
			// Rows are recycled through ViewHolder, so every visibility and listener below is set
			// again on each call, not only when the view is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ho_world_account_adapter, null);
				holder.im_head = (ImageView) convertView.findViewById(R.id.iv_account_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.iv_account_name);
				holder.im_state = (Button) convertView.findViewById(R.id.iv_account_flag);
				holder.bt_delete = (Button) convertView.findViewById(R.id.bt_account_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
// 如果点击编辑按钮，隐藏在一边的删除按钮显示，对号按钮隐藏
			if(button_flag==1){
				holder.im_state.setVisibility(View.GONE);
				holder.bt_delete.setVisibility(View.VISIBLE);
				}else{
				holder.im_state.setVisibility(View.VISIBLE);
				holder.bt_delete.setVisibility(View.GONE);
			}	
			final  AccountInfoList ail=list.get(position_1);
			// A non-current row always hides the state button, so outside edit mode only the
			// current account shows it; in edit mode it is hidden on every row.
			if(ail.getState()==1){
				holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
				holder.im_state.setBackgroundResource(R.drawable.selector_button_bg);
			}else{
				holder.tv_name.setTextColor(context.getResources().getColor(R.color.session_setting_text_color));
				holder.im_state.setVisibility(View.GONE);
			}
			holder.tv_name.setText(ail.getName());
			// Without an icon URL, the default head for the current user's gender is drawn at size
			// 60.
			if (TextUtils.isEmpty(ail.getHeanUrl())) {
				UtilComm.setUserDefuleHead(context,holder.im_head,CurrentUserInfo
						.getInstance().getUserInfo().getGender(),60);
			} else {
				imageLoader.displayImage(ail.getHeanUrl(), AccountActivity.this,
						holder.im_head,R.drawable.chat_msg_loading_img,true,60);
			}	

			holder.bt_delete.setOnClickListener(new View.OnClickListener() {
// 点击删除：当前账号弹出确认框，其他账号直接删除
				@Override
				public void onClick(View v) {
					if(ail.getState()==1){
						DeleteAccount(position_1);
					}else{
						// Removing from list and then from history keeps the two aligned;
						// ChangeHistory ends by re-splitting, so presidents is already shorter
						// when the refresh message is handled.
						list.remove(position_1);
						ChangeHistory("history",presidents[position_1]);
						handler.sendEmptyMessage(ListReFresh);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
			

						@Override
						public void onClick(View v) {
							
							UtilComm.log("-----------------sp.getString(presidents[arg2], null)  =" + TextUtils.isEmpty(helper.getString(presidents[position_1])));
							// Clicking the current account does nothing. For another account,
							// whichUserIndex is saved for a later retry. With no saved password,
							// the login screen opens prefilled with that account; otherwise a
							// progress dialog shows and loadLoding logs in directly.
							if(!presidents[position_1].equals(""+userid)){
								if(TextUtils.isEmpty(helper.getString(presidents[position_1]))){
									whichUserIndex=position_1;
									 
									menuLoginActivity(position_1,false);
								}else{
									whichUserIndex=position_1;
									pd= UtilComm.showDialog("切换中请稍等", AccountActivity.this, -1);
									loadLoding(position_1);
								}
							}
							
							
						}
					});	
					// Shown only on the current account's row outside edit mode. If that account
					// has no saved password it goes straight to login; otherwise a dialog asks
					// whether to keep the password, where the cancel button clears it through
					// menuLoginActivityByRegine(true) and the other button keeps it.
					holder.im_state.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(TextUtils.isEmpty(helper.getString(""+userid))){// 判断用户密码是否为空
							menuLoginActivityByRegine(true);
						}else{// 如果当前用户密码不为空
						 final CustomDialog deleteDialog = new CustomDialog(context);
						   View deleteview = View.inflate(context,R.layout.dialog_mood_user_layout, null);
						  TextView tv_content_delete = (TextView)deleteview.findViewById(R.id.dialog_mood_user_layout_tv_description);
						  TextView tv_tip= (TextView)deleteview.findViewById(R.id.dialog_mood_user_layout_tv_tip);
						  tv_tip.setVisibility(View.GONE);
							tv_content_delete.setText("为了你的账号安全以及隐私保护，请进一步确认你在注销的时候是否保存账号密码。");
							  Button btn_cancel = (Button) deleteview.findViewById(R.id.dialog_mood_user_layout_b_cancel);
								btn_cancel.setVisibility(View.VISIBLE);
								btn_cancel.setText("不保存");
								btn_cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteDialog.dismiss();
										menuLoginActivityByRegine(true);
									}
								});
						
								Button btn_space = (Button) deleteview.findViewById(R.id.dialog_mood_user_layout_b_space);
								btn_space.setText("保存");
								btn_space.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteDialog.dismiss();
										menuLoginActivityByRegine(false);
									}
								});
							deleteDialog.setView(deleteview);
							deleteDialog.show();
							  
						}
					
					}
				});
			
			return convertView;
		}

		private class ViewHolder {
			ImageView im_head;
			TextView tv_name;
			Button im_state;
			Button bt_delete;
		}
	}

	
	/**
	 * Wipes every stored preference, including history and saved passwords, then opens
	 * LoginActivity with only the isSwitchUser flag; DeleteAccount uses it once no remembered
	 * account is left.
	 */
	private void menuLoginActivity(boolean isLogin) {
		helper.clear();
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser",isLogin);
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this, LoginActivity.class);
		ActivityManager.getInstance().popAllActivityExceptOne();
		startActivity(intent);
		finish();
	}
	/**
	 * Opens LoginActivity prefilled with the nickname, id and saved password of the history entry
	 * at postion, after popping all but one tracked activity, and finishes this screen.
	 */
	private void menuLoginActivity(int postion,boolean isLogin) {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser",isLogin);
		info.putString("HistoryName",helper.getString(""+presidents[postion]+"a"));
		info.putInt("userId",Integer.parseInt(presidents[postion]));
		info.putString("password",helper.getString(presidents[postion]));
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this, LoginActivity.class);
		ActivityManager.getInstance().popAllActivityExceptOne();
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends the current account back to LoginActivity with isSwitchUser false. When isPassword is
	 * true, the saved password is overwritten with null first, so the password put in the bundle
	 * is the value read after that clear.
	 */
	private void menuLoginActivityByRegine(boolean isPassword) {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		info.putBoolean("isSwitchUser",false);
		info.putString("HistoryName",helper.getString(""+userid+"a"));
		// 清除当前用户保存的密码
		if(isPassword){
			helper.saveString(""+userid,null);
		}
		ActivityManager.getInstance().popAllActivityExceptOne();
		info.putInt("userId",userid);
		info.putString("password",helper.getString(""+userid));
		intent.putExtra(LoginActivity.class.getName(), info);
		intent.setClass(this, LoginActivity.class);
		ActivityManager.getInstance().popAllActivityExceptOne();
		startActivity(intent);
		finish();
	}
	
	/**
	 * Confirms deleting the current account. On confirm, the entry is dropped from list and
	 * history; with none left, all preferences are cleared and the plain login screen opens.
	 * Otherwise login opens for the account now at the same position, or for the one before it
	 * when the last entry was removed.
	 */
	public  void DeleteAccount (final int position_1) {
		final CustomDialog deleteDialog = new CustomDialog(context);
		   View deleteview = View.inflate(context,R.layout.dialog_mood_user_layout, null);
		  TextView tv_content_delete = (TextView)deleteview.findViewById(R.id.dialog_mood_user_layout_tv_description);
		  TextView tv_tip= (TextView)deleteview.findViewById(R.id.dialog_mood_user_layout_tv_tip);
		  tv_tip.setVisibility(View.GONE);
			tv_content_delete.setText("是否删除当前账号？");
			  Button btn_cancel = (Button) deleteview.findViewById(R.id.dialog_mood_user_layout_b_cancel);
				btn_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setText("取消");
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.cancel();
					}
				});
		
				Button btn_space = (Button) deleteview.findViewById(R.id.dialog_mood_user_layout_b_space);
				btn_space.setText("确定");
				btn_space.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						list.remove(position_1);
						ChangeHistory("history",presidents[position_1]);
						UtilComm.log("**********position_1   ="+position_1);
						UtilComm.log("**********presidents   ="+presidents.length);
						if(presidents.length==0){
							menuLoginActivity(false);
						}else{
							// Example: with ids at 0, 1 and 2, deleting position 2 leaves length
							// 2, so position 1 is used; deleting position 0 uses position 0, which
							// now holds the former second id.
							menuLoginActivity(position_1==presidents.length?position_1-1:position_1,false);
						}
					}
				});
			deleteDialog.setView(deleteview);
			deleteDialog.show();

	}

 @Override
 public void onClick(View v) {
  switch(v.getId()){
  case R.id.btn_top_left:
   finish();
   break;
   
  case R.id.btn_top_right:
	  // 切换编辑/完成状态
	  if(!flag){
		  button_flag=1;
		  titleBar.setBtnBg(R.drawable.top_back,R.drawable.top_complete);
		  flag=true;
	  }else{
		  flag=false;
		  titleBar.setBtnBg(R.drawable.top_back,R.drawable.top_setting);
		  button_flag=0;
	  }
	  handler.sendEmptyMessage(ListReFresh);
	  break;
  }
 }
 /**
  * Reads the comma-joined id list and splits it; split also stores the array into presidents and
  * writes each entry under the keys "0", "1" and so on.
  */
 private String [] getHistory(){
	 String AllString=helper.getString("history");
	    String[] presidents=split(AllString, ",");
	    return presidents;
 }
 
 @Override
 protected void onDestroy() {
 	super.onDestroy();
 	unregisterReceiver(receiver);
 }
 
 
 /**
  * Removes the first occurrence of userName from the comma-joined list read from field and saves
  * the result under "history". Prefixing a comma lets the first entry match ",id," too, and
  * because the match starts at that added comma, its index in the prefixed string is where the id
  * starts in the original. Example: "12,34,56," with 34 gives index 3, and deleting "34," leaves
  * "12,56,". An entry matches only when a comma follows it.
  */
 public void ChangeHistory(String field,String userName) {
	userName+=",";
	String longhistory=helper.getString(field);
	int TargetNum=(","+longhistory).indexOf(","+userName);
	UtilComm.log("longhistory   ="+longhistory);
	StringBuilder sb=new StringBuilder(longhistory);
	if(TargetNum>=0) sb.delete(TargetNum, TargetNum+userName.length());
	helper.saveString("history",sb.toString());
	UtilComm.log("删除集合多少值     ="+helper.getString("history"));
	// Re-splitting updates presidents to match the saved list; the returned array is not needed.
	split(helper.getString("history"), ",");
	
}
  
  // 拆分历史记录，逐项保存，并更新 presidents
  public String[] split(String original, String separator) {  
      // An empty string gives an empty array instead of String.split's single empty element, so
      // presidents.length reaches 0 once every account is deleted.
      if(original.length()<=0){
    	  String [] next=new String [0];
    	  presidents=next;
    	  return next;
      }
      // separator is a regular expression for String.split, and trailing empty entries are
      // dropped, so a trailing comma adds no element.
      String[] result = original.split(separator);  
      
      for(int i=0;i<result.length;i++){
    	  helper.saveString(""+i, result[i]); 
      }
      presidents=result;
      return result;  
  }  

	/**
	 * Nickname and password of the account being switched to; loadLoding's thread writes them, and
	 * a successful login reply copies them into CurrentUserInfo.
	 */
	private String Password;



	private String userName;

	/**
	 * Index of the account chosen last, so the retry button after a connection failure switches to
	 * the same one.
	 */
	private int whichUserIndex;

	
	/**
	 * Handles the results of the socket login started by loadLoding.
	 */
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("TAG","账号管理  接收自己的广播------------------ ="+intent.getAction());
			if (intent.getAction().equals("com.ho.in.mi.login")) {
				if (CurrentUserInfo.userInfo == null) return;
				UtilComm.log("dfdfdf登陆的状态码的返回值   ="+CurrentUserInfo.userInfo.getResponseInfo().getStatus());
				// Status 200001 completes the switch, and 401005 and 401007 report a wrong
				// password or an unknown account; any other status leaves pd showing and does
				// nothing.
				switch(CurrentUserInfo.userInfo.getResponseInfo().getStatus()){
				
				case 200001:
					// userName and Password come from loadLoding, so the saved user record carries
					// the credentials that were sent; the record is saved to UserInfoDao before
					// the user is marked logged in.
					String nickName=userName;
					String password=Password;
					CurrentUserInfo.userInfo.setNickName(nickName);
					CurrentUserInfo.userInfo.setPassword(password);
					CurrentUserInfo.userInfo.setTime(UtilComm.getCurrentDateTime());
					CurrentUserInfo.currentUserId = CurrentUserInfo.userInfo.getUserId();
					UtilComm.log("dfdfdfdfd登陆后的用户ID是多少    ="+CurrentUserInfo.currentUserId);
// 保存用户信息入数据库
					UserInfoDao userInfoDatabase=UserInfoDao.getInstance();
					userInfoDatabase.save(CurrentUserInfo.userInfo);
					CurrentUserInfo.getInstance().setLogin(true);	
					RequestBeanUser.postUserMessage(context);
					// getIsFirstTimeLogin is compared with the string "true"; a first login goes
					// to mood selection, and any other goes to the main tabs.
					if(CurrentUserInfo.userInfo.getIsFirstTimeLogin().equals("true")){
						menuOpenMoodChangeActivity();
					}else{
						menuOpenMainTabActivity();
					}
					if (pd!= null) pd.dismiss();//取消ProgressDialog
					break;
					
				case 401005:
					if (pd!= null) pd.dismiss();//取消ProgressDialog
					UtilDialog.showAccountWorngDialog(AccountActivity.this, "密码错误,请重新输入");
					break;
					
				case 401007:
					if (pd!= null) pd.dismiss();//取消ProgressDialog
					UtilDialog.showAccountWorngDialog(AccountActivity.this, "账号不存在,请重新输入");
					break;
				
				}
			}else if(intent.getAction().equals("com.ho.in.mi.socket.no_connect")){
// Socket 未连接时提示用户，可重新切换
						if(pd!= null) pd.dismiss();//取消ProgressDialog
					// Cancel closes this screen; the retry button shows the progress dialog again
					// and repeats loadLoding for whichUserIndex.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
					builder1.setIcon(R.drawable.dialog_icon);
					builder1.setTitle("温馨提示");
					builder1.setMessage("服务器连接失败");
					builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int which) {
							AccountActivity.this.finish();
						}
					});
					builder1.setPositiveButton("重新切换", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pd= UtilComm.showDialog("切换中请稍等", AccountActivity.this, -1);
							loadLoding(whichUserIndex);
						}
					});
				builder1.create().show();
			}
			
		}
	}

	   /**
     * 切换到心情度修改页面
     */
    private void menuOpenMoodChangeActivity() {
    	// Finishes the activity held in ActivityManager.activity before opening
    	// ChooseMoodActivity, then finishes this screen too.
    	ActivityManager.activity.finish();
    	CurrentUserInfo.isLoadingIn = true;//表示已经登录了
    	Intent intent = new Intent(this, ChooseMoodActivity.class);
    	startActivity(intent);
    	finish();
    }
    /**
	 * 打开主界面
	 */
	private void menuOpenMainTabActivity() {
		// Same as the mood path, but it also pops all but one tracked activity after starting
		// MainTabActivity.
		ActivityManager.activity.finish();
		CurrentUserInfo.isLoadingIn= true;//表示已经登录了
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();	
		ActivityManager.getInstance().popAllActivityExceptOne();
	}
}
