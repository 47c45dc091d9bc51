/*
 * Lets the user write a comment of at most 70 characters and posts it to one of three server
 * paths, chosen by the integer "type" extra (1, 2 or 3). onCreate finds the views, reads the
 * extras, sets the title and wires the listeners, and the top-right button checks the text before
 * calling publishComment. On success it builds a CommentInfo from the returned id, the current
 * user and the typed text, broadcasts it under the action "com.ho.in.mi.refresh.data" with type
 * and eventId, and closes the screen. Dismissing the progress dialog cancels the pending request
 * through nRequestId.
 */
package com.pellerex.homi.view.world;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseWorldMood;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

/**
 * 发表评论
 * 
 */
public class PublishCommentActivity extends BaseActivity implements
		OnClickListener {
	private static String PHOTO_POST_URL = "/album/photo/review/post.json";
	private static String MOOD_POST_URL = "/mood/review/post.json";
	private static String TOPIC_POST_URL = "/topic/opinion/review/post.json";
	private Context mContext;
	private TitleBar titleBar;
	private GridView gv_face;
	private TextView tv_count;
	private TextView tv_received_name;
	private EditText et_comment_content;
	private ImageButton ib_emotion;
	private CustomProgressdialog pd;
	/**
	 * Id returned by the request manager, kept so the dialog's dismiss listener can cancel that
	 * request; -1 until the first submit.
	 */
	private int nRequestId = -1;
	/**
	 * Set in publishComment from type; a type other than 1 to 3 leaves the value it already had,
	 * which is "" on the first submit.
	 */
	private String url = "";
	private int referId;
	private int receivedId;
	private int type;
	private long eventId;
	private String receivedName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_comment_layout);
		mContext = this;
		initView();
		// Must run after initView and before setData, because setData writes receivedName and type
		// into the views found by initView.
		getParams_2();
		setData();
		setListener();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		gv_face = (GridView) findViewById(R.id.gv_face);
		tv_count = (TextView) findViewById(R.id.tv_count);
		ib_emotion = (ImageButton) findViewById(R.id.ib_emotion);
		tv_received_name = (TextView) findViewById(R.id.tv_received);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		et_comment_content.requestFocus();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
	}

	/**
	 * 接收传递过来的值
	 */
	public void getParams_2() {
		// Expects the launching intent to carry extras. Missing int or long keys read as 0, and a
		// missing "receivedName" reads as null, so the label would show "回复(null):".
		Bundle bundle = getIntent().getExtras();
		referId = bundle.getInt("referId");
		receivedId = bundle.getInt("receivedId");
		type = bundle.getInt("type");
		eventId = bundle.getLong("eventId");
		receivedName = bundle.getString("receivedName");
	}

	
	/**
	 * 设置数据
	 */
	public void setData() {
		tv_received_name.setText("回复(" + receivedName + "):");
		// Starts at the 70-character limit that the text watcher enforces.
		tv_count.setText("70");
		// Any other type leaves the title bar's title unchanged.
		switch (type) {
		case 1:
			titleBar.setTitle("评论心情", "");
			break;
		case 2:
			titleBar.setTitle("我想说说", "");
			break;
		case 3:
			titleBar.setTitle("评论相片", "");
			break;
		default:
			break;
		}
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		ib_emotion.setOnClickListener(this);
		titleBar.setListener(this);
		// Tapping the text field hides the face grid if it is showing.
		et_comment_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gv_face.getVisibility() == View.VISIBLE) {
					gv_face.setVisibility(View.GONE);
				}
			}
		});

		et_comment_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Over 70 characters, the text goes back to the snapshot taken in
				// beforeTextChanged. That setText runs this watcher again with the shorter text,
				// which then updates the counter. For example, pasting 5 characters into 70 gives
				// 75, the text reverts to the 70 characters, and the nested call shows 0.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (s.toString().length() > 70) {
							// 超出字数时恢复为修改前的内容
							et_comment_content.setText(comment_content
									.toString());
							UtilComm.showToast(mContext, "单条评论字数最多为70个字符", false);
						}
						else {
							// Shows the characters left; 65 typed shows "5".
							tv_count.setText(70 - s.toString().length() + "");
						}
					}
				});
			}

			// Holds the text as it was just before each edit, for the revert above.
			String comment_content = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				comment_content = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_emotion:
			// The emotion button switches between the face grid and the soft keyboard, so only one
			// is shown after each tap.
			if (gv_face.getVisibility() == View.GONE) {
				gv_face.setVisibility(View.VISIBLE);
				UtilComm.hideSoftInput(PublishCommentActivity.this);
				UtilDialog.showFaceDlg(mContext, gv_face, et_comment_content);
			}
			else {
				gv_face.setVisibility(View.GONE);
				UtilComm.showSoftInput(PublishCommentActivity.this);
			}
			break;

		case R.id.btn_top_left:
			finish();
			break;

		case R.id.btn_top_right:
			// Empty text, or text flagged by UtilComm.isBlank or isNewline, gets the same toast
			// and sends nothing.
			if (!TextUtils.isEmpty(et_comment_content.getText().toString())) {
				if (UtilComm.isBlank(et_comment_content.getText().toString())
						|| UtilComm.isNewline(et_comment_content.getText()
								.toString())) {
					UtilComm.showToast(mContext, "写点东西吧！", false);
				}
				else {
					publishComment(et_comment_content.getText().toString(),
							referId, eventId);
				}
			}
			else {
				UtilComm.showToast(mContext, "写点东西吧！", false);
			}
			break;
		}
	}

	/**
	 * 向服务器发送评论
	 * 
	 * @param commnetContent
	 * @param referId
	 * @param eventId
	 */
	public void publishComment(String commnetContent, int referId,
			final long eventId) {
		// Each submit makes a new dialog. Any dismissal, including the ones in the callbacks
		// below, calls cancelRequest with the current nRequestId.
		pd = new CustomProgressdialog(mContext, "正在提交中...", true, true);
		pd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		if (type == 1) {
			url = MOOD_POST_URL;
		}
		else if (type == 2) {
			url = TOPIC_POST_URL;
		}
		else if (type == 3) {
			url = PHOTO_POST_URL;
		}
		// Both result callbacks move their work to the UI thread with runOnUiThread before
		// touching the dialog or views.
		nRequestId = RequestBeanMood.doPostSendComment(eventId, referId,
				commnetContent, url, true, new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								UtilComm.showToast(mContext, "评论已经成功提交", false);
								Intent intent = new Intent("com.ho.in.mi.refresh.data");
								CommentInfo moodCommentInfo = new CommentInfo();
								// The new comment's id is read from the "id" field of the server
								// result.
								int id = DataParseWorldMood.getResultId(
										responseInfo.getResult(), "id");
								moodCommentInfo.setId(id);
								moodCommentInfo.setEventId(eventId);
								moodCommentInfo
										.setReviewer(CurrentUserInfo
												.getInstance().getUserInfo()
												.getUserId());
								// The creation time is local device time in milliseconds.
								moodCommentInfo
										.setCreateAt(System.currentTimeMillis());
								moodCommentInfo.setReceiver(receivedId);
								moodCommentInfo.setReceiverNickName(receivedName);
								moodCommentInfo
										.setReviewerNickName(CurrentUserInfo
												.getInstance().getUserInfo()
												.getNickName());
								moodCommentInfo
										.setReviewerAvatar(CurrentUserInfo
												.getInstance().getUserInfo()
												.getUserIconUrl());
								// The content is read again from the EditText, not from the
								// commnetContent argument.
								moodCommentInfo.setContent(et_comment_content
										.getText().toString());

								Bundle bundle = new Bundle();
								// The receiver gets type and eventId, so it can tell which item
								// the broadcast comment belongs to.
								bundle.putInt("type", type);
								bundle.putLong("eventId", eventId);
								bundle.putSerializable("moodCommentInfo",
										moodCommentInfo);
								intent.putExtras(bundle);
								sendBroadcast(intent);
								finish();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								UtilComm.showToast(mContext, "评论提交失败,请重试", false);
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}
}
