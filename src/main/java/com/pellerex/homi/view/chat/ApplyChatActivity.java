/*
 * Composes and sends a first chat message to the user passed in the intent extras, and records it
 * locally once a receipt confirms it. Three radio buttons switch between a custom message, an
 * ask-for-help text built from the last saved mood, and a help-others text, each with its own
 * draft cache. The send button checks length, sends a socket request tagged with a time-based cid
 * and starts a 20-second timeout. The broadcast receiver matches the receipt's cid, saves the
 * message and a chat friend row, and closes the screen; isSending decides which of receipt and
 * timeout takes effect.
 */
package com.pellerex.homi.view.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.socket.SocketRequestBean;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描写叙述：申请单聊
 */

public class ApplyChatActivity extends Activity implements TextWatcher  {
	private Context mContext;
    private TitleBarView mTitleBarview;
    private RadioButton mCustomMessageRb,mAdkForHelpRb,mToHelpOthersRb;
    private TextView mContentLenghtTv;
    private EditText mMessgeContentEt;
    private UserInfo mUserInfo;
    private String mMessageContent;
    private Receiver mReceiver;
    private CustomProgressdialog mProgressDialog;
    
    /**缓存*/
    private String mCustomMessageTextCache="";
    private String mAskForHelpTextCache;
    private String mToHelpOthersTextCache;
    
    /**当前选中的菜单表示
     * 		0表示自定义消息
     * 		1表示求助
     * 		2表示帮助别人*/
    private int nCacheType = 1;
    
