/*
 * Lets the user choose one of three visibility levels for a single mood and whether others may
 * apply to it, then posts the choice and broadcasts the updated mood. onCreate binds the views,
 * reads the mood id and its current settings from the intent extras, renders them into the check
 * box and the three marker texts, and only then attaches listeners. The fields visibility and
 * allowedToApply are shared state: the row clicks and the check box change them, and the submit
 * click reads them. SubmitSetting sends the post, closes the screen on success and stays open on
 * failure.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TitleBarView titleBar;
	
	private RelativeLayout mMoodPublicLayout;
	private RelativeLayout mMoodPrivacyLayout;
	private RelativeLayout mFriendVisibleLayout;
	
	private TextView mMoodPublicTextView;      
	private TextView mMoodPrivacyTextView;     
	private TextView mFriendVisibleTextView;   
	
	private CheckBox mApplyChkBox;
	private Button   mSubmitButton;
	
	private CustomProgressdialog pd;
	private Context mContext;
	
	/**
	 * Id of the mood being edited; it is sent unchanged in the submitted WorldMoodInfo.
	 */
	private long id;
	/**
	 * Selected level: 1 shows the public marker, 2 the friends marker and 3 the private marker;
	 * any other value leaves the markers as the layout sets them.
	 */
	private int visibility;
	/**
	 * 1 when others may apply, else 0; onClick and onCheckedChanged keep it at 0 whenever
	 * visibility is 1.
	 */
	private int allowedToApply;
	
	/**
	 * Stays -1 until SubmitSetting runs; the progress dialog's dismiss listener cancels the
	 * request with this id.
	 */
	private int nRequestId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_mood_privacy_layout);
		mContext = this;
		initView();
		// Extras are read after initView and before setDate, which renders them. setListener comes
		// last, so the setChecked calls in setDate do not trigger onCheckedChanged.
		getParams_2();
		setDate();
		setListener();
	}
	
	private void getParams_2(){
		// The launching intent must carry extras. A missing key reads as 0, so a missing
		// visibility shows no marker.
		Bundle bundle = getIntent().getExtras();
		id                = bundle.getLong("id");
		visibility        = bundle.getInt("visibility"); 
		allowedToApply    = bundle.getInt("allowedToApply"); 
	}
	
	private void setDate(){
		if(allowedToApply==1){
			mApplyChkBox.setChecked(true);
		}else{
			mApplyChkBox.setChecked(false);
		}
		if(visibility==1){
			mFriendVisibleTextView.setVisibility(View.GONE);
			mMoodPrivacyTextView.setVisibility(View.GONE);
			mMoodPublicTextView.setVisibility(View.VISIBLE);
		}else if(visibility==2){
			mFriendVisibleTextView.setVisibility(View.VISIBLE);
			mMoodPrivacyTextView.setVisibility(View.GONE);
			mMoodPublicTextView.setVisibility(View.GONE);
		}else if(visibility==3){
			mFriendVisibleTextView.setVisibility(View.GONE);
			mMoodPrivacyTextView.setVisibility(View.VISIBLE);
			mMoodPublicTextView.setVisibility(View.GONE);
		}
		
	}
	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("心情隐私设置", "", false, "");
		titleBar.iconShow(true, true);
		
		mMoodPublicLayout   = (RelativeLayout)findViewById(R.id.rl_mood_public);
		mFriendVisibleLayout= (RelativeLayout)findViewById(R.id.rl_friend_visible);
		mMoodPrivacyLayout  = (RelativeLayout)findViewById(R.id.rl_mood_privacy);
		
		mFriendVisibleTextView = (TextView)findViewById(R.id.tv_friend_visible);
		mMoodPrivacyTextView   = (TextView)findViewById(R.id.tv_mood_privacy);
		mMoodPublicTextView    = (TextView)findViewById(R.id.tv_mood_public);
		
		mApplyChkBox = (CheckBox)findViewById(R.id.cb_apply);
		
		mSubmitButton= (Button)findViewById(R.id.btn_submit);
	}
	
	private void setListener() {
		mMoodPublicLayout.setOnClickListener(this);
		mFriendVisibleLayout.setOnClickListener(this);
		mMoodPrivacyLayout.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		mApplyChkBox.setOnCheckedChangeListener(this);
		titleBar.setLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mood_public:
			// Choosing public also clears the apply permission, so a public mood is never sent
			// with allowedToApply 1.
			visibility = 1;
			mFriendVisibleTextView.setVisibility(View.GONE);
			mMoodPrivacyTextView.setVisibility(View.GONE);
			mMoodPublicTextView.setVisibility(View.VISIBLE);
			allowedToApply=0;
			mApplyChkBox.setChecked(false);
			break;
		case R.id.rl_friend_visible:
			// The friends and private choices keep the current allowedToApply.
			visibility = 2;
			mFriendVisibleTextView.setVisibility(View.VISIBLE);
			mMoodPrivacyTextView.setVisibility(View.GONE);
			mMoodPublicTextView.setVisibility(View.GONE);
			break;
		case R.id.rl_mood_privacy:
			visibility = 3;
			mFriendVisibleTextView.setVisibility(View.GONE);
			mMoodPrivacyTextView.setVisibility(View.VISIBLE);
			mMoodPublicTextView.setVisibility(View.GONE);
			break;
		case R.id.btn_submit:
			// The object sent carries only the id, visibility and allowedToApply.
			WorldMoodInfo info  = new WorldMoodInfo();
			info.setId(id);
			info.setVisibility(visibility);
			info.setAllowedToApply(allowedToApply);
			
			SubmitSetting(info);
			
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Checking the box while public is undone. setChecked(false) calls this method again
			// with isChecked false, which sets allowedToApply to 0 as well.
			if(visibility==1){
				mApplyChkBox.setChecked(false);
				allowedToApply=0;
			}else{
				allowedToApply=1;
			}
		}else{
			allowedToApply=0;
		}
	}
	
	private void SubmitSetting(final WorldMoodInfo info){
		pd = new CustomProgressdialog(mContext,"提交中，请稍等...",true,true,true);
		// Dismissing the dialog, whether the user does it or the callbacks below do, cancels the
		// request with nRequestId.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanMood.doPostSetVisibility(info,true,new ResponseCallBack(){
			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo,Object objExtra) {
				// Work is moved onto the UI thread before the dialog, the toast or the activity is
				// touched.
				PrivacyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						
						// The submitted info is broadcast under the key "info" so that receivers
						// can refresh that one mood; the screen then closes.
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						data.putExtras(bundle);
						data.setAction("com.ho.in.mi.mood.refresh_single_mood");
						sendBroadcast(data);
						
						UtilComm.showToast(mContext, "提交成功",false);
						finish();
					}
				});
			}
			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo,Object objExtra){
				PrivacyActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// On failure the screen stays open with the user's choices, so they can
						// submit again.
						pd.dismiss();
						UtilComm.showToast(mContext, "提交失败", false);
					}
				});
			}

			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
}
