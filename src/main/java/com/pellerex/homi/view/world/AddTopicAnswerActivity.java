/*
 * Lets a user enter up to six answer options for a topic, mark one of them as the chosen answer
 * with a check box, and post the topic. Each of the six slots has a text field, a delete button
 * and a check box. The is_* flags record which slots are shown, and answerId records the checked
 * slot, with 10 meaning none. Submitting from the title bar validates the shown slots and compacts
 * the non-empty texts into answerList, while TempList keeps a null for each empty slot. checkNewId
 * then remaps answerId onto that compacted list, and SavaDataThread posts the texts, tags and
 * chosen text. Results come back through handler, which shows or dismisses the progress dialog
 * and, on success, finishes every activity held in ApplicationData.listAtivity.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.TopicChooseInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks from the title bar, the add button and the edit button arrive in onClick, and all six
 * check boxes report to onCheckedChanged.
 */
public class AddTopicAnswerActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TitleBar titleBar;
	private List<String> labelList = null;
	/**
	 * Index 0 to 5 of the slot whose check box is checked, or the sentinel 10 for no choice. A
	 * delete or an uncheck of the chosen slot resets it to 10, and handleTopicOptionList refuses
	 * to post while it is 10.
	 */
	private int answerId = 10;
	/**
	 * arg_cb[i] and cb_id[i] follow slot order, so index i matches answerId i and the i-th text
	 * field.
	 */
	private CheckBox[] arg_cb = new CheckBox[6];
	private int[] cb_id = { R.id.ad_topic_cb_save_first,
			R.id.ad_topic_cb_save_second, R.id.ad_topic_cb_save_three,
			R.id.ad_topic_cb_save_four, R.id.ad_topic_cb_save_five,
			R.id.ad_topic_cb_save_six, };
	/**
	 * Which slots are currently shown. The first two start shown, and setAnaser only turns on
	 * three to six; delete and add flip single flags.
	 */
	private boolean is_first = true, is_second = true, is_three = false,
			is_four = false, is_five = false, is_six = false;
	private EditText et_answer_1, et_answer_2, et_answer_3, et_answer_4,
			et_answer_5, et_answer_6;
	/**
	 * Snapshot of the field text just before the current edit, taken in beforeTextChanged. All six
	 * watchers share this one value, which works because each edit's snapshot is taken and used
	 * within that same edit.
	 */
	private String answerStr = "";
	private CustomProgressdialog pd;

	private Button bt_delete_first, bt_delete_second, bt_delete_three,
			bt_delete_four, bt_delete_five, bt_delete_six, bt_add_editor,
			bt_add_detailed_answer, bt_answer;
	private RelativeLayout rl_et_answer_1, rl_et_answer_2, rl_et_answer_3,
			rl_et_answer_4, rl_et_answer_5, rl_et_answer_6;
	/**
	 * Raw options string from the intent; when it is present, setListener unwraps it and passes
	 * the pieces to setAnaser to prefill the slots.
	 */
	private String TopicOptions;
	private String title;
	/**
	 * Message codes for handler: start of posting, success, and failure other than the network
	 * status.
	 */
	private final int SHOW_SAVE_LOADING = 1;
	private final int SHOW_SAVE_LOADING_END = 2;
	private final int SHOW_SAVE_LOADING_END_FAILURE = 3;
	/**
	 * Compacted answer texts built by handleTopicOptionList and passed to SavaDataThread; the
	 * handler nulls it after each result.
	 */
	String[] answer;

	/**
	 * Non-empty answer texts in slot order, filled only while submitting; many paths clear it so a
	 * later submit starts empty.
	 */
	private List<String> answerList = new ArrayList<String>();
	/**
	 * One entry per slot, six per submit, holding the text or null for an empty slot; checkNewId
	 * uses the nulls to shift answerId.
	 */
	private List<String> TempList = new ArrayList<String>();

	/**
	 * Labels from the intent joined with a trailing space each, sent as the topic's tag.
	 */
	private String ladel = "";
	/**
	 * True when the next tap on the edit button should show the delete buttons, false when it
	 * should hide them.
	 */
	private boolean isEditor = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_add_topic_answer);
		// Registered so the success handler can finish this screen along with the others in the
		// list; onDestroy removes it again.
		ApplicationData.listAtivity.add(this);
		// Extras must be read before setListener, which prefills the slots from TopicOptions, and
		// findView must run before setListener so the views it wires up exist.
		getParams_2();
		findView();
		setListener();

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

	/*
	 * 获取传递过来的数据
	 */
	public void getParams_2() {
		// getExtras returns null when the intent has no extras, in which case every field keeps
		// its default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			labelList = bundle.getStringArrayList("Label");
			TopicOptions = bundle.getString("TopicOptions");
			if (labelList != null && labelList.size() > 0) {
				for (int i = 0; i < labelList.size(); i++) {
					// For labels ["a", "b"], ladel becomes "a b ", with a space after each label,
					// the last one included.
					ladel = ladel + labelList.get(i) + " ";
				}
			}
			title = bundle.getString("Title");
		}
	}

	/*
	 * 初始化组件
	 */
	public void findView() {
		et_answer_1 = (EditText) findViewById(R.id.ed_answer_1);
		et_answer_2 = (EditText) findViewById(R.id.ed_answer_2);
		et_answer_3 = (EditText) findViewById(R.id.ed_answer_3);
		et_answer_4 = (EditText) findViewById(R.id.ed_answer_4);
		et_answer_5 = (EditText) findViewById(R.id.ed_answer_5);
		et_answer_6 = (EditText) findViewById(R.id.ed_answer_6);
		rl_et_answer_1 = (RelativeLayout) findViewById(R.id.rl_ed_answer_1);
		rl_et_answer_2 = (RelativeLayout) findViewById(R.id.rl_ed_answer_2);
		rl_et_answer_3 = (RelativeLayout) findViewById(R.id.rl_ed_answer_3);
		rl_et_answer_4 = (RelativeLayout) findViewById(R.id.rl_ed_answer_4);
		rl_et_answer_5 = (RelativeLayout) findViewById(R.id.rl_ed_answer_5);
		rl_et_answer_6 = (RelativeLayout) findViewById(R.id.rl_ed_answer_6);

		bt_delete_first = (Button) findViewById(R.id.bt_first_delete);
		bt_delete_second = (Button) findViewById(R.id.bt_sceond_delete);
		bt_delete_three = (Button) findViewById(R.id.bt_three_delete);
		bt_delete_four = (Button) findViewById(R.id.bt_four_delete);
		bt_delete_five = (Button) findViewById(R.id.bt_five_delete);
		bt_delete_six = (Button) findViewById(R.id.bt_six_delete);

		// Each check box reports to onCheckedChanged, which keeps at most one of them checked.
		for (int i = 0; i < cb_id.length; i++) {
			arg_cb[i] = ((CheckBox) findViewById(cb_id[i]));
			arg_cb[i].setOnCheckedChangeListener(this);
		}

		bt_add_editor = (Button) findViewById(R.id.bt_add_next_editor);
		bt_add_detailed_answer = (Button) findViewById(R.id.bt_add_detailed_answer);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// the layout hides these for view.topic's screens, which don't set them
		titleBar.setVisibility(View.VISIBLE);
		bt_add_editor.setVisibility(View.VISIBLE);
		bt_add_detailed_answer.setVisibility(View.VISIBLE);
		titleBar.setTitle("发布现实问题", "");
		titleBar.setBtnBg(R.drawable.top_back, R.drawable.top_complete);
		bt_answer = (Button) findViewById(R.id.bt_add_next_answer);
	}

	/*
	 * 设置监听
	 */
	public void setListener() {
		titleBar.setListener(this);
		bt_answer.setOnClickListener(this);

		bt_add_editor.setOnClickListener(this);

		// Deleting a slot forgets the chosen answer if it was this slot, hides the slot, marks it
		// unused and empties its text. Hidden slots are therefore empty, and checkAnswer skips
		// them.
		bt_delete_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// answerId is reset before the uncheck, so the resulting onCheckedChanged call
				// finds answerId already at 10 and changes nothing.
				if (answerId == 0) {
					answerId = 10;
					arg_cb[0].setChecked(false);
				}

				rl_et_answer_1.setVisibility(View.GONE);
				is_first = false;
				et_answer_1.setText("");
				// Once fewer than three slots remain, this hides every delete button and the edit
				// button, so the count cannot drop below two through these buttons.
				checkAnswerNum();
			}
		});

		bt_delete_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerId == 1) {
					answerId = 10;
					arg_cb[1].setChecked(false);
				}
				rl_et_answer_2.setVisibility(View.GONE);
				is_second = false;
				et_answer_2.setText("");
				checkAnswerNum();
			}
		});

		bt_delete_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerId == 2) {
					answerId = 10;
					arg_cb[2].setChecked(false);

				}
				rl_et_answer_3.setVisibility(View.GONE);
				is_three = false;
				et_answer_3.setText("");
				checkAnswerNum();
			}
		});

		bt_delete_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerId == 3) {
					answerId = 10;
					arg_cb[3].setChecked(false);
				}
				rl_et_answer_4.setVisibility(View.GONE);
				is_four = false;
				et_answer_4.setText("");
				checkAnswerNum();
			}
		});

		bt_delete_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerId == 4) {
					answerId = 10;
					arg_cb[4].setChecked(false);
				}
				rl_et_answer_5.setVisibility(View.GONE);
				is_five = false;
				et_answer_5.setText("");
				checkAnswerNum();
			}
		});

		bt_delete_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerId == 5) {
					answerId = 10;
					arg_cb[5].setChecked(false);
				}
				rl_et_answer_6.setVisibility(View.GONE);
				is_six = false;
				et_answer_6.setText("");
				checkAnswerNum();
			}
		});

		// Caps the field at 15 characters by putting back the text from before the edit. That
		// setText fires the watcher again with at most 15 characters, so it does not recurse
		// further.
		et_answer_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					et_answer_1.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before onTextChanged for the same edit, so answerStr holds the pre-edit
				// text when the length check needs it.
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_answer_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					et_answer_2.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_answer_3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					// This field empties answerList only when the text goes over the limit.
					answerList.clear();
					et_answer_3.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_answer_4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fields four to six empty answerList on every change, not only when the text goes
				// over the limit.
				answerList.clear();
				if (s.length() > 15) {
					et_answer_4.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_answer_5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answerList.clear();
				if (s.length() > 15) {
					et_answer_5.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_answer_6.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answerList.clear();
				if (s.length() > 15) {
					et_answer_6.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符",
							false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Shows a fixed explanatory message in a one-button dialog.
		bt_add_detailed_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpgradeDialog("因为现在的社会错综复杂，甚至到很可怕的地步，稍不小心就会迷失自己，只有这样才能不断提高您对事物以及对自身的判断力进而提高您的自主决断能力而不至于迷失自己，让自己成为一个有主见的人！");
			}
		});

		// Drops the first and last characters of the whole string and splits the rest on commas;
		// setAnaser then strips one character from each end of every piece. If split breaks on
		// each comma, ["x","y"] yields x and y. The string must be at least two characters long,
		// or substring throws.
		if (TopicOptions != null) {
			setAnaser(UtilComm.split(
					TopicOptions.substring(1, TopicOptions.length() - 1), ","));
		}
	}

	/**
	 * Builds a CustomDialog from an inflated layout with a fixed title and the given message. Only
	 * the acknowledge button is shown, and it dismisses the dialog.
	 */
	public void showUpgradeDialog(String Message) {
		final CustomDialog dialog = new CustomDialog(this);
		View view = View.inflate(this, R.layout.dialog_mood_user_layout, null);
		TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);

		TextView ttView = (TextView) view.findViewById(R.id.dialog_title);
		ttView.setText("温馨提示");

		tv_content.setText(Message);
		Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText("我知道了");
		b_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		btn_cancel.setVisibility(View.GONE);
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Copies answerList into an array of the same size; an empty list gives an empty array.
	 */
	private String[] getAnswer() {

		int totalSize = answerList.size();
		String[] answer = new String[totalSize];
		// 构造话题选项参数
		UtilComm.log("话题的答案的总长度   answer＝" + totalSize);
		for (int i = 0; i < totalSize; i++) {
			answer[i] = answerList.get(i);
		}
		return answer;

	}

	/*
	 * 判断是否有重复答案
	 */
	private boolean checkSameAnswer() {
		// Compares every ordered pair of distinct indexes with equals and returns false at the
		// first match, so the test is exact and case-sensitive; zero or one answer returns true.
		String[] answer = getAnswer();
		int lenght = answer.length;
		boolean allDifferent = true;
		UtilComm.log("answer.length  =" + answer.length);
		for (int i = 0; i < lenght; i++) {
			UtilComm.log("answer[" + i + "]  =" + answer[i]);
			for (int j = 0; j < lenght; j++) {
				if (i != j) {
					UtilComm.log("answer j[" + j + "]  =" + answer[j]);
					if (answer[i].equals(answer[j])) {
						allDifferent = false;
						return allDifferent;
					}
				}
			}
		}
		return allDifferent;
	}

	/*
	 * 判断是否答案填写完整
	 */
	public boolean checkAnswer() {
		// True when every shown slot has text. A hidden slot passes whatever its text, because
		// !is_x short-circuits to true.
		String answerStr_1 = et_answer_1.getText().toString();
		String answerStr_2 = et_answer_2.getText().toString();
		String answerStr_3 = et_answer_3.getText().toString();
		String answerStr_4 = et_answer_4.getText().toString();
		String answerStr_5 = et_answer_5.getText().toString();
		String answerStr_6 = et_answer_6.getText().toString();

		if ((!is_first || !TextUtils.isEmpty(answerStr_1))
				&& (!is_second || !TextUtils.isEmpty(answerStr_2))
				&& (!is_three || !TextUtils.isEmpty(answerStr_3))
				&& (!is_four || !TextUtils.isEmpty(answerStr_4))
				&& (!is_five || !TextUtils.isEmpty(answerStr_5))
				&& (!is_six || !TextUtils.isEmpty(answerStr_6)))
			return true;
		return false;
	}

	/*
	 * 判断答案是否大于2个
	 */
	public boolean AnswerNum() {
		// Counts shown slots; true from three upward, which is when the add handler reveals the
		// edit button.
		int answer_number = 0;
		UtilComm.log("is_first =" + is_first + "is_second =" + is_second
				+ "is_three =" + "is_four =" + is_four + "is_five =" + is_five
				+ "is_six  =" + is_six);
		if (is_first)
			answer_number = answer_number + 1;
		if (is_second)
			answer_number = answer_number + 1;
		if (is_three)
			answer_number = answer_number + 1;
		if (is_four)
			answer_number = answer_number + 1;
		if (is_five)
			answer_number = answer_number + 1;
		if (is_six)
			answer_number = answer_number + 1;
		return answer_number > 2;
	}

	/*
	 * 检测答案的多少：少于3个时删除、编辑按钮消失；已满6个时返回true
	 */
	public boolean checkAnswerNum() {
		// Counts shown slots and returns true only when all six are shown; the add handler uses
		// that to refuse another slot.
		int answer_number = 0;
		if (is_first)
			answer_number = answer_number + 1;
		if (is_second)
			answer_number = answer_number + 1;
		if (is_three)
			answer_number = answer_number + 1;
		if (is_four)
			answer_number = answer_number + 1;
		if (is_five)
			answer_number = answer_number + 1;
		if (is_six)
			answer_number = answer_number + 1;
		if (answer_number != 6) {
			if (answer_number < 3) {
				// The delete buttons are hidden below, so the next edit tap must show them again.
				isEditor = true;
				bt_delete_first.setVisibility(View.GONE);
				bt_delete_second.setVisibility(View.GONE);
				bt_delete_three.setVisibility(View.GONE);
				bt_delete_four.setVisibility(View.GONE);
				bt_delete_five.setVisibility(View.GONE);
				bt_delete_six.setVisibility(View.GONE);
				bt_add_editor.setVisibility(View.GONE);
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:

			// Every break inside this case stops the submit and leaves the lists as they are at
			// that point.
			if (!checkAnswer()) {
				UtilComm.showToast(getApplicationContext(), "答案不能为空", false);
				break;
			}
			if (!checkAnswer()) {
				UtilComm.showToast(getApplicationContext(), "答案不能少于2个", false);
				break;
			}

			// Rejects the submit if any non-empty field is flagged by UtilComm.isBlank or
			// UtilComm.isNewline. Empty fields are skipped here, because checkAnswer already dealt
			// with the shown ones.
			if ((!TextUtils.isEmpty(et_answer_1.getText().toString()) && (UtilComm
					.isBlank(et_answer_1.getText().toString()) || UtilComm
					.isNewline(et_answer_1.getText().toString())))
					|| (!TextUtils.isEmpty(et_answer_2.getText().toString()) && (UtilComm
							.isBlank(et_answer_2.getText().toString()) || UtilComm
							.isNewline(et_answer_2.getText().toString())))
					|| (!TextUtils.isEmpty(et_answer_3.getText().toString()) && (UtilComm
							.isBlank(et_answer_3.getText().toString()) || UtilComm
							.isNewline(et_answer_3.getText().toString())))
					|| (!TextUtils.isEmpty(et_answer_4.getText().toString()) && (UtilComm
							.isBlank(et_answer_4.getText().toString()) || UtilComm
							.isNewline(et_answer_4.getText().toString())))
					|| (!TextUtils.isEmpty(et_answer_5.getText().toString()) && (UtilComm
							.isBlank(et_answer_5.getText().toString()) || UtilComm
							.isNewline(et_answer_5.getText().toString())))
					|| (!TextUtils.isEmpty(et_answer_6.getText().toString()) && (UtilComm
							.isBlank(et_answer_6.getText().toString()) || UtilComm
							.isNewline(et_answer_6.getText().toString())))) {
				UtilComm.showToast(getApplicationContext(), "答案不能为纯空格", false);
				break;
			} else {
				// Fills both lists in slot order. With texts a, "", c and three empty slots,
				// answerList becomes [a, c] and TempList becomes [a, null, c, null, null, null].
				if (!TextUtils.isEmpty(et_answer_1.getText().toString())) {
					answerList.add(et_answer_1.getText().toString());
					TempList.add(et_answer_1.getText().toString());
				} else {
					TempList.add(null);
				}
				if (!TextUtils.isEmpty(et_answer_2.getText().toString())) {
					answerList.add(et_answer_2.getText().toString());
					TempList.add(et_answer_2.getText().toString());
				} else {
					TempList.add(null);
				}
				if (!TextUtils.isEmpty(et_answer_3.getText().toString())) {
					answerList.add(et_answer_3.getText().toString());
					TempList.add(et_answer_3.getText().toString());
				} else {
					TempList.add(null);
				}
				if (!TextUtils.isEmpty(et_answer_4.getText().toString())) {
					answerList.add(et_answer_4.getText().toString());
					TempList.add(et_answer_4.getText().toString());
				} else {
					TempList.add(null);
				}
				if (!TextUtils.isEmpty(et_answer_5.getText().toString())) {
					answerList.add(et_answer_5.getText().toString());
					TempList.add(et_answer_5.getText().toString());
				} else {
					TempList.add(null);
				}
				if (!TextUtils.isEmpty(et_answer_6.getText().toString())) {
					answerList.add(et_answer_6.getText().toString());
					TempList.add(et_answer_6.getText().toString());
				} else {
					TempList.add(null);
				}
				// On a duplicate, both lists are cleared so the next submit does not append to
				// stale entries.
				boolean allDifferent = checkSameAnswer();
				UtilComm.log(" allDifferent==" + allDifferent);
				if (!allDifferent) {
					answerList.clear();
					TempList.clear();
					UtilComm.showToast(getApplicationContext(), "答案不能重复", false);
					break;
				}
			}
			handleTopicOptionList();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		// Reveals the first hidden slot, if all six are not already shown.
		case R.id.bt_add_next_answer:
			if (checkAnswerNum()) {
				UtilComm.showToast(getApplicationContext(), "最多只能添加6个答案",
						false);
				break;
			}
			// answerList is emptied so a later submit does not find entries from an earlier failed
			// attempt.
			if (answerList != null) {
				answerList.clear();
			}
			// Each branch breaks out of the for loop, so at most one slot is revealed per tap,
			// taken in order one to six; the loop never repeats for a reveal.
			for (int i = 0; i < 6; i++) {
				UtilComm.log("执行了几次呢   ＝" + is_first + is_second + is_three
						+ is_four + is_five + is_six);
				if (!is_first) {
					rl_et_answer_1.setVisibility(View.VISIBLE);
					is_first = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}
				if (!is_second) {
					rl_et_answer_2.setVisibility(View.VISIBLE);
					is_second = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}
				if (!is_three) {
					rl_et_answer_3.setVisibility(View.VISIBLE);
					is_three = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}
				if (!is_four) {
					rl_et_answer_4.setVisibility(View.VISIBLE);
					is_four = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}
				if (!is_five) {
					rl_et_answer_5.setVisibility(View.VISIBLE);
					is_five = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}
				if (!is_six) {
					rl_et_answer_6.setVisibility(View.VISIBLE);
					is_six = true;
					if (AnswerNum())
						bt_add_editor.setVisibility(View.VISIBLE);
					break;
				}

			}

			break;

		// Shows or hides all six delete buttons according to isEditor, hides the soft keyboard
		// either way, then flips isEditor for the next tap.
		case R.id.bt_add_next_editor:
			if (isEditor) {
				bt_delete_first.setVisibility(View.VISIBLE);
				bt_delete_second.setVisibility(View.VISIBLE);
				bt_delete_three.setVisibility(View.VISIBLE);
				bt_delete_four.setVisibility(View.VISIBLE);
				bt_delete_five.setVisibility(View.VISIBLE);
				bt_delete_six.setVisibility(View.VISIBLE);
				UtilComm.hideSoftInput(this);
			} else {
				bt_delete_first.setVisibility(View.GONE);
				bt_delete_second.setVisibility(View.GONE);
				bt_delete_three.setVisibility(View.GONE);
				bt_delete_four.setVisibility(View.GONE);
				bt_delete_five.setVisibility(View.GONE);
				bt_delete_six.setVisibility(View.GONE);
				UtilComm.hideSoftInput(this);
			}
			isEditor = isEditor ? false : true;
			break;
		default:
			break;
		}
	}

	/*
	 * 话题选项列表处理
	 */
	private void handleTopicOptionList() {
		// Copies answerList into the field answer. checkNewId maps the chosen slot index to its
		// position in that array.
		int totalSize = answerList.size();
		answer = new String[totalSize];
		UtilComm.log("话题的答案的总长度   ＝" + totalSize);
		for (int i = 0; i < totalSize; i++) {
			answer[i] = answerList.get(i);
			UtilComm.log("answer[" + i + "]   ＝" + totalSize);
		}
		UtilComm.log("最近的ni =" + answerId);
		int id = checkNewId(answerId);
		UtilComm.log("最近的ID =" + id);
		// With no choice (10), both lists are cleared and the user is told to pick an answer.
		// Otherwise SavaDataThread receives the title, the compacted texts, ladel as the tag and
		// the chosen text answer[id].
		if (answerId == 10) {
			answer = null;
			if (answerList != null) {
				answerList.clear();
			}
			TempList.clear();
			UtilComm.showToast(getApplicationContext(), "必须选择一个您认可的答案", false);
		} else {
			// 发布话题请求
			new SavaDataThread(title, answer, ladel, answer[id]).start();
		}

	}

	/*
	 * 找到原来正确的答案已经编辑后的Id
	 */
	private int checkNewId(int answerId) {
		// The parameter shadows the field, so the remap is returned and the field answerId keeps
		// the slot index. Slot 0 has no slot before it, so it maps to 0.
		if (answerId == 0) {
			answerId = 0;
		} else {
			// Walks from the last slot down, taking one off for each empty slot before the current
			// value, and the order matters. For answerId 4 with TempList [a, null, c, null, e, f]:
			// i=3 gives 3, then i=1 gives 2, which is e's index in [a, c, e, f]. A forward walk
			// would end at 3.
			for (int i = TempList.size() - 1; i >= 0; i--) {
				UtilComm.log("最近的TempList.get(i) =" + TempList.get(i));
				if (TempList.get(i) == null) {
					if (answerId > i)
						answerId = answerId - 1;
				}
			}
		}
		return answerId;
	}

	/*
	 * 将话题的答案填充界面
	 */
	private void setAnaser(String[] Answer) {
		// Fills slots one to n for n from 2 to 6, shows slots three to n and sets their flags, and
		// hides the rest. Any other count changes nothing.
		int lenght = Answer.length;
		if (lenght == 2) {
			// Each piece must be at least two characters long, or substring throws.
			et_answer_1.setText(Answer[0].substring(1, Answer[0].length() - 1));
			et_answer_2.setText(Answer[1].substring(1, Answer[1].length() - 1));
			rl_et_answer_3.setVisibility(View.GONE);
			rl_et_answer_4.setVisibility(View.GONE);
			rl_et_answer_5.setVisibility(View.GONE);
			rl_et_answer_6.setVisibility(View.GONE);
		} else if (lenght == 3) {
			et_answer_1.setText(Answer[0].substring(1, Answer[0].length() - 1));
			et_answer_2.setText(Answer[1].substring(1, Answer[1].length() - 1));
			et_answer_3.setText(Answer[2].substring(1, Answer[2].length() - 1));
			rl_et_answer_3.setVisibility(View.VISIBLE);
			is_three = true;
			rl_et_answer_4.setVisibility(View.GONE);
			rl_et_answer_5.setVisibility(View.GONE);
			rl_et_answer_6.setVisibility(View.GONE);
		} else if (lenght == 4) {
			et_answer_1.setText(Answer[0].substring(1, Answer[0].length() - 1));
			et_answer_2.setText(Answer[1].substring(1, Answer[1].length() - 1));
			et_answer_3.setText(Answer[2].substring(1, Answer[2].length() - 1));
			et_answer_4.setText(Answer[3].substring(1, Answer[3].length() - 1));
			rl_et_answer_3.setVisibility(View.VISIBLE);
			rl_et_answer_4.setVisibility(View.VISIBLE);
			is_three = true;
			is_four = true;
			rl_et_answer_5.setVisibility(View.GONE);
			rl_et_answer_6.setVisibility(View.GONE);
		} else if (lenght == 5) {
			et_answer_1.setText(Answer[0].substring(1, Answer[0].length() - 1));
			et_answer_2.setText(Answer[1].substring(1, Answer[1].length() - 1));
			et_answer_3.setText(Answer[2].substring(1, Answer[2].length() - 1));
			et_answer_4.setText(Answer[3].substring(1, Answer[3].length() - 1));
			et_answer_5.setText(Answer[4].substring(1, Answer[4].length() - 1));
			rl_et_answer_3.setVisibility(View.VISIBLE);
			rl_et_answer_4.setVisibility(View.VISIBLE);
			rl_et_answer_5.setVisibility(View.VISIBLE);
			is_three = true;
			is_four = true;
			is_five = true;
			rl_et_answer_6.setVisibility(View.GONE);
		} else if (lenght == 6) {
			et_answer_1.setText(Answer[0].substring(1, Answer[0].length() - 1));
			et_answer_2.setText(Answer[1].substring(1, Answer[1].length() - 1));
			et_answer_3.setText(Answer[2].substring(1, Answer[2].length() - 1));
			et_answer_4.setText(Answer[3].substring(1, Answer[3].length() - 1));
			et_answer_5.setText(Answer[4].substring(1, Answer[4].length() - 1));
			et_answer_6.setText(Answer[5].substring(1, Answer[5].length() - 1));
			rl_et_answer_3.setVisibility(View.VISIBLE);
			rl_et_answer_4.setVisibility(View.VISIBLE);
			rl_et_answer_5.setVisibility(View.VISIBLE);
			rl_et_answer_6.setVisibility(View.VISIBLE);
			is_three = true;
			is_four = true;
			is_five = true;
			is_six = true;
		}
	}

	public void showDialog() {
		// Creates the progress dialog that the SHOW_SAVE_LOADING message asks for.
		if (pd != null) {
			pd = null;
		}
		pd = new CustomProgressdialog(this, "加载中,请稍等", true, true);
		// Dismissing pd cancels the request nRequestId and clears both lists. Both the success and
		// failure paths dismiss pd, so this listener runs on those paths too.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
				answerList.clear();
				TempList.clear();
			}
		});
	}

	/**
	 * Carries the topic's title, tag, option texts and chosen text to the post request, which is
	 * started off the main thread.
	 */
	public class SavaDataThread extends Thread {
		String title, tag, choice;
		String[] arr;

		SavaDataThread(String title, String[] arr, String tag, String choice) {
			this.title = title;
			this.arr = arr;
			this.tag = tag;
			this.choice = choice;
		}

		@Override
		public void run() {
			// handler is created as the activity is built, so this message is handled on the main
			// thread.
			handler.sendEmptyMessage(SHOW_SAVE_LOADING);
			// The returned id is kept in nRequestId so the dialog's dismiss listener can cancel
			// this request.
			nRequestId = RequestBeanTopic.doPostTopic(title, tag, choice, arr,
					true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {
							handler.sendEmptyMessage(SHOW_SAVE_LOADING_END);
							// Stores the parsed id of the new topic with the field answerId, which
							// is the chosen slot index and not the remapped one, together with the
							// current user's id.
							TopicChooseInfoDao.getInstance().save(
									DataParseTopic.postTopicId(responseInfo
											.getResult()),
									answerId,
									CurrentUserInfo.getInstance()
											.getUserInfo().getUserId());
							UtilComm.showToast(getApplicationContext(),
									"发布话题成功，请耐心等待管理员的审核！ ", true);

						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							// UI work is pushed onto the main thread because this callback's
							// thread is not assumed.
							runOnUiThread(new Runnable() {
								public void run() {
									if (pd != null) {
										pd.dismiss();
									}
									answerList.clear();
									TempList.clear();
									// 310000：网络异常
									if (responseInfo.getStatus() == 310000) {
										UtilDialog.showNoNetWorkDialog(AddTopicAnswerActivity.this);
									} else {
										handler.sendEmptyMessage(SHOW_SAVE_LOADING_END_FAILURE);
									}
								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		}
	}

	/**
	 * Overrides dispatchMessage, so each message is handled here directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SAVE_LOADING:
				showDialog();
				break;
			case SHOW_SAVE_LOADING_END:
				if (pd != null)
					pd.dismiss();
				CurrentUserInfo.addTopic = true;
				answer = null;
				if (TempList != null)
					TempList.clear();
				if (answerList != null)
					answerList.clear();
				// finish only schedules each activity's destruction, so onDestroy's removal from
				// the list happens later and the list does not shrink during this loop; this
				// activity is finished as well.
				for (int i = 0; i < ApplicationData.listAtivity.size(); i++) {
					ApplicationData.listAtivity.get(i).finish();
				}
				break;

			case SHOW_SAVE_LOADING_END_FAILURE:
				// pd is dereferenced without the null test used in the success case.
				pd.dismiss();
				answer = null;
				if (TempList != null)
					TempList.clear();
				if (answerList != null)
					answerList.clear();
				UtilComm.showToast(getApplicationContext(), "发布话题失败", false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * -1 until SavaDataThread stores the id of its request.
	 */
	int nRequestId = -1;

	@Override
	public void onCheckedChanged(CompoundButton check, boolean isChecked) {
		switch (check.getId()) {
		case R.id.ad_topic_cb_save_first:

			if (isChecked) {
				answerId = 0;
				arg_cb[1].setChecked(false);
				arg_cb[2].setChecked(false);
				arg_cb[3].setChecked(false);
				arg_cb[4].setChecked(false);
				arg_cb[5].setChecked(false);
			} else {
				// Only unchecking the currently chosen box clears the choice; unchecks caused by
				// checking another box find answerId already changed.
				if (answerId == 0) {
					answerId = 10;
				}
			}
			break;
		case R.id.ad_topic_cb_save_second:
			if (isChecked) {
				answerId = 1;
				arg_cb[0].setChecked(false);
				arg_cb[2].setChecked(false);
				arg_cb[3].setChecked(false);
				arg_cb[4].setChecked(false);
				arg_cb[5].setChecked(false);
			} else {
				if (answerId == 1) {
					answerId = 10;
				}
			}
			break;
		case R.id.ad_topic_cb_save_three:
			if (isChecked) {
				answerId = 2;
				arg_cb[0].setChecked(false);
				arg_cb[1].setChecked(false);
				arg_cb[3].setChecked(false);
				arg_cb[4].setChecked(false);
				arg_cb[5].setChecked(false);
			} else {
				if (answerId == 2) {
					answerId = 10;
				}
			}
			break;
		case R.id.ad_topic_cb_save_four:
			if (isChecked) {
				answerId = 3;
				arg_cb[0].setChecked(false);
				arg_cb[1].setChecked(false);
				arg_cb[2].setChecked(false);
				arg_cb[4].setChecked(false);
				arg_cb[5].setChecked(false);
			} else {
				if (answerId == 3) {
					answerId = 10;
				}
			}
			break;
		case R.id.ad_topic_cb_save_five:
			if (isChecked) {
				answerId = 4;
				arg_cb[0].setChecked(false);
				arg_cb[1].setChecked(false);
				arg_cb[2].setChecked(false);
				arg_cb[3].setChecked(false);
				arg_cb[5].setChecked(false);
			} else {
				if (answerId == 4) {
					answerId = 10;
				}
			}
			break;

		case R.id.ad_topic_cb_save_six:
			if (isChecked) {
				answerId = 5;
				arg_cb[0].setChecked(false);
				arg_cb[1].setChecked(false);
				arg_cb[2].setChecked(false);
				arg_cb[3].setChecked(false);
				arg_cb[4].setChecked(false);
			} else {
				if (answerId == 5) {
					answerId = 10;
				}
			}
			break;
		default:
			break;
		}
	}
}
