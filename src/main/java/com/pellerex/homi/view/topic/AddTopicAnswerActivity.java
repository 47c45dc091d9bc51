/*
 * This activity lets a user edit two to six answer options for a topic, optionally mark one of
 * them with a checkbox, and publish it. The title, optional prefilled options and anonymity flag
 * come from the launching intent's extras. Row visibility is mirrored by the is_first to is_six
 * flags, which checkAnswerNum counts to limit adding and deleting. Publishing fills answerList and
 * TempList from the inputs, rejects duplicates, and maps the checked slot to an index among the
 * non-empty answers. SavaDataThread then posts the topic and reports to handler, which shows the
 * loading dialog and handles success or failure.
 */
package com.pellerex.homi.view.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.MyselfMoodsCacheInfoDao;
import com.pellerex.homi.common.db.TopicChooseInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanTopic;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表话题选择答案
 */
public class AddTopicAnswerActivity  extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Set to the activity itself so the anonymous listeners below can pass it to
	 * UtilComm.showToast.
	 */
	private Context mContext;

	//答案输入框
	private EditText et_answer_1,et_answer_2,et_answer_3,et_answer_4,et_answer_5,et_answer_6;
	//答案相应的RelativeLayout
	private RelativeLayout rl_et_answer_1,rl_et_answer_2,rl_et_answer_3,rl_et_answer_4,rl_et_answer_5,rl_et_answer_6;
	//答案相应的删除按钮
	private Button  bt_delete_first,bt_delete_second,bt_delete_three,bt_delete_four,bt_delete_five,bt_delete_six;
	//发布
	private LinearLayout ll_confirm;
	//返回
	private LinearLayout ll_back;
	//添加答案按钮
	private Button bt_answer;
	//标记当前你选择了哪个答案   初始10是没选择过
	private int answerId = 10;
	//保存标题
	private String title;
	//保存答案
	private String TopicOptions;
	/**
	 * Built from answerList in handleTopicOptionList and handed to SavaDataThread; both handler
	 * outcome branches set it back to null.
	 */
	String[] answer;
	/**
	 * Created by showDialog when handler receives SHOW_SAVE_LOADING; its dismiss listener cancels
	 * the request held in nRequestId and empties both answer lists.
	 */
	private CustomProgressdialog pd;

	//6个CheckBox
	private CheckBox [] arg_cb =new CheckBox[6];
	//6个CheckBox 对应的ID
	private int[]cb_id = new int[]{R.id.ad_topic_cb_save_first,R.id.ad_topic_cb_save_second,R.id.ad_topic_cb_save_three,
								   R.id.ad_topic_cb_save_four,R.id.ad_topic_cb_save_five,R.id.ad_topic_cb_save_six}; 
	
	//是否显示第一个答案
    private boolean  is_first   = true ;
    //是否显示第二个答案
    private boolean  is_second  = true ;  
    //是否显示第三个答案
    private boolean  is_three   = false ;
    //是否显示第四个答案
    private boolean  is_four    = false ;
    //是否显示第五个答案
    private boolean  is_five    = false ;
    //是否显示第六个答案
    private boolean  is_six     = false;
    //保存修改前的答案
    private String answerStr = "" ;
    //保存是否匿名
    private boolean isAnonymous;
    //Handler 消息类型
	private final int SHOW_SAVE_LOADING=1;
	/**
	 * Posted from onSuccess; the handler dismisses the dialog, resets state and finishes every
	 * activity registered in ApplicationData.listAtivity.
	 */
	private final int SHOW_SAVE_LOADING_END=2;
	/**
	 * Posted from onFailed for any status other than 310000, which shows the no-network dialog
	 * instead.
	 */
	private final int SHOW_SAVE_LOADING_END_FAILURE=3;
	/**
	 * The flag sent to the server: 1 when the isAnonymous extra is true, otherwise 0, including
	 * when the intent carries no extras.
	 */
	private int anonymous;
    
    /**
     * The order matters: getParams_2 must run before setListener, because setListener ends by
     * reading TopicOptions to prefill rows, and findView must run before setListener because the
     * listeners are attached to the views it binds.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ho_world_add_topic_answer);
		// Registering here lets the success branch of handler finish this screen together with
		// every other listed activity.
		ApplicationData.listAtivity.add(this);
		mContext = this;
		//接受从上一个界面传递过来的数据
		getParams_2();
		//初始化控件
		findView();
		//设置监听
		setListener();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate so that listAtivity holds only instances that have not
		// been destroyed.
		ApplicationData.listAtivity.remove(this);
		super.onDestroy();
	}
	

	
	
	/**
	 * With no extras, title and TopicOptions stay null, so no rows are prefilled and the topic is
	 * posted with a null title, and anonymous keeps its default of 0.
	 */
	public void getParams_2(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			TopicOptions = 	bundle.getString("TopicOptions");
			title =  bundle.getString("Title");
			// Bundle.getBoolean returns false when the key is absent, so a missing extra means a
			// non-anonymous topic.
			isAnonymous = bundle.getBoolean("isAnonymous");
			if(isAnonymous){
				anonymous = 1 ;
			}else{
				anonymous = 0 ;
			}
		}
	}
	
	

	/**
	 * Only binds views; all behaviour except the checkbox listeners is attached later in
	 * setListener.
	 */
	public void  findView(){
		//实例话控件
		et_answer_1		  = (EditText)findViewById(R.id.ed_answer_1);
		et_answer_2       = (EditText)findViewById(R.id.ed_answer_2);
		et_answer_3       = (EditText)findViewById(R.id.ed_answer_3);
		et_answer_4       = (EditText)findViewById(R.id.ed_answer_4);
		et_answer_5       = (EditText)findViewById(R.id.ed_answer_5);
		et_answer_6       = (EditText)findViewById(R.id.ed_answer_6);
		
		
		rl_et_answer_1    = (RelativeLayout) findViewById(R.id.rl_ed_answer_1);
		rl_et_answer_2    = (RelativeLayout) findViewById(R.id.rl_ed_answer_2);
		rl_et_answer_3    = (RelativeLayout) findViewById(R.id.rl_ed_answer_3);
		rl_et_answer_4    = (RelativeLayout) findViewById(R.id.rl_ed_answer_4);
		rl_et_answer_5    = (RelativeLayout) findViewById(R.id.rl_ed_answer_5);
		rl_et_answer_6    = (RelativeLayout) findViewById(R.id.rl_ed_answer_6);
		
		
		bt_delete_first    = (Button) findViewById(R.id.bt_first_delete);
		bt_delete_second   = (Button) findViewById(R.id.bt_sceond_delete);
		bt_delete_three    = (Button) findViewById(R.id.bt_three_delete);
		bt_delete_four     = (Button) findViewById(R.id.bt_four_delete);
		bt_delete_five     = (Button) findViewById(R.id.bt_five_delete);
		bt_delete_six      = (Button) findViewById(R.id.bt_six_delete);
		
		// Checkbox i belongs to answer slot i, the same index that onCheckedChanged stores in
		// answerId, so cb_id must stay in the same order as the answer rows.
		for(int i=0 ;i<cb_id.length;i++){
			arg_cb[i] = (CheckBox)findViewById(cb_id[i]);
			arg_cb[i].setOnCheckedChangeListener(this);
		}
		
		//确认
		ll_confirm = (LinearLayout)findViewById(R.id.add_answer_publish_bg);
		//返回
		ll_back    = (LinearLayout)findViewById(R.id.add_answer_ll_bg);
		//添加答案
		bt_answer  = (Button)findViewById(R.id.bt_add_next_answer);
		
		
	}
	/**
	 * 给按钮添加监听事件的相应方法
	 */
	public void  setListener(){
		// The add-answer button goes through the activity's own onClick; the delete, back and
		// publish controls get anonymous listeners below.
		bt_answer.setOnClickListener(this);
		//删除
		bt_delete_first.setOnClickListener(new View.OnClickListener() {
			
			// Hides slot 1 and clears its text if at least three rows are visible; a cleared slot
			// is skipped when publishing.
			@Override
			public void onClick(View v) {
				// checkAnswerNum(false) refuses deletion once fewer than three rows are visible,
				// e.g. with rows 1 and 2 only, count is 2, so the toast is shown and nothing
				// changes.
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					// If the deleted slot holds the checked answer, the choice is reset to 10
					// (none). setChecked(false) calls onCheckedChanged again, which leaves
					// answerId at 10 because it no longer equals 0.
					if(answerId == 0){
						answerId = 10 ;
					    arg_cb[0].setChecked(false);
					}
					rl_et_answer_1.setVisibility(View.GONE);
					is_first = false ;
					// Emptying the text matters: publishing collects texts rather than flags, so
					// an empty slot becomes a null in TempList and is left out of answerList.
					et_answer_1.setText("");
				}
			}
		});
		
		bt_delete_second.setOnClickListener(new View.OnClickListener() {
			
			// Same steps as the first delete handler, for slot 2 (checkbox index 1).
			@Override
			public void onClick(View v) {
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					if(answerId == 1){
						answerId = 10 ;
						arg_cb[1].setChecked(false);
					}
					rl_et_answer_2.setVisibility(View.GONE);
					is_second = false ;
					et_answer_2.setText("");
				}
			}
		});
		bt_delete_three.setOnClickListener(new View.OnClickListener() {
			
			// Same steps for slot 3 (checkbox index 2).
			@Override
			public void onClick(View v) {
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					if(answerId == 2){
						answerId = 10 ;
						arg_cb[2].setChecked(false);
					}
					rl_et_answer_3.setVisibility(View.GONE);
					is_three = false ;
					et_answer_3.setText("");
				}
			}
		});
		
		bt_delete_four.setOnClickListener(new View.OnClickListener() {
			
			// Same steps for slot 4 (checkbox index 3).
			@Override
			public void onClick(View v) {
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					
					if(answerId == 3){
						answerId = 10 ;
						arg_cb[3].setChecked(false);
					}
					rl_et_answer_4.setVisibility(View.GONE);
					is_four = false ;
					et_answer_4.setText("");
				}
			}
		});
		
		bt_delete_five.setOnClickListener(new View.OnClickListener() {
			
			// Same steps for slot 5 (checkbox index 4).
			@Override
			public void onClick(View v) {
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					
					if(answerId == 4){
						answerId = 10 ;
						arg_cb[4].setChecked(false);
					}
					rl_et_answer_5.setVisibility(View.GONE);
					is_five = false ;
					et_answer_5.setText("");
				}
			}
		});
		
		bt_delete_six.setOnClickListener(new View.OnClickListener() {
			
			// Same steps for slot 6 (checkbox index 5).
			@Override
			public void onClick(View v) {
				boolean  canDelete 	= checkAnswerNum(false);
				if (!canDelete) {
					UtilComm.showToast(mContext, "答案不能少于2个!", false);
				} else {
					
					if(answerId == 5){
						answerId = 10 ;
						arg_cb[5].setChecked(false);
					}
					rl_et_answer_6.setVisibility(View.GONE);
					is_six = false ;
					et_answer_6.setText("");
				}
			}
		});
		
		//答案长度监听
		et_answer_1.addTextChangedListener(new TextWatcher() {

			// Enforces a 15-character limit by rolling back to the text saved in
			// beforeTextChanged. E.g. with 15 characters, typing one more gives length 16, so the
			// field is reset to the previous 15; pasting 20 characters into an empty field resets
			// it to empty.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText below re-enters this watcher; beforeTextChanged then stores the
				// 16-character text, but onTextChanged sees the restored length of 15 or less and
				// stops, so the rollback does not loop.
				if (s.length() > 15) {
					et_answer_1.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
				}
			}

			// answerStr is shared by all six watchers; it still holds the right value because
			// beforeTextChanged always runs just before onTextChanged for the same edit of the
			// same field.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				answerStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		et_answer_2.addTextChangedListener(new TextWatcher() {

			// Same 15-character rollback for the second input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					et_answer_2.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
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

			// Same 15-character rollback for the third input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					answerList.clear();
					et_answer_3.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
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

			// Same 15-character rollback for the fourth input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answerList.clear();
				if (s.length() > 15) {
					et_answer_4.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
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

			// Same 15-character rollback for the fifth input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answerList.clear();
				if (s.length() > 15) {
					et_answer_5.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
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

			// Same 15-character rollback for the sixth input.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answerList.clear();
				if (s.length() > 15) {
					et_answer_6.setText(answerStr);
					UtilComm.showToast(getApplicationContext(), "答案不能超过15个字符", false);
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
	
	
	
		
		//返回
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without publishing; nothing entered here is kept.
				finish();
			}
		});
		
		//发布话题  保存数据
		ll_confirm.setOnClickListener(new View.OnClickListener() {
			
			// Validates the inputs, collects them into answerList and TempList, checks for
			// duplicates, then hands off to handleTopicOptionList, which starts the network post.
			@Override
			public void onClick(View v) {
				
				//判断空答案
				 boolean  array = checkAnswer();
				 // checkAnswer fails when any visible row is empty; hidden rows are ignored
				 // because their flags are false.
				 if(!array){
					 UtilComm.showToast(getApplicationContext(), "答案不能为空", false);
					 return;
				 }
				   array = checkAnswer();
				   if(!array){
					   UtilComm.showToast(getApplicationContext(), "答案不能少于2个", false);
					   return;
				   }
				//判断答案都为不能为 空格空格
				if((!TextUtils.isEmpty(et_answer_1.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_1.getText().toString()))||
				  (!TextUtils.isEmpty(et_answer_2.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_2.getText().toString()))||
				  (!TextUtils.isEmpty(et_answer_3.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_3.getText().toString()))||
				  (!TextUtils.isEmpty(et_answer_4.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_4.getText().toString()))||
				  (!TextUtils.isEmpty(et_answer_5.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_5.getText().toString()))||
				  (!TextUtils.isEmpty(et_answer_6.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_6.getText().toString())))
				{
					 // Reached when any non-empty field fails UtilComm.isNotOnlyLineFeeds.
					 UtilComm.showToast(getApplicationContext(), "答案不能为纯空格", false);
					 return;
				}
				    // answerList gets the non-empty texts in slot order, and TempList gets exactly
				    // six entries, with null for each empty slot. E.g. only slots 1 and 3 filled
				    // gives answerList [a1, a3] and TempList [a1, null, a3, null, null, null].
				    if(!TextUtils.isEmpty(et_answer_1.getText().toString())){
						 answerList.add(et_answer_1.getText().toString());
						 TempList.add(et_answer_1.getText().toString());
					 }else{
						 TempList.add(null);
					 }
				    if(!TextUtils.isEmpty(et_answer_2.getText().toString())){
						 answerList.add(et_answer_2.getText().toString());
						 TempList.add(et_answer_2.getText().toString());
					 }else{
						 TempList.add(null);
					 }
				    if(!TextUtils.isEmpty(et_answer_3.getText().toString())){
						 answerList.add(et_answer_3.getText().toString());
						 TempList.add(et_answer_3.getText().toString());
					 }else{
						 TempList.add(null);
					 }
				    if(!TextUtils.isEmpty(et_answer_4.getText().toString())){
						 answerList.add(et_answer_4.getText().toString());
						 TempList.add(et_answer_4.getText().toString());
					 }else{
						 TempList.add(null);
					 }
				    if(!TextUtils.isEmpty(et_answer_5.getText().toString())){
						 answerList.add(et_answer_5.getText().toString());
						 TempList.add(et_answer_5.getText().toString());
					 }else{
						 TempList.add(null);
					 }
				    if(!TextUtils.isEmpty(et_answer_6.getText().toString())){
						 answerList.add(et_answer_6.getText().toString());
						 TempList.add(et_answer_6.getText().toString());
					 }else{
						 TempList.add(null);
					 }
                   // The lists were just appended to, so on a duplicate both are emptied to keep
                   // the next tap from adding to stale entries.
                   boolean allDifferent 		= checkSameAnswer();
                   UtilComm.log(" allDifferent=="+allDifferent);
				   if (!allDifferent) {
					    answerList.clear();
					    TempList.clear();
					  
					    UtilComm.showToast(mContext, "答案不能重复", false);
				   } else {
						handleTopicOptionList();
				   }
			  

			}
		});
		
		// Prefills rows from a passed-in option string: its first and last characters are dropped,
		// the rest is split on commas, and setAnaser drops the first and last character of each
		// piece. E.g. the text ["x","y"] yields x and y.
		if(TopicOptions != null){
			String str = TopicOptions.substring(1, TopicOptions.length()-1);
			String [] arr = UtilComm.split(str, ",");
			setAnaser(arr);
		}
		
	}
	
	/**
	 * Copies answerList into an array of the same size; an empty list gives an empty array.
	 */
	private String [] getAnswer(){
		int totalSize = answerList.size() ;
		String [] answer = new String [totalSize] ;
		UtilComm.log("话题的答案的总长度   answer＝"+totalSize);
		for(int i =0 ; i< totalSize ; i ++){
			answer[i] = answerList.get(i);
		}
		return answer ;
	}
	
	
	/**
	 * Compares every ordered pair i != j with equals and returns false at the first match. E.g.
	 * [a, b, a] fails at i=0, j=2. The comparison is exact and case-sensitive, so "A" and "a" are
	 * treated as different.
	 */
	private boolean checkSameAnswer(){
		String [] answer 		= getAnswer();
		int  lenght      	    = answer.length;
		UtilComm.log("answer.length  ="+answer.length);
		for(int i=0 ;i<lenght ; i++){
			UtilComm.log("answer["+i+"]  ="+answer[i]);
			for(int j=0 ;j<lenght ; j++){
				if(i!=j){
					    UtilComm.log("answer j["+j+"]  ="+answer[j]);
					   if( answer[i].equals(answer[j]) ){
						   return  false ;
					   }
				}
			}
		}
		return true ;
	}
	
	/**
	 * 进行answer 保存到 数据库，以及后台
	 */
	private List<String> answerList   = new ArrayList<String>();
	/**
	 * 保存临时答案 的话题
	 */
	private List<String> TempList   = new ArrayList<String>();
	/**
	 * Only reports an empty visible row; text made only of spaces passes here and is caught
	 * afterwards by the UtilComm.isNotOnlyLineFeeds check.
	 */
	public boolean checkAnswer(){
		String answerStr_1 = et_answer_1.getText().toString();
		String answerStr_2 = et_answer_2.getText().toString();
		String answerStr_3 = et_answer_3.getText().toString();
		String answerStr_4 = et_answer_4.getText().toString();
		String answerStr_5 = et_answer_5.getText().toString();
		String answerStr_6 = et_answer_6.getText().toString();
		
		if ((is_first && TextUtils.isEmpty(answerStr_1))
				|| (is_second &&TextUtils.isEmpty(answerStr_2)) 
				|| (is_three &&TextUtils.isEmpty(answerStr_3))
				|| (is_four &&TextUtils.isEmpty(answerStr_4))
				|| (is_five &&TextUtils.isEmpty(answerStr_5)) 
				|| (is_six &&TextUtils.isEmpty(answerStr_6))) {
	
			return  false ;
			
		}
		return true ;
		
	}
	
	
	/**
	 * 添加时判断是否已满6个，删除时判断是否还剩至少3个
	 */ 
	public boolean checkAnswerNum(boolean is ){
		// is is true when adding and false when deleting. E.g. adding with six visible rows gives
		// count 6, so false; deleting with three visible rows gives count 3, so true, leaving two.
		boolean  should = false ;
		int  count = 0 ;
		    if(is_first){ count++; }
		    if(is_second){count++; }
		    if(is_three){count++;  }
		    if(is_four){count++; }
		    if(is_five){count++; }
		    if(is_six){count++;  }
		    if(is&&count== 6 ){
		    	 should= false ;
		    }else if(!is&&count<3){
		    	 should = false ;
		    }else {
		    	 should = true ;
		    }
		return should ;
	}

	/**
	 * The back and publish cases run the same steps as the listeners set on ll_back and ll_confirm
	 * in setListener; bt_add_next_answer is the case reached from the button registered with this
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v . getId()) {
		case R.id.add_answer_ll_bg:
			finish();
			break;
		//点击发布按钮
		case R.id.add_answer_publish_bg:
			//判断空答案
			 boolean  array = checkAnswer();
			 if(!array){
				 UtilComm.showToast(getApplicationContext(), "答案不能为空", false);
				 return;
			 }
			   array = checkAnswer();
			   if(!array){
				   UtilComm.showToast(getApplicationContext(), "答案不能少于2个", false);
				   return;
			   }
			//判断答案都为不能为 空格空格
			if((!TextUtils.isEmpty(et_answer_1.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_1.getText().toString()))||
			  (!TextUtils.isEmpty(et_answer_2.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_2.getText().toString()))||
			  (!TextUtils.isEmpty(et_answer_3.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_3.getText().toString()))||
			  (!TextUtils.isEmpty(et_answer_4.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_4.getText().toString()))||
			  (!TextUtils.isEmpty(et_answer_5.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_5.getText().toString()))||
			  (!TextUtils.isEmpty(et_answer_6.getText().toString())&& !UtilComm.isNotOnlyLineFeeds(et_answer_6.getText().toString())))
			{
				 UtilComm.showToast(getApplicationContext(), "答案不能为纯空格", false);
				 return;
			}
		     
			 // Same collection as in the ll_confirm listener: one TempList entry per slot (null
			 // when empty) and only the non-empty texts in answerList.
			 if(!TextUtils.isEmpty(et_answer_1.getText().toString())){
				 answerList.add(et_answer_1.getText().toString());
				 TempList.add(et_answer_1.getText().toString());
			 }else{
				 TempList.add(null);
			 }
			 if(!TextUtils.isEmpty(et_answer_2.getText().toString())){
				 answerList.add(et_answer_2.getText().toString());
				 TempList.add(et_answer_2.getText().toString());
			 }else{
				 TempList.add(null);
			 }
			 if(!TextUtils.isEmpty(et_answer_3.getText().toString())){
				 answerList.add(et_answer_3.getText().toString());
				 TempList.add(et_answer_3.getText().toString());
			 }else{
				 TempList.add(null);
			 }
			 if(!TextUtils.isEmpty(et_answer_4.getText().toString())){
				 answerList.add(et_answer_4.getText().toString());
				 TempList.add(et_answer_4.getText().toString());
			 }else{
				 TempList.add(null);
			 }
			 if(!TextUtils.isEmpty(et_answer_5.getText().toString())){
				 answerList.add(et_answer_5.getText().toString());
				 TempList.add(et_answer_5.getText().toString());
			 }else{
				 TempList.add(null);
			 }
			 if(!TextUtils.isEmpty(et_answer_6.getText().toString())){
				 answerList.add(et_answer_6.getText().toString());
				 TempList.add(et_answer_6.getText().toString());
			 }else{
				 TempList.add(null);
			 }
            // On success the lists are left filled; they are emptied later by the handler outcome
            // branches or by the dialog's dismiss listener.
            boolean allDifferent 		= checkSameAnswer();
			if (!allDifferent) {
				 answerList.clear();
				 TempList.clear();
				 UtilComm.showToast(mContext, "答案不能重复", false);
			} else {
                  handleTopicOptionList();
			}
			
			break;
		//点击添加下一个答案
		case R.id.bt_add_next_answer:
				// checkAnswerNum(true) refuses only when all six rows are visible, so when it
				// passes at least one flag is false and a row is always revealed.
				boolean  canAdd 	= checkAnswerNum(true);
				if (!canAdd) {
					UtilComm.showToast(mContext, "最多只能添加6个答案", false);
				} else {
					// Emptied so that a publish after adding a row starts from an empty list.
					if (answerList != null) {
						answerList.clear();
					}
					// Each pass breaks at the first hidden row, so one tap reveals exactly one
					// row, the lowest-numbered hidden one. E.g. after deleting row 1 with rows 2
					// and 3 visible, row 1 comes back first.
					for (int i = 0; i < 6; i++) {
						UtilComm.log("执行了几次呢   ＝" + is_first + is_second
								+ is_three + is_four+is_five+is_six);
						if (!is_first) {
							rl_et_answer_1.setVisibility(View.VISIBLE);
							is_first = true ;
							break;
						}
						if (!is_second) {
							rl_et_answer_2.setVisibility(View.VISIBLE);
							is_second = true;
							break;
						}
						if (!is_three) {
							rl_et_answer_3.setVisibility(View.VISIBLE);
							is_three = true;
							break;
						}
						if (!is_four) {
							rl_et_answer_4.setVisibility(View.VISIBLE);
							is_four = true;
							break;
						}
						if (!is_five) {
							rl_et_answer_5.setVisibility(View.VISIBLE);
							is_five = true;
							break;
						}
						if (!is_six) {
							rl_et_answer_6.setVisibility(View.VISIBLE);
							is_six = true;
							break;
						}
					}
				}
		break;	
	}
	}
	
	/**
	 * Builds the answer array from answerList and starts SavaDataThread. The tag argument is
	 * always passed as null, and the choice is either null or the text of the checked answer.
	 */
	private void handleTopicOptionList() {
		//保存答案  answer 的数量
		int totalSize = answerList.size() ;
		// 答案
		answer  = new String[totalSize];
	    UtilComm.log("话题的答案的总长度   ＝"+totalSize);
		for(int i =0 ; i< totalSize ; i ++){
			answer[i] = answerList.get(i);
			UtilComm.log("answer["+i+"]   ＝"+totalSize);
		}
		UtilComm.log("最近的ni ="+answerId);
		//选中答案在 answer 中的下标
		int		   id        = checkNewId(answerId);
	    UtilComm.log("最近的ID ="+id);
		
		// 10 means no checkbox is checked, so no choice text is sent.
		if(answerId == 10){//没有选择答案
			  new SavaDataThread(title, answer, null,null,anonymous).start();
		}else{//带上选择的答案
			  new SavaDataThread(title, answer, null,answer[id],anonymous).start();
		}
	}
	/**
	 * Walks TempList from the end and lowers answerId by one for each null slot below it. E.g.
	 * answerId 3 with TempList [a, null, null, d, null, null]: indexes 5 and 4 are not below 3,
	 * index 2 makes it 2, index 1 makes it 1, and answer[1] is d.
	 */
	private int checkNewId(int answerId) {
		if(answerId != 0){
			// Going downward stays correct as the value shrinks: any null at j below the original
			// slot is still below the lowered value, because at most the slots between j and the
			// original can have been counted.
			for(int i=TempList.size()-1 ;i>=0; i--){
				UtilComm.log("最近的TempList.get(i) ="+TempList.get(i));
				if(TempList.get(i) == null){
					if(answerId > i){
						answerId = answerId-1 ;
					}
				}
			}
		}else{
			// Slot 0 needs no shifting, since no slot lies before it.
			answerId = 0 ;
		}
		return answerId;
	}
	
	
	
	
	/**
	 * Sets texts and row visibility for two to six options and turns on the matching is_three to
	 * is_six flags so checkAnswerNum counts them; is_first and is_second are already true. Any
	 * other count changes nothing.
	 */
	private void setAnaser(String [] Answer) {
		 int lenght =  Answer.length ;
		 if(lenght == 2){
			 et_answer_1.setText(Answer[0].substring(1, Answer[0].length()-1));
			 et_answer_2.setText(Answer[1].substring(1, Answer[1].length()-1));
			 rl_et_answer_3.setVisibility(View.GONE);
			 rl_et_answer_4.setVisibility(View.GONE);
			 rl_et_answer_5.setVisibility(View.GONE);
			 rl_et_answer_6.setVisibility(View.GONE);
		 }else if(lenght == 3){
			 is_three = true ;
			 et_answer_1.setText(Answer[0].substring(1, Answer[0].length()-1));
			 et_answer_2.setText(Answer[1].substring(1, Answer[1].length()-1));
			 et_answer_3.setText(Answer[2].substring(1, Answer[2].length()-1));
			 rl_et_answer_3.setVisibility(View.VISIBLE);
			 rl_et_answer_4.setVisibility(View.GONE);
			 rl_et_answer_5.setVisibility(View.GONE);
			 rl_et_answer_6.setVisibility(View.GONE);
		 }else if(lenght == 4){
			 is_three = true ;
			 is_four = true ;
			 et_answer_1.setText(Answer[0].substring(1, Answer[0].length()-1));
			 et_answer_2.setText(Answer[1].substring(1, Answer[1].length()-1));
			 et_answer_3.setText(Answer[2].substring(1, Answer[2].length()-1));
			 et_answer_4.setText(Answer[3].substring(1, Answer[3].length()-1));
			 rl_et_answer_3.setVisibility(View.VISIBLE);
			 rl_et_answer_4.setVisibility(View.VISIBLE);
			 rl_et_answer_5.setVisibility(View.GONE);
			 rl_et_answer_6.setVisibility(View.GONE);
		 }else if(lenght == 5){
			 is_three = true ;
			 is_four = true ;
			 is_five = true ;
			 et_answer_1.setText(Answer[0].substring(1, Answer[0].length()-1));
			 et_answer_2.setText(Answer[1].substring(1, Answer[1].length()-1));
			 et_answer_3.setText(Answer[2].substring(1, Answer[2].length()-1));
			 et_answer_4.setText(Answer[3].substring(1, Answer[3].length()-1));
			 et_answer_5.setText(Answer[4].substring(1, Answer[4].length()-1));
			 rl_et_answer_3.setVisibility(View.VISIBLE);
			 rl_et_answer_4.setVisibility(View.VISIBLE);
			 rl_et_answer_5.setVisibility(View.VISIBLE);
			 rl_et_answer_6.setVisibility(View.GONE);
		 }else if(lenght == 6){
			 is_three = true ;
			 is_four = true ;
			 is_five = true ;
			 is_six = true ;
			 et_answer_1.setText(Answer[0].substring(1, Answer[0].length()-1));
			 et_answer_2.setText(Answer[1].substring(1, Answer[1].length()-1));
			 et_answer_3.setText(Answer[2].substring(1, Answer[2].length()-1));
			 et_answer_4.setText(Answer[3].substring(1, Answer[3].length()-1));
			 et_answer_5.setText(Answer[4].substring(1, Answer[4].length()-1));
			 et_answer_6.setText(Answer[5].substring(1, Answer[5].length()-1));
			 rl_et_answer_3.setVisibility(View.VISIBLE);
			 rl_et_answer_4.setVisibility(View.VISIBLE);
			 rl_et_answer_5.setVisibility(View.VISIBLE);
			 rl_et_answer_6.setVisibility(View.VISIBLE);
		 }
	}
	/**发布话题和答案*/
	public class SavaDataThread extends Thread {
		/**
		 * Holds the arguments captured when the thread is created; choice is the checked answer
		 * text or null, and anonymous is 0 or 1.
		 */
		String title;
		String  [] arr ;
		String  tag ;
		String  choice ;
		int anonymous;
		SavaDataThread(String title, String [] arr , String tag,String  choice,int anonymous) {
			this.title = title;
			this.arr = arr ;
			this.tag = tag ;
			this.choice = choice ;
			this.anonymous = anonymous ;
		}

		/**
		 * The request is started from this thread, while all UI work is routed through handler or
		 * runOnUiThread.
		 */
		@Override
		public void run() {
			// handler was created in a field initializer on the thread that built the activity, so
			// the loading dialog is created on that thread, not on this one.
			handler.sendEmptyMessage(SHOW_SAVE_LOADING);
			
			// The id is stored so that dismissing the progress dialog can cancel this request
			// through HttpRequestManager.cancelRequest.
			nRequestId =  RequestBeanTopic.doPostTopic(title, tag, choice, arr, anonymous,true, new ResponseCallBack(){

				@Override
				public void onSuccess(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					
					// Posts the success message first, then caches the new entry and broadcasts it
					// so other screens can refresh without reloading.
					handler.sendEmptyMessage(SHOW_SAVE_LOADING_END);
					// The parsed entry is completed with the title and the current user's id,
					// avatar and nickname, and the creation time is set to the local time of this
					// call in milliseconds.
					TimeLineInfo info = DataParseTopic.parseReleaseTopicResults(responseInfo.getResult(),title); 
					info.setTitle(title);
					info.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					info.setCreateAt(System.currentTimeMillis());
					info.setAuthorAvatar(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());
					info.setAuthorNickName(CurrentUserInfo.getInstance().getUserInfo().getNickName());
					info.setAnonymous(anonymous);
					info.setBlock(0);
					info.setVisible(0);
					
					// A new topic has no participants yet, so an empty list is set.
					info.setJoinUsersInfos(new  ArrayList<>()); 
					MyselfMoodsCacheInfoDao.getInstance().save(info);
					Intent   reFreshIntent        = new  Intent(); 
					reFreshIntent.putExtra("TimeLineInfo", info);
					reFreshIntent.setAction("com.ho.in.mi.refresh.mood");
					sendBroadcast(reFreshIntent);
					
					
					// Builds the topic entry for the user's own topic list: counters and option
					// ids start at 0, own is 1, and options come from the parsed response.
					WorldTopicInfo    mWorldTopicInfo  = new WorldTopicInfo();
					
					mWorldTopicInfo.setEventId(info.getEventId());
					mWorldTopicInfo.setId(info.getEventId());
					mWorldTopicInfo.setNickName(info.getAuthorNickName());
					mWorldTopicInfo.setNumOfConfused(0);
					mWorldTopicInfo.setNumOfOpinion(0);
					mWorldTopicInfo.setNumOfParticipate(0);
					mWorldTopicInfo.setOptionId(0);
					mWorldTopicInfo.setOptionIdOfMineChoice(0);
					mWorldTopicInfo.setOwn(1);
					mWorldTopicInfo.setIsVisiable(0);
					mWorldTopicInfo.setUserId(info.getUserId());
					mWorldTopicInfo.setOptions(info.getTopicOptionInfoList().getTopicOptionInfoList());
					mWorldTopicInfo.setTopicOptionInfoList(info.getTopicOptionInfoList());
					mWorldTopicInfo.setTopicTitle(info.getTitle());
					mWorldTopicInfo.setAnonymous(anonymous);
					mWorldTopicInfo.setUserAvatar(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());
					mWorldTopicInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					
					

					Intent   mReFreshMyTopicIntent        = new  Intent(); 
					mReFreshMyTopicIntent.putExtra("topicInfo", mWorldTopicInfo);
					mReFreshMyTopicIntent.setAction("com.ho.mi.refresh_my_topic");
				    sendBroadcast(mReFreshMyTopicIntent);
					
				    
					
					
				    // Only when a checkbox was checked: records the user's choice against the
				    // topic id parsed from the response, using answerId as it stands at this
				    // point.
				    if(answerId != 10 ){
				    	String topicId = DataParseTopic.postTopicId(responseInfo.getResult()); 
					    TopicChooseInfoDao.getInstance().save(topicId ,answerId,CurrentUserInfo.getInstance().getUserInfo().getUserId());
				    }
                    
					
				}
				// Called off the UI thread, so the dialog and list cleanup run inside
				// runOnUiThread.
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,
						Object objExtra) {
					// Both lists are cleared so the next publish attempt starts from empty instead
					// of adding to this attempt's entries.
					AddTopicAnswerActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if(pd != null){
						    	 pd.dismiss();
						    }
							
							answerList.clear();
							TempList.clear();
							
							// Status 310000 takes the no-network dialog path; any other status
							// posts SHOW_SAVE_LOADING_END_FAILURE, whose branch dismisses pd again
							// and shows the failure toast.
							if(responseInfo.getStatus() == 310000){
								UtilDialog.showNoNetWorkDialog(AddTopicAnswerActivity.this);
							}else{
								handler.sendEmptyMessage(SHOW_SAVE_LOADING_END_FAILURE);
								
							}
							
						}
                    });
				}
				// A canceled request does nothing here; the dismiss listener has already emptied
				// the lists when it canceled.
				@Override
				public void onCanceled(int nTaskId) {
					
				}
			});
		}
	}
    
	
	/**
	 * Stays -1 until the first doPostTopic call returns an id.
	 */
	private int nRequestId = -1;
	
	/**
	 * Replaces any earlier dialog with a new one.
	 */
	public void showDialog(){
		if(pd != null){
			pd = null;
		}
		pd = new CustomProgressdialog(this,"加载中,请稍等", true, true, true);
		// Dismissing the dialog, whether by the user or by the code, cancels the request with
		// nRequestId and empties both lists.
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
	 * Makes the six checkboxes behave like one radio group that can also be left empty, with
	 * answerId holding the chosen slot or 10.
	 */
	@Override
	public void onCheckedChanged(CompoundButton check, boolean isChecked) {
		switch (check.getId()) {
		
		case R.id.ad_topic_cb_save_first ://选择了第一个答案
			// Each setChecked(false) on another checked box calls this method again with isChecked
			// false; that call leaves answerId alone because it already holds this box's index.
			// E.g. answerId 1, tap box 4: answerId becomes 3, and unchecking box 2 sees 3 != 1.
			if(isChecked){
				answerId = 0 ;
				 arg_cb[1].setChecked(false);
				 arg_cb[2].setChecked(false);
				 arg_cb[3].setChecked(false);
				 arg_cb[4].setChecked(false);
				 arg_cb[5].setChecked(false);
			}else{
				// Unchecking the box that is currently chosen clears the choice back to 10.
				if(answerId == 0){
					answerId = 10 ;
				}
			}
			break;
		// Same radio behaviour for slot index 1.
		case R.id.ad_topic_cb_save_second ://选择了第2个答案
			if(isChecked){
				answerId = 1 ;
					arg_cb[0].setChecked(false);
					arg_cb[2].setChecked(false);
					arg_cb[3].setChecked(false);
					arg_cb[4].setChecked(false);
					arg_cb[5].setChecked(false);
			}else{
				if(answerId == 1){
					answerId = 10 ;
				}
			}
			break;
		// Same radio behaviour for slot index 2.
		case R.id.ad_topic_cb_save_three ://选择了第3个答案
			if(isChecked){
				answerId = 2 ;
					arg_cb[0].setChecked(false);
					arg_cb[1].setChecked(false);
					arg_cb[3].setChecked(false);
					arg_cb[4].setChecked(false);
					arg_cb[5].setChecked(false);
			}else{
				if(answerId == 2){
					answerId = 10 ;
				}
			}
			break;
		// Same radio behaviour for slot index 3.
		case R.id.ad_topic_cb_save_four ://选择了第4个答案
			if(isChecked){
				answerId = 3 ;
					arg_cb[0].setChecked(false);
					arg_cb[1].setChecked(false);
					arg_cb[2].setChecked(false);
					arg_cb[4].setChecked(false);
					arg_cb[5].setChecked(false);
			}else{
				if(answerId == 3){
					answerId = 10 ;
				}
			}
			break;
		// Same radio behaviour for slot index 4.
		case R.id.ad_topic_cb_save_five ://选择了第5个答案
			if(isChecked){
				answerId = 4 ;
					arg_cb[0].setChecked(false);
					arg_cb[1].setChecked(false);
					arg_cb[2].setChecked(false);
					arg_cb[3].setChecked(false);
					arg_cb[5].setChecked(false);
			}else{
				if(answerId == 4){
					answerId = 10 ;
				}
			}
			break; 
		// Same radio behaviour for slot index 5.
		case R.id.ad_topic_cb_save_six ://选择了第6个答案
			if(isChecked){
				answerId = 5 ;
					arg_cb[0].setChecked(false);
					arg_cb[1].setChecked(false);
					arg_cb[2].setChecked(false);
					arg_cb[3].setChecked(false);
					arg_cb[4].setChecked(false);
			}else{
				if(answerId == 5){
					answerId = 10 ;
				}
			}
			break;
		}
	}
    
	
	/**
	 * Receives the status messages from SavaDataThread, so every dialog and toast change happens
	 * on the thread that created the handler.
	 */
	Handler   handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// Creates the progress dialog when the post starts.
			case SHOW_SAVE_LOADING :showDialog();break ;
			case SHOW_SAVE_LOADING_END:          
						// On success: dismiss the dialog, set CurrentUserInfo.addTopic, reset
						// answer and both lists, then finish every registered activity, including
						// this one.
						if(pd != null){
		    				pd.dismiss();
		    			}
		    			
		    			UtilComm.showToast(getApplicationContext(), "发布问题成功，请耐心等待管理员的审核！ ", true);
		    			
		    			//设置已经发布话题的标志
						CurrentUserInfo.addTopic = true;
						answer = null ;
						if(TempList != null){
							TempList.clear();
						}
						
						if(answerList != null){
							answerList.clear();
						}
		    			
		    			// Calls finish on each entry of ApplicationData.listAtivity, so every
		    			// screen registered there closes as well as this one.
		    			for(int i=0; i<ApplicationData.listAtivity.size(); i++){
		    				ApplicationData.listAtivity.get(i).finish(); 
		    			}
						
						  ; break;
			// On failure the state is reset and the user stays on this screen with the entered
			// answers, so they can publish again.
			case SHOW_SAVE_LOADING_END_FAILURE :
				pd.dismiss();
				answer = null ;
				if(TempList != null){
					TempList.clear();
				}
				
				if(answerList != null){
					answerList.clear();
				}
				
				UtilComm.showToast(getApplicationContext(), "发布话题失败", false);
				break;
			}
		}
	};
	


}
