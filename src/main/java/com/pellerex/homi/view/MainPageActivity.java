package com.pellerex.homi.view;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UpdateAppThread;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.view.chat.HomiSessionActivity;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.TimeOutActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.mood.MoodUserListActivity;
import com.pellerex.homi.view.world.SettingActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainPageActivity extends TabActivity implements TabHost.OnTabChangeListener{
    private static final String TAB_TAG_HOME = "tab_tag_home";
    private static final String TAB_TAG_TOPIC = "tab_tag_topic";
    private static final String TAB_TAG_CHAT = "tab_tag_chat";
    private static final String TAB_TAG_SETTING = "tab_tag_setting";

    private TabHost mTabHost;
    private Context mContext;
    private Intent mHomeIntent;
    private Intent mTopicIntent;
    private Intent mChatIntent;
    private Intent mSettingIntent;
    private TextView sessionMessageView;
    private TextView settingMessageView;
    String userName;
    private boolean isSessionModule=false;
    private int index;
    /** 登录的等待框  */
    public static CustomProgressdialog pd;
    private SharedPreferencesHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().pushActivity(this);
        mContext = this;
        setContentView(R.layout.main_page_layout);
        prepareIntent();
        setupIntent();
        registerReceiver();
        showMsg();
        CurrentUserInfo.initMessageInfo(mContext);
        helper=SharedPreferencesHelper.getInstance(this);
        //调用检测
        CheckUpgrade();

    }

	private void showMsg() {
		/**
         *  首次登录的时候让"设置"模块的提示闪现
         */
         boolean isFirstLogin=SharedPreferencesHelper.getInstance(mContext).getBoolean("firstLogin", true);
		 if(isFirstLogin){
         settingMessageView.setVisibility(View.VISIBLE);
         SharedPreferencesHelper.getInstance(mContext).saveBoolean("firstLogin",false);
		 }
		    if(isSessionModule==false){
			  if(getMsgCount()>0){
				sessionMessageView.setVisibility(View.VISIBLE);
				sessionMessageView.setBackgroundResource(R.drawable.tab_notify_session);
				if (getMsgCount() > 0 && getMsgCount() < 100) {
					sessionMessageView.setText(getMsgCount() + "");
				} else if (getMsgCount() >= 100) {
					sessionMessageView.setText("99");
				}
			   }
		     }
	}

    @Override
	protected void onResume() {
		if(getMsgCount()>=100){
		sessionMessageView.setText(null);
		sessionMessageView.setBackgroundResource(R.drawable.tab_notify);
		}
		super.onResume();
	}



	/**
	 * 注册广播
	 */
    private void registerReceiver() {
        receiver = new Receiver();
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
        intentFilter.addAction("com.ho.in.mi.cancel.notification");
        intentFilter.addAction("com.ho.in.mi.clean.message.count");
        intentFilter.addAction("com.ho.in.mi.add_friend_agreed");
        intentFilter.addAction("com.ho.in.mi.refresh_myself_moods");
        intentFilter.addAction("com.ho.in.mi.close_home_page_prompt");
        intentFilter.addAction("com.ho.in.mi.close_setting_page_prompt");
        intentFilter.addAction("com.ho.in.mi.refresh.mood");
        registerReceiver(receiver, intentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    public void showDialog(String message) {
        pd = new CustomProgressdialog(this, message, true, true, true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    /**
     * 切换到登录界面
     */
    private void changgeStatae() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
        Intent intent = new Intent();
        Bundle info = new Bundle();
        info.putBoolean("isSwitchUser", false);
        info.putBoolean("isComeFormMainT", true);
        info.putString("HistoryName", helper.getString("Email"));
        info.putInt("userId", CurrentUserInfo.getInstance().getUserInfo().getUserId());
        intent.putExtra(LoginActivity.class.getName(), info);
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
        ActivityManager.getInstance().popAllActivityExceptOne();
        finish();
    }
    /**
     * 开启socket连接
     */
    private void loadLoding(final int userId) {
        new Thread() {
            public void run() {
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
                Map<String, String> map = new HashMap<String, String>();
                helper.getString(userId + "a");
                String Password = helper.getString(userId + "");
                if(Password==null){
                    Password=helper.getString(userId + "b");
                }
                map.put("nickName", userId+"");
                map.put("passwd", Password);
                map.put("os", "android");
                map.put("appVer", UtilDevice.getVersionCode(ApplicationData.getInstance()) + "");
                if (!TextUtils.isEmpty(userId + "") && !TextUtils.isEmpty(Password)) {
                    SocketRequestBean.doSocketRequest(mContext, UtilComm.createJSONObject(map), (short) 1);
                }

            }
        }.start();
    }

    private void prepareIntent() {

        mHomeIntent = new Intent(this, TimeLineActivity.class);
        mTopicIntent = new Intent(this, MoodUserListActivity.class);
        mChatIntent = new Intent(this, HomiSessionActivity.class);
        mSettingIntent = new Intent(this, SettingActivity.class);

    }

    private void setupIntent() {
        mTabHost = getTabHost();
        mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.drawable.selector_tab_home_bg,
                mHomeIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_TOPIC, R.drawable.selector_tab_bosom_friend_bg,
                mTopicIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_CHAT, R.drawable.selector_tab_chat_bg,
                mChatIntent));

        mTabHost.addTab(buildTabSpec(TAB_TAG_SETTING, R.drawable.selector_tab_more_bg,
                mSettingIntent));
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTabByTag(TAB_TAG_HOME);

    }

    /**
     * 封装TabSpec
     *
     * @param tag       标记
     * @param resIconId 图标resId
     * @param content   关联Intent
     * */
    private TabHost.TabSpec buildTabSpec(String tag, int resIconId, Intent content) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item,
                null);
        view.findViewById(R.id.tab_layout).setBackgroundResource(R.drawable.selector_tab_bg);
        ((ImageView) view.findViewById(R.id.tab_icon))
                .setImageResource(resIconId);
        switch (resIconId) {
            case R.drawable.selector_tab_chat_bg://获取tab信息的控件，该处为会话消息提示
                sessionMessageView = ((TextView) view.findViewById(R.id.tab_count));
                break;
            case R.drawable.selector_tab_more_bg://获取tab信息的控件，该处为设置消息提示
                settingMessageView = ((TextView) view.findViewById(R.id.tab_count));
                break;
            default:
                break;
        }
        return mTabHost.newTabSpec(tag).setIndicator(view).setContent(content);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (ApplicationData.searchFrined) {
                ApplicationData.searchFrined = false;
            } else {
                ApplicationData.searchFrined = false;
                moveTaskToBack(true);
            }


        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private int getMsgCount() {
        int count = 0;
        int currentId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
        count += TalkInfoDao.getInstance().getUnreadMgsCount(currentId + "");
        count += MessageCenterInfoDao.getInstance().getCount(currentId + "");
        count += ReceivingTheMoodInfoDao.getInstance().getCount(currentId + "");
        return count;
    }

    /**
     * tab切换模块
     */
    @Override
    public void onTabChanged(String tabId) {
        UtilComm.log("changeId  -------------=" + tabId);
        Intent intent = new Intent();
        intent.setAction("com.ho.in.mi.table.change");
        sendBroadcast(intent);

        if (TAB_TAG_CHAT.equals(tabId)) {
            if (sessionMessageView.getVisibility() == View.VISIBLE) {
                sessionMessageView.setVisibility(View.GONE);
            }
            isSessionModule=true;
        }else{
        	isSessionModule=false;
        }
        if (TAB_TAG_SETTING.equals(tabId)) {
            if (settingMessageView.getVisibility() == View.VISIBLE) {
                settingMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听广播
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (intent.getAction().equals("com.ho.in.mi.logout")) {
                    changgeStatae();
                } else if (intent.getAction().equals("com.ho.in.mi.login")) {
                    if(pd!=null){
                        pd.dismiss();
                    }
                    if (CurrentUserInfo.userInfo != null && CurrentUserInfo.userInfo.getResponseInfo().getStatus() == 200001) {
                         index=0;
                         CurrentUserInfo.currentUserId=CurrentUserInfo.userInfo.getUserId();
                         CurrentUserInfo.getInstance().setLogin(true);
                         ApplicationData.isTimeOut=false;
                         CurrentUserInfo.initMessageInfo(context);
                    }
                } else if (intent.getAction().equals("com.ho.in.mi.socket.no_connect")) {
                     index++;
                     if(index>2){
                    	 index=0;
                         intent.setClass(mContext, TimeOutActivity.class);
                         startActivity(intent);
                     }else if (index < 3) {
                         loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                     }
                } else if (intent.getAction().equals("com.ho.in.mi.chat.notice") ||
                        intent.getAction().equals("com.ho.in.mi.chat.msgreceive")) {
                	 if(isSessionModule==false){
                		 sessionMessageView.setVisibility(View.VISIBLE);
                		 sessionMessageView.setBackgroundResource(R.drawable.tab_notify_session);
                		 if (getMsgCount() > 0 && getMsgCount() < 100) {
                			 sessionMessageView.setText(getMsgCount() + "");
                		 } else if (getMsgCount() >= 100) {
                			 sessionMessageView.setText("99");
                		 }
                	 }
                UtilComm.showNotification(mContext,0);
                } else if(intent.getAction().equals("com.ho.in.mi.pull.push.notification")||
                		intent.getAction().equals("com.ho.in.mi.pulCl.push.notification.receiving_the_mood")){
                	if(isSessionModule==false){
                		 sessionMessageView.setVisibility(View.VISIBLE);
                		 sessionMessageView.setBackgroundResource(R.drawable.tab_notify_session);
                		 if (getMsgCount() > 0 && getMsgCount() < 100) {
                			 sessionMessageView.setText(getMsgCount() + "");
                		 } else if (getMsgCount() >= 100) {
                			 sessionMessageView.setText("99");
                		 }
                	 }
              UtilComm.showNotification(mContext,intent.getExtras().getInt("messageType"));
                } else if (intent.getAction().equals("come.ho.in.mi.autologin")) {
                       ApplicationData.isAutoLogin=true;
                       ApplicationData.isTimeOut=true;
                       loadLoding(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                } else if (intent.getAction().equals("com.ho.in.mi.cancel.notification")) {
               	   sessionMessageView.setVisibility(View.GONE);
                } else if (intent.getAction().equals("com.ho.in.mi.clean.message.count")) {
                	   sessionMessageView.setVisibility(View.GONE);
                } else if(intent.getAction().equals("com.ho.in.mi.push.notification")){
                	    if(isSessionModule==false){
                           sessionMessageView.setVisibility(View.VISIBLE);
                           sessionMessageView.setBackgroundResource(R.drawable.tab_notify_session);
                           if (getMsgCount() > 0 && getMsgCount() < 100) {
                               sessionMessageView.setText(getMsgCount() + "");
                           } else if (getMsgCount() >= 100) {
                               sessionMessageView.setText("99");
                           }
                    }
                } else if (intent.getAction().equals("com.ho.in.mi.add_friend_agreed")) {
               	   settingMessageView.setVisibility(View.VISIBLE);
                } else if(intent.getAction().equals("com.ho.in.mi.close_setting_page_prompt")){
                	settingMessageView.setVisibility(View.GONE);
				}

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private Receiver receiver;

     /**
      * 检测版本更新：最后提示时间为空，或距当前时间至少一天时，弹出升级提示。
      */
      public void CheckUpgrade() {
    	  
          if (CurrentUserInfo.getInstance().getUserInfo() != null) {
        	  if(!TextUtils.isEmpty(CurrentUserInfo.getInstance().getUserInfo().getUserUpgradeSource())){ 
        		   UtilComm.log("lastTime.getUserUpgradeSource() helper= "+helper.getString("lastTime"));
        		   if (TextUtils.isEmpty(helper.getString("lastTime"))) {// 初始肯定为空，取当前的时间为最后修改时间
        			   helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
        			   showUpgradeDialog();
        		   } else{//判断最后更新时间距当前时间是否达到1天，达到则提示更新
        			  if (UtilComm.countDays(helper.getString("lastTime"), ConstantsDate.DF_NORMAL.format(new Date())) >= 1) {
        				   helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
        				   showUpgradeDialog();
        			  	}
        		        }
        		   }
        	  }
      
      }
      
      
      public void showUpgradeDialog() {
          final CustomDialog dialog = new CustomDialog(this);
          View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
          TextView title = (TextView) view.findViewById(R.id.dialog_title);
          title.setText("升级提示");
          TextView tv_content = (TextView) view.findViewById(R.id.dialog_mood_user_layout_tv_description);
          tv_content.setText(CurrentUserInfo.getInstance().getUserInfo().getSummarize());
          Button b_space = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_space);
          b_space.setText("立即更新");
          b_space.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
            	  if (!CurrentUserInfo.isDownLoadApp) {
            		  CurrentUserInfo.isDownLoadApp = true;
            		  UpdateAppThread updateThread = new UpdateAppThread(MainPageActivity.this, CurrentUserInfo.getInstance().getUserInfo().getUserUpgradeSource());
            		  updateThread.start();
            		  helper.saveString("lastTime", ConstantsDate.DF_NORMAL.format(new Date()));
            	                        }
                 	dialog.cancel();
              }
          });
          Button b_cancel = (Button) view.findViewById(R.id.dialog_mood_user_layout_b_cancel);
          b_cancel.setVisibility(View.GONE);
          dialog.setView(view);
          dialog.show();

      }
}
