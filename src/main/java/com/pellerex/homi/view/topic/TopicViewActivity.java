/*
 * Hosts the form for posting a comment on a topic. It allows at most 140 characters and shows how
 * many are left. onCreate binds the views, reads the topic, event and author ids from the starting
 * intent, and then attaches the listeners, which use those views. Submitting sends the text
 * through RequestBeanTopic behind a progress dialog; closing that dialog cancels the request. On
 * success it sends two broadcasts with the new comment and closes the screen.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.TopicViewInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class TopicViewActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private GridView gv_face ;
	private TextView tv_count ;
	private ImageButton ib_emotion ;
	private EditText et_comment_content ;
	private TitleBarView titleBar ;
	private Context mContext ;
	private CustomProgressdialog pd ;
	/**
	 * Holds -1 until the first post; afterwards it holds the id returned by RequestBeanTopic,
	 * which the dialog's dismiss listener cancels.
	 */
	private int nRequestId = -1;
	/**
	 * Snapshot of the text taken just before each edit, so an edit that goes over the limit can be
	 * rolled back.
	 */
	String comment_content = "" ;
	
	private String topicId ;
	private long eventId ;
	private int TopicAuthorId ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_public_comment_layout);
		mContext = this ;
		initView() ; //初始化视图空间
		getParams_2() ;//初始化intent存放的相关内容
		setListener() ; //初始化各按键事件
	}
	
	//初始化视图空间
	public void initView(){
		gv_face = (GridView)findViewById(R.id.topic_gv_face) ;
		tv_count = (TextView)findViewById(R.id.topic_tv_count) ;
		ib_emotion = (ImageButton)findViewById(R.id.topic_ib_emotion) ;
		titleBar = (TitleBarView)findViewById(R.id.title_bar) ;
		et_comment_content = (EditText)findViewById(R.id.topic_et_comment_content) ;
		et_comment_content.requestFocus() ;//获取光标
		
		titleBar.setTitle("发表看法", "", false, "提交");
		titleBar.iconShow(true, false) ;
	}
	
	//获取传递过来的参数
	public void getParams_2(){
		// The bundle is looked up under TopicUserListActivity's class name, so the caller must
		// store its extras under that key.
		Bundle bundle = getIntent().getBundleExtra(TopicUserListActivity.class.getName()) ;
		topicId = bundle.getString("topicId") ;
		eventId = bundle.getLong("eventId") ;
		TopicAuthorId = bundle.getInt("TopicAuthorId") ;
	}
	
	//初始化事件
	public void setListener(){
		ib_emotion.setOnClickListener(this) ;
		
		//返回
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏键盘
				UtilComm.hideSoftInput(TopicViewActivity.this) ;
				finish() ;
			}
		}) ;
		
		//提交
		titleBar.setRightViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交
				if(!TextUtils.isEmpty(et_comment_content.getText().toString())) {
					if(!UtilComm.isNotOnlyLineFeeds(et_comment_content.getText().toString())) {
						UtilComm.showToast(mContext, "写点东西 吧！", false) ;
					} else {
						publishComment(et_comment_content.getText().toString(),eventId) ;
					}
				}
			}
		});
		
		et_comment_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gv_face.getVisibility()  == View.VISIBLE){
					gv_face.setVisibility(View.GONE) ;
				}
			}
		});
		
		//监听editText内容改变
		et_comment_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				//获取长度显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: with 138 characters, pasting 5 gives 143, so the 138-character
						// snapshot is restored; at 100 characters the counter shows 40. The
						// restoring setText fires this watcher again, which then updates the
						// counter for the restored text.
						if (s.toString().length() > 140) {
							et_comment_content.setText(comment_content);
							UtilComm.showToast(mContext,"评论字数最多为140个字符", false);
						} else {
							tv_count.setText(""+ (140 - s.toString().length())) ;
						}
					}
				}) ;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		
				// Runs before onTextChanged on every edit, so the snapshot always holds the last
				// text within the limit.
				comment_content = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_ib_emotion:
			//表情
			if(gv_face.getVisibility() == View.GONE) {
				gv_face.setVisibility(View.VISIBLE) ;
				//隐藏键盘
				UtilComm.hideSoftInput(this) ;
			} else {
				gv_face.setVisibility(View.GONE) ;
				//显示键盘
				UtilComm.showSoftInput(this) ;
			}
			break ;
		case R.id.topic_et_comment_content:
			//隐藏键盘
			UtilComm.hideSoftInput(this) ;
			break ;
		}
	}
	
	//上传数据
	public void publishComment(final String commentContent,final long eventId){
		pd = UtilComm.showDialog("正在提交看法...", this, nRequestId) ;
		// Any dismissal cancels the request under the id in nRequestId at that moment, including
		// the dismissals made in the callbacks below.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId) ;
			}
		}) ;
		// The returned id replaces nRequestId, so later cancels target this post.
		nRequestId = RequestBeanTopic.doPostTopicView(String.valueOf(topicId), commentContent, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				// The callbacks switch to the UI thread because they update the dialog, send
				// toasts and finish the activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(pd != null) {
							pd.dismiss() ;
						}
						// The new comment's id is taken from the server result, so the local entry
						// can carry the same id as the stored comment.
						Long ViewId = DataParseTopic.postTopicViewId(responseInfo.getResult()) ;
						Intent intent = new Intent("com.ho.in.mi.topic.refresh.data") ;
						// The entry is built from the submitted text and the current user, with
						// zero support counts and the nickname "我", so a receiver can show the new
						// comment without fetching it again.
						TopicViewInfo mTopicViewInfo = new TopicViewInfo();
						mTopicViewInfo.setUserBlock("0");
						mTopicViewInfo.setTopicViewContent(commentContent);
						mTopicViewInfo.setSupportCount(0);
						mTopicViewInfo.setSupportMarked(0);
						mTopicViewInfo.setNickname("我");
						mTopicViewInfo.setTopicViewId(ViewId);
						mTopicViewInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
						mTopicViewInfo.setUserIconUrl(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());
						Bundle bundle = new Bundle() ;
						bundle.putLong("eventId",eventId) ;
						bundle.putSerializable("mTopicViewInfo",mTopicViewInfo) ;
						intent.putExtras(bundle) ;
						sendBroadcast(intent) ;
						
						//首页刷新
						Intent MainIntent = new Intent();
						Bundle MainBundle = new Bundle();
						MainBundle.putLong("EventID", eventId);
						MainBundle.putBoolean("IsComments", true);
						MainBundle.putBoolean("IsAdd",true);
						MainBundle.putInt("UserID", TopicAuthorId);
						MainBundle.putInt("operateUserID", CurrentUserInfo.getInstance().getUserInfo().getUserId());
						MainIntent.putExtras(MainBundle);
						MainIntent.setAction("com.ho.in.mi.request.timeline");
						sendBroadcast(MainIntent);

						UtilComm.showToast(mContext, "发表成功", false) ;
						// The screen closes only on success; after a failure the text stays in the
						// field, so the user can try again.
						finish() ;
					}
				}) ;
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(pd != null) {
							pd.dismiss() ;
						}
						UtilComm.showToast(mContext, "发送失败，请稍后重试", false) ;
					}
				}) ;
			}

			@Override
			public void onCanceled(int nTaskId) {
				
			}
		}) ;
	}
	
}
