/*
 * Collects the title of a new topic and whether it is anonymous, then hands both to
 * AddTopicAnswerActivity for the next step. An optional serialized TopicAuditMessageInfo in the
 * intent pre-fills the title and passes its options through. onCreate must run findView,
 * receiveMessage and setListener in that order, because setListener writes into the views found
 * first and reads the topic loaded second. The title is capped at 140 characters, at least 5 are
 * needed to go on, and a prompt dialog opens on every creation.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.model.message.TopicAuditMessageInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.dialog.CustomDialog;

/**
 * 创建话题界面
 */
public class AddTopicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only when the intent carries a "TopicInfo" extra; null means a fresh topic.
	 */
	private TopicAuditMessageInfo topicAuditMessageInfo;
	private LinearLayout ll_back, ll_public;
	private RelativeLayout addAnswer;
	private EditText titleEdit;
	private CheckBox isAnonymous; // 是否匿名
	/**
	 * Holds the text as it was before each edit, so an edit that pushes past 140 characters can be
	 * rolled back.
	 */
	private String titleStr = "";
	private TextView tv_textNum;
	private TextView tv_publish;
	/**
	 * Flipped on each checkbox click and then forced onto the checkbox.
	 */
	private boolean isCheckAnony;// 是否勾选匿名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_add_topic_title);
		// Registered in ApplicationData.listAtivity here and removed again in onDestroy.
		ApplicationData.listAtivity.add(this);
		findView();
		receiveMessage();
		setListener();
	}

	/**
	 * Any exception while reading the extras is printed and swallowed, so a bad extra does not
	 * stop the screen from opening.
	 */
	private void receiveMessage() {
		try {
			Intent i = getIntent();
			if (i != null) {
				Bundle infod = i.getExtras();
				if (infod != null) {
					topicAuditMessageInfo = (TopicAuditMessageInfo) infod
							.getSerializable("TopicInfo");
					titleStr = topicAuditMessageInfo.getTopicTitle();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps screen width to a count from 1 to 3: wider than 480 gives 3, wider than 320 gives 2,
	 * anything else 1. For example, a width of exactly 480 gives 2.
	 */
	public static int PageCount(Context mContext) {
		int PageCount = 1;
		if (UtilDevice.getScreenWidth(mContext) > 480) {
			PageCount = 3;
		} else if (UtilDevice.getScreenWidth(mContext) > 320) {
			PageCount = 2;
		} else {
			PageCount = 1;
		}

		return PageCount;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		ApplicationData.listAtivity.remove(this);
		super.onDestroy();
	}

	/****
	 * find Views
	 *****/
	public void findView() {
		/****   是否匿名    ****/
		isAnonymous = (CheckBox) findViewById(R.id.cb_mood_release);
		isAnonymous.setOnClickListener(this);
		
		titleEdit = (EditText) findViewById(R.id.note);
		tv_textNum = (TextView) findViewById(R.id.topic_tv_num);
		tv_publish = (TextView) findViewById(R.id.add_topic_publish);
		ll_back = (LinearLayout) findViewById(R.id.add_topic_ll_back_bg);
		ll_public = (LinearLayout) findViewById(R.id.add_topic_publish_bg);
		ll_public.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// The dialog is built and shown each time the views are looked up, and its confirm button
		// only cancels it.
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.topic_dialog_layout, null);
		Button btn_know = (Button) view.findViewById(R.id.confirm_btn);
		btn_know.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	public void setListener() {
		addAnswer = (RelativeLayout) findViewById(R.id.confirm_to_add_answer);
		addAnswer.setOnClickListener(this);
		if (topicAuditMessageInfo != null) {
			titleEdit.setText(topicAuditMessageInfo.getTopicTitle());
		} else {
			titleEdit.setText("");
		}
		titleEdit.requestFocus();
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing past the limit restores the previous text. For example, a 140-character
				// title plus one key gives 141, so the 140-character text saved in
				// beforeTextChanged comes back; that setText fires this watcher again with the
				// shorter text, which refreshes the counter.
				if (s.toString().length() > 140) {
					titleEdit.setText(titleStr);
					UtilComm.showToast(AddTopicActivity.this,
							"最多只能输入140个字符", true);
				} else {
					if (s.length() >= 5) {
						tv_publish.setVisibility(View.VISIBLE);
					} else {
						tv_publish.setVisibility(View.GONE);
					}
					// Shows the remaining characters, e.g. 35 typed gives 105.
					tv_textNum.setText(""
							+ (140 - s.toString().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				titleStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher only fires on edits, so the counter and the publish label are set once here
		// for the pre-filled title.
		tv_textNum.setText(""
				+ (140 - titleEdit.getText().toString().length()));
		if (titleEdit.getText().toString().length() >= 5) {
			tv_publish.setVisibility(View.VISIBLE);
		} else {
			tv_publish.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_topic_ll_back_bg:
			UtilComm.hideSoftInput(this);
			finish();
			break;

		case R.id.confirm_to_add_answer:
		// Both controls share one publish branch.
		case R.id.add_topic_publish_bg:
			String topic_title = titleEdit.getText().toString();
			// The title must be non-empty, pass UtilComm.isNotOnlyLineFeeds and have at least 5
			// characters; both failure paths show the same toast and return.
			if (!TextUtils.isEmpty(topic_title)
					&& UtilComm.isNotOnlyLineFeeds(topic_title)) {
				if (topic_title.length() >= 5) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Title", titleEdit.getText().toString());
					UtilComm.log("f发送 isAnonymous.isChecked()   ="
							+ isAnonymous.isChecked());
					bundle.putBoolean("isAnonymous", isAnonymous.isChecked());
					// TopicOptions is sent only when a TopicAuditMessageInfo came in with the
					// intent.
					if (null != topicAuditMessageInfo) {
						bundle.putString("TopicOptions",
								topicAuditMessageInfo.getTopicOptions());
					}
					intent.putExtras(bundle);
					intent.setClass(getApplicationContext(),
							AddTopicAnswerActivity.class);
					startActivity(intent);
				} else {
					UtilComm.showToast(this, "问题描述不能少于5字", true);
					return;
				}
			} else {
				UtilComm.showToast(this, "问题描述不能少于5字", true);
				return;
			}
			break;
			case R.id.cb_mood_release:
				UtilComm.log("isAnonymous.isChecked()   ="
						+ isAnonymous.isChecked());
				// The checkbox is set from the flag after each click, so the flag and the checkbox
				// move together.
				isCheckAnony = !isCheckAnony;
				if (isCheckAnony) {
					isAnonymous.setChecked(true);
				} else {
					isAnonymous.setChecked(false);
				}
				break;
		default:
			break;
		}

	}
}
