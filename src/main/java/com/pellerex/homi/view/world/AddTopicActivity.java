/*
 * An Android screen where the user writes a question title of at most 140 characters and attaches
 * short tags, then hands both to AddTopicAnswerActivity. onCreate wires it up in a fixed order:
 * findView binds the views, receiveMessage reads an optional TopicAuditMessageInfo from the
 * intent, and setListener uses that object to prefill the title and tags, so receiveMessage must
 * run before setListener. The tag list and the titleStr snapshot are shared between the title box,
 * the tag dialog and the submit handler. Submitting sends the title, the tag list and, when
 * present, the topic options.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.model.message.TopicAuditMessageInfo;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AddTopicActivity extends Activity implements OnClickListener {
	private TitleBar titleBar;
	private EditText et_title; // 问题
	/**
	 * Holds the text from just before the latest edit, saved by beforeTextChanged. Both the title
	 * watcher and the tag watcher write and read this same field to revert input that is too long.
	 */
	private String titleStr = "";
	private ImageView bt_add_head; // 顶部头像
	private Button bt_add_detailed; // 问题提供详细用
	private ImageView bt_editor; // 标签编辑用
	private Context context;

	/**
	 * Stays null when the intent has no extras; when present, setListener prefills the title and
	 * tags from it and the submit handler forwards its options.
	 */
	private TopicAuditMessageInfo topicAuditMessageInfo;
	/**
	 * Declared as an ArrayList so the cast in onClick succeeds when it is put into the bundle; the
	 * dialog's tag buttons mirror its entries.
	 */
	private List<String> list = new ArrayList<String>(); // 标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_add_topic_title);
		context = this;
		// Paired with the removal in onDestroy, so the activity is in the shared list only while
		// it is alive.
		ApplicationData.listAtivity.add(this);
		findView();
		receiveMessage();
		setListener();
	}

	// 接收信息
	private void receiveMessage() {
		// Any exception here is printed and swallowed, so the screen still opens without prefilled
		// data.
		try {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			Bundle infod = intent.getExtras();
			if (infod == null) {
				return;
			}

			topicAuditMessageInfo = (TopicAuditMessageInfo) infod
					.getSerializable("TopicInfo");
			titleStr = topicAuditMessageInfo.getTopicTitle();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过屏幕大小，判断分页数
	public static int PageCount(Context mContext) {
		// Maps screen width to a layout tier, for example 720 gives 3, exactly 480 gives 2 because
		// the test is strictly greater, and 320 gives 1.
		int PageCount;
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

	public void findView() {
		bt_add_head = (ImageView) findViewById(R.id.bt_add_head);
		bt_add_detailed = (Button) findViewById(R.id.bt_add_detailed);
		bt_editor = (ImageView) findViewById(R.id.bt_add_edit);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// the layout hides these for view.topic's screens, which don't set them
		titleBar.setVisibility(View.VISIBLE);
		// Shown here so the detail and tag edit buttons can be used on this screen.
		bt_add_detailed.setVisibility(View.VISIBLE);
		bt_editor.setVisibility(View.VISIBLE);
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_jump);
		titleBar.setBtnVisible(false, true);
		titleBar.setTitle("发表现实问题", "");

		et_title = (EditText) findViewById(R.id.note);
		textNum = (TextView) findViewById(R.id.topic_tv_num);
		
		// The hint animation keeps running on the tag edit button until the tag dialog is closed.
		load_start_Animation();
	}

	public void setListener() {
		titleBar.setListener(this);
		bt_editor.setOnClickListener(this);
		bt_add_detailed.setOnClickListener(this);
		new ImageLoader().displayImage(CurrentUserInfo.getInstance()
				.getUserInfo().getUserIconUrl(), this, bt_add_head,
				R.drawable.default_head, true, 25, 3);

		// Prefilling happens before the watcher is added below, so this setText does not trigger
		// the length checks or the counter.
		if (topicAuditMessageInfo != null) {
			et_title.setText(topicAuditMessageInfo.getTopicTitle());
			addListLable(UtilComm.split(topicAuditMessageInfo.getTopicTag(), " "));
		} else {
			et_title.setText("");
		}

		/* 设置焦点 */
		et_title.requestFocus();
		et_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入的长度
				if (s.toString().length() > 140) {
					// Restores the pre-edit text, for example when a paste would reach 145
					// characters; that setText fires this watcher again with the shorter text,
					// which then updates the counter.
					et_title.setText(titleStr);
					UtilComm.showToast(AddTopicActivity.this, "最多只能输入140个字符",
							true);
				} else {
					// The second flag passed to setBtnVisible switches at five characters: true
					// below five, false at five or more.
					if (s.length() >= 5) {
						titleBar.setBtnVisible(false, false);
					} else {
						titleBar.setBtnVisible(false, true);
					}
					// Shows remaining characters, for example 30 typed gives 110.
					textNum.setText("" + (140 - s.toString().length()));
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

		// Needed because the prefilled text was set before the watcher existed, so the title bar
		// state must be computed once here.
		if (et_title.getText().toString().length() >= 5) {
			titleBar.setBtnVisible(false, false);
		} else {
			titleBar.setBtnVisible(false, true);
		}

		// 点击提问问题详述
		bt_add_detailed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpgradeDialog("请务必要根据您自身的实际情况提出能真实反应您现在心情的现实事件或实际遇到的问题，以便我们能进一步帮到您");
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_top_left: // 左边的返回
			UtilComm.hideSoftInput(this);
			finish();
			break;
		case R.id.btn_top_right: // 右边的跳转 可跳转 进入问题回答
			 
			String topic_title = et_title.getText().toString();
			// Rejects empty input as well as text that the UtilComm checks report as blank or
			// newline-only.
			if (TextUtils.isEmpty(topic_title) || UtilComm.isBlank(topic_title) || UtilComm.isNewline(topic_title)) {
				UtilComm.showToast(AddTopicActivity.this, "话题不能为空",
						true);
				return;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			UtilComm.log("et_title.getText().toString()  ="
					+ et_title.getText().toString());
			UtilComm.log( "list().toString()  ="
					+ list.size());
			bundle.putStringArrayList("Label", (ArrayList<String>) list);
			bundle.putString("Title", et_title.getText().toString());
			// Options are only forwarded when the screen was opened with a TopicAuditMessageInfo.
			if (topicAuditMessageInfo != null) {
				bundle.putString("TopicOptions", topicAuditMessageInfo.getTopicOptions());
			}
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), AddTopicAnswerActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_add_edit: // 标签编辑按钮，点击添加标签
			addTagDialog();
			break;
		}
	}

	protected void addTagDialog() {
		@SuppressWarnings("deprecation")
		final Button[] button = new Button[8];
		final CustomDialog dialog = new CustomDialog(AddTopicActivity.this);
		View view = View.inflate(AddTopicActivity.this,
				R.layout.dialog_add_tag_layout, null);
		// 修改Dialog位置
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// Picks the dialog's top-left offset and width from the width tier, for example a
		// 720-pixel-wide screen gives tier 3, so x 70, y 220, width 260.
		int index = PageCount(context);
		UtilComm.log("index  ="+index);
		if (index == 1) {
			lp.x = 35;
			lp.y = 110;
			lp.width = 240;
		} else if (index == 2) {
			lp.x = 50;
			lp.y = 180;
			lp.width = 240;
		} else if (index == 3) {
			lp.x = 70;
			lp.y = 220;
			lp.width = 260;
		} else {
			lp.x = 45;
			lp.y = 150;
			lp.width = 240;
		}

		/* 添加标签 */
		final EditText tag_et = (EditText) view.findViewById(R.id.add_tag_et);
		// The eight buttons act as tag slots: a visible button shows one tag and a GONE button is
		// a free slot that the add handler can reuse.
		button[0] = (Button) view.findViewById(R.id.tag_1);
		button[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding a tag button frees its slot for the next added tag and removes the tag
				// from list.
				list.remove(button[0].getText().toString());
				button[0].setVisibility(View.GONE);
			}
		});
		button[1] = (Button) view.findViewById(R.id.tag_2);
		button[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[1].getText().toString());
				button[1].setVisibility(View.GONE);
			}
		});
		button[2] = (Button) view.findViewById(R.id.tag_3);
		button[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[2].getText().toString());
				button[2].setVisibility(View.GONE);
			}
		});
		button[3] = (Button) view.findViewById(R.id.tag_4);
		button[3].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[3].getText().toString());
				button[3].setVisibility(View.GONE);
			}
		});
		button[4] = (Button) view.findViewById(R.id.tag_5);
		button[4].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[4].getText().toString());
				button[4].setVisibility(View.GONE);
			}
		});
		button[5] = (Button) view.findViewById(R.id.tag_6);
		button[5].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[5].getText().toString());
				button[5].setVisibility(View.GONE);
			}
		});
		button[6] = (Button) view.findViewById(R.id.tag_7);
		button[6].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[6].getText().toString());
				button[6].setVisibility(View.GONE);
			}
		});
		button[7] = (Button) view.findViewById(R.id.tag_8);
		button[7].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(button[7].getText().toString());
				button[7].setVisibility(View.GONE);
			}
		});
		// Fills slots from the current list when the dialog opens, so tags added earlier or
		// prefilled from the topic show again.
		showLable(list, button);
		ImageView close_tag = (ImageView) view.findViewById(R.id.close_dialog);
		close_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Stops the hint animation started in load_start_Animation once the user has
				// opened and closed the dialog.
				bt_editor.clearAnimation();
			}
		});
		Button add_tag = (Button) view.findViewById(R.id.add_tag_b);
		add_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String label = tag_et.getText().toString();
				// Only an empty string is rejected here; whitespace-only tags are accepted.
				if (label.length() < 1) {
					UtilComm.showToast(getApplicationContext(), "标签为空不能添加 ",
							false);
				} else {
					// All eight slots visible means the limit is reached and nothing is added to
					// the list.
					if (button[0].getVisibility() == View.VISIBLE
							&& button[1].getVisibility() == View.VISIBLE
							&& button[2].getVisibility() == View.VISIBLE
							&& button[3].getVisibility() == View.VISIBLE
							&& button[4].getVisibility() == View.VISIBLE
							&& button[5].getVisibility() == View.VISIBLE
							&& button[6].getVisibility() == View.VISIBLE
							&& button[7].getVisibility() == View.VISIBLE) {
						UtilComm.showToast(getApplicationContext(),
								"最多只能添加8个标签 ", false);
					} else {
						// The tag goes to the end of the list but into the first slot found GONE,
						// so after removals slot order can differ from list order.
						list.add(label);
						if (button[0].getVisibility() == View.GONE) {
							button[0].setVisibility(View.VISIBLE);
							button[0].setText(label);
						} else if (button[1].getVisibility() == View.GONE) {
							button[1].setVisibility(View.VISIBLE);
							button[1].setText(label);
						} else if (button[2].getVisibility() == View.GONE) {
							button[2].setVisibility(View.VISIBLE);
							button[2].setText(label);
						} else if (button[3].getVisibility() == View.GONE) {
							button[3].setVisibility(View.VISIBLE);
							button[3].setText(label);
						} else if (button[4].getVisibility() == View.GONE) {
							button[4].setVisibility(View.VISIBLE);
							button[4].setText(label);
						} else if (button[5].getVisibility() == View.GONE) {
							button[5].setVisibility(View.VISIBLE);
							button[5].setText(label);
						} else if (button[6].getVisibility() == View.GONE) {
							button[6].setVisibility(View.VISIBLE);
							button[6].setText(label);
						} else if (button[7].getVisibility() == View.GONE) {
							button[7].setVisibility(View.VISIBLE);
							button[7].setText(label);
						}
						// Clearing the box lets the next tag be typed straight away.
						tag_et.setText("");
					}
				}
			}
		});
		tag_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入的长度
				if (s.length() > 4) {
					tag_et.setText(titleStr);
					UtilComm.showToast(AddTopicActivity.this, "最多只能输入4个字符",
							true);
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

		// Attributes are applied after lp was adjusted above so the position and width take effect
		// before show.
		dialogWindow.setAttributes(lp);
		dialog.setView(view);
		dialog.show();
	}

	public void addListLable(String[] Lable) {
		// A null or empty array leaves the list unchanged.
		if (Lable == null || Lable.length <= 0) {
			return;
		}
		int lenght = Lable.length;
		for (int i = 0; i < lenght; i++) {
			list.add(Lable[i]);
		}
	}

	public void showLable(List<String> Lable, Button[] button) {
		int lenght = Lable.size();
		UtilComm.log("标签的总长度。=" + lenght);
		// 标签数可能多于按钮数
		for (int i = 0; i < lenght && i < button.length; i++) {
			button[i].setVisibility(View.VISIBLE);
			button[i].setText(Lable.get(i));
		}
	}

	/**
	 * Single-button notice dialog: the acknowledge button dismisses it and the cancel button is
	 * hidden.
	 */
	public void showUpgradeDialog(String Message) {
		final CustomDialog dialog = new CustomDialog(this);
		View view = View
				.inflate(this, R.layout.dialog_mood_user_layout, null);
		TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		TextView dialog_title = (TextView) view
				.findViewById(R.id.dialog_title);
		dialog_title.setText("温馨提示");
		tv_content.setText(Message);

		Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("我知道了");
		b_space.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 设置取消/确认文字不可见
		Button b_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setVisibility(View.GONE);
		dialog.setView(view);
		dialog.show();
	}

	// 标签编辑按钮的提示动画
	private void load_start_Animation() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.my_addtopic_alpha_action);
		bt_editor.startAnimation(animation);
	}

	/**
	 * Static nested class so a layout can inflate it without an enclosing activity instance.
	 */
	public static class LinedEditText extends EditText {
		private Paint mPaint;

		// we need this constructor for LayoutInflater
		public LinedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);

			new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xff494848);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
	}
	/**
	 * Remaining-character counter for the title, bound in findView and updated by the title
	 * watcher.
	 */
	private TextView textNum;

}