    /**
     * Send time in milliseconds; used as the socket cid, as the stored chat id and time, and to
     * match the incoming receipt.
     */
    private long cid;
    /**
     * Text as it was before the latest edit, put back when an edit pushes the length past 280.
     */
    private String tempMessage="";
	/**
	 * True from a valid send click until a matching receipt or the 20-second timeout; whichever
	 * runs first clears it, so the other does nothing.
	 */
	private boolean isSending = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_chat_layout);
		mContext = this;
		getParams_2();
		registerReceiver();
		initView();
		setListener();
	}
	
	/**获得传递参数2*/
	private void getParams_2() {
		Bundle bundle = getIntent().getExtras();
		mUserInfo = (UserInfo) bundle.getSerializable("UserInfo");
		// Without a saved mood the ask-for-help draft uses a fixed string; otherwise the mood,
		// shortened by getMoodContent, is formatted into it.
		String mMoodcontent = SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).getString("lastMoodContent", "");
		if(TextUtils.isEmpty(mMoodcontent)){
			mAskForHelpTextCache = getString(R.string.ask_for_help_mood_is_null);
		}else{
			mAskForHelpTextCache = (getString(R.string.ask_for_help,getMoodContent(mMoodcontent)));
		}
		mToHelpOthersTextCache = getString(R.string.to_help_others);
	}
	
	private String getMoodContent(String mMoodcontent){
		// Mood text over 100 characters keeps its first 100 plus "...", so 150 characters become
		// 103; 100 or fewer pass unchanged.
		int lenght = mMoodcontent.length();
		String temp = "";
		if(lenght >100){
			temp = mMoodcontent.substring(0, 100)+"...";
		}else{
			temp = mMoodcontent;
		}
		return temp;
	}
	
	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ho.in.mi.chat.msg_receipt");
		// Only broadcasters holding ConstantsApp.BROADCAST_PERMISSION can deliver the receipt
		// action to this receiver.
		registerReceiver(mReceiver, mIntentFilter, ConstantsApp.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onDestroy() {
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	private void initView() {
		mTitleBarview = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarview.iconShow(true,false);
		mTitleBarview.setTitle("解闷谈心","",false, "发送");
		mCustomMessageRb = (RadioButton) findViewById(R.id.custom_message);
		mAdkForHelpRb = (RadioButton) findViewById(R.id.ask_for_help);
		mToHelpOthersRb = (RadioButton) findViewById(R.id.to_help_others);
		mMessgeContentEt = (EditText) findViewById(R.id.chat_content);
		mContentLenghtTv = (TextView) findViewById(R.id.content_length);
		mContentLenghtTv.setText("280");
		// Checked before setListener attaches listeners, so no cache save runs here; setListener
		// later loads the ask-for-help draft to match nCacheType 1.
		mAdkForHelpRb.setChecked(true);
	}

	/** 发送消息*/
	private void sendMessage() {
		/** 发送Socket消息请求*/
		mProgressDialog = new CustomProgressdialog(mContext, "发送中...", true, true, false);
		cid = new Date().getTime();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", (short)1);
		params.put("receiver", mUserInfo.getUserId());
		params.put("cid", cid+"");
		params.put("message", mMessageContent);
		params.put("image", "");
		SocketRequestBean.doSocketRequest(mContext, 
					UtilComm.createJSONObject(params),
					(short) 15);
		// After 20 seconds, if no receipt has cleared isSending, the dialog closes and a failure
		// toast shows; a receipt arriving later is then ignored because isSending is false.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isSending){
					isSending = false;
		        	if(mProgressDialog != null){
		        		mProgressDialog.dismiss();
		        	}
		        	UtilComm.showToast(mContext, "发送失败,请稍后重试", false);
				}
			}
		}, 1000*20);
	}

	private void setListener() {
		mTitleBarview.setRightViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMessageContent = mMessgeContentEt.getText().toString();
				// Empty text is rejected, and so is text over 280 characters, the same limit the
				// counter uses.
				if (0 == mMessageContent.length()) {
					UtilComm.showToast(mContext, "你还没有填写理由哦~", false);
					return;
				}
				if(mMessageContent.length()> 280){
					UtilComm.showToast(mContext, "聊天内容超过规定长度咯~", false);
					return;
				}
					isSending = true;
					sendMessage();
			}
		});
		mTitleBarview.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCustomMessageRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						// Each handler first saves the editor into the cache of the tab being
						// left, which nCacheType still names, then switches and loads the new
						// tab's draft; the button being unchecked gets isChecked false and does
						// nothing.
						saveContentCache(nCacheType);
						nCacheType = 0;
						setCacheText(nCacheType);
					}
			}
		});
		
		mAdkForHelpRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						saveContentCache(nCacheType);
						nCacheType = 1;
						setCacheText(nCacheType);
					}
			}
		});
		
		mToHelpOthersRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						saveContentCache(nCacheType);
						nCacheType = 2;
						setCacheText(nCacheType);
					}
			}
		});
		
		mMessgeContentEt.addTextChangedListener(this);
		setCacheText(nCacheType);
	}
	
	/**点击切换时缓存输入框内容*/
	private void saveContentCache(int type) {
		switch (type) {
		case 0:
			mCustomMessageTextCache = mMessgeContentEt.getText().toString();
			break;
		case 1:
			mAskForHelpTextCache = mMessgeContentEt.getText().toString();
			break;
		case 2:
			mToHelpOthersTextCache = mMessgeContentEt.getText().toString();
			break;
		default:
			break;
		}
	}
	
	/**切换时更改输入框内容*/
	private void setCacheText(int type) {
		String content;
		switch (type) {
		case 0:
			mMessgeContentEt.setText(mCustomMessageTextCache);
			content = mMessgeContentEt.getText().toString();
			// Puts the cursor at the end of the restored draft.
			mMessgeContentEt.setSelection(content.length()>0?content.length():0);
			break;
		case 1:
			mMessgeContentEt.setText(mAskForHelpTextCache);
			content = mMessgeContentEt.getText().toString();
			mMessgeContentEt.setSelection(content.length()>0?content.length():0);
			break;
		case 2:
			mMessgeContentEt.setText(mToHelpOthersTextCache);
			content = mMessgeContentEt.getText().toString();
			mMessgeContentEt.setSelection(content.length()>0?content.length():0);
			break;
		default:
			break;
	}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshot taken before each change so onTextChanged can undo an edit that exceeds the
		// limit.
		tempMessage = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows characters left, so 30 typed shows 250. Past 280 the previous text is
		// restored; that setText fires this watcher again with the in-range text, which refreshes
		// the counter.
		if(s.length() <= 280){
			mContentLenghtTv.setText(280 - s.length() + "");
			mMessgeContentEt.setSelection(mMessgeContentEt.getText().length());
		}else{
			mMessgeContentEt.setText(tempMessage);
			UtilComm.showToast(this, getString(R.string.too_long), false);
		}
	}
	
	/** 消息广播接收回复*/
	private class Receiver extends BroadcastReceiver {
		@Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ho.in.mi.chat.msg_receipt".equals(action)) {
            	// A receipt is acted on only while a send is pending, and only for its cid. It then
            	// stores mMessageContent as sent and closes the screen.
            	if(mProgressDialog != null && isSending && String.valueOf(cid).equals(intent.getStringExtra("cid"))){
            		isSending = false;
            		// Stored as outgoing, read and sent successfully, with cid as both chat id and
            		// time.
            		TalkInfo talkInfo = new TalkInfo();
        			talkInfo.setMode("1");
        			talkInfo.setIsRead("1");
        			talkInfo.setType("1");
        			talkInfo.setChatId(cid + "");
        			talkInfo.setMySelfId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        			talkInfo.setYourSelfId(mUserInfo.getUserId());
        			talkInfo.setChatTime(ConstantsDate.DF_FULL.format(new Date()));
        			talkInfo.setContent(mMessageContent);
        			
        			TalkInfoDao talkInfoDatabase = TalkInfoDao.getInstance();
        			talkInfo.setIsSendSuccess("1");
        			talkInfo.setTime(cid);
        			talkInfoDatabase.save(talkInfo);
        			
        			//写入到好友表
					ChatFriendInfo cfi = new ChatFriendInfo();
					cfi.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date()));
					cfi.setNickName(mUserInfo.getNickName());
					cfi.setIconUrl(mUserInfo.getUserIconUrl());
					cfi.setMoodID(mUserInfo.getMoodId()+"");
					cfi.setId(mUserInfo.getUserId());
					cfi.setGender(mUserInfo.getGender());
					// Saved as not a friend with visible 0, carrying the other user's profile and
					// owned by the current user.
					cfi.setVisible(0);
					cfi.setFriend(false);
					cfi.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					ChatFriendInfoDao cfid = ChatFriendInfoDao.getInstance();
					cfid.save(cfi);
					
					// Content is cleared and the dialog dismissed before finishing; the receiver
					// itself is unregistered in onDestroy.
					mMessageContent = null;
	        		mProgressDialog.dismiss();
        			UtilComm.showToast(mContext, "发送成功", false);
        			finish();
            	}
            }
        }
    }
}
