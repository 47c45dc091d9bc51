/*
 * Lets the current user choose how long chat records are kept, and clear all of them. onCreate
 * runs init, which wires the title bar, the clear button and five check boxes, then calls
 * getUserSetting to load the user's setting (creating one if none exists) and check the matching
 * box. Checking a box writes its day count into the shared userSettingInfo and sets isChange. The
 * title bar's right button writes the setting to storage only after an edit, and only while a box
 * is checked. The clear button asks for confirmation in a dialog before deleting.
 */
package com.pellerex.homi.view.world;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserSttingInfo;
import com.pellerex.homi.view.custom.TitleBar;

public class SessionActivity extends Activity implements  CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Index order is shared with arg_cb and with getUserSetting's switch: 0 is forever (-1), 1 is
     * three (3), 2 is seven (7), 3 is fifteen (14) and 4 is thirty (30). Reordering one without
     * the others maps a stored value to the wrong box.
     */
    private int[] cb_id = {R.id.cb_forever, R.id.cb_three, R.id.cb_seven, R.id.cb_fifteen, R.id.cb_thirty};
    private CheckBox[] arg_cb = new CheckBox[5];
    private Button bt_clean;
    private TitleBar titleBar;
    /**
     * getUserSetting loads this object and onCheckedChanged changes it in place. It must be loaded
     * before any box becomes checked, because the checked branches dereference it.
     */
    private UserSttingInfo userSettingInfo;
    /**
     * Any check-state change sets this, including unchecking and the cascading clears, so it marks
     * an edit rather than a valid selection.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_record_setting_layout);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    public void init() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setListener(this);
        titleBar.setBtnBg(R.drawable.top_back,R.drawable.top_complete);
        titleBar.setTitle("会话记录设置", "");

        bt_clean = (Button) findViewById(R.id.btn_clean);
        bt_clean.setOnClickListener(this);

        // Listeners are attached before getUserSetting runs, so its setChecked call goes through
        // onCheckedChanged and can set isChange before the user touches anything.
        for (int i = 0; i < cb_id.length; i++) {
            arg_cb[i] = (CheckBox) findViewById(cb_id[i]);
            arg_cb[i].setOnCheckedChangeListener(this);
        }

        getUserSetting();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.dialog_icon);
                builder.setTitle("温馨提示");
                builder.setMessage("是否清除所有聊天记录");
                // An AlertDialog button dismisses the dialog when clicked, so this empty listener
                // simply closes it.
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both chat-friend and talk records of the current user are deleted; the
                        // lifetime setting is kept.
                        ChatFriendInfoDao.getInstance().deleteAll(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                        TalkInfoDao.getInstance().deleteAllTalkInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId());

                        Toast.makeText(getApplicationContext(), "已经清空所有会话记录", Toast.LENGTH_SHORT).show();

                    }

                });

                builder.create().show();
                break;

            case R.id.btn_top_left:
                // Closes without writing, so any unsaved choice is lost.
                finish();
                break;

            case R.id.btn_top_right:
                // With no edit, success is reported without writing anything.
                if (!isChange) {
                    UtilComm.showToast(this,"保存成功",false);
                    break;
                }

                // An edit can leave every box cleared by unchecking the current one. The lifecycle
                // then still holds its old value, so nothing is saved.
                if (!arg_cb[0].isChecked()
                        && !arg_cb[1].isChecked()
                        && !arg_cb[2].isChecked()
                        && !arg_cb[3].isChecked()
                        && !arg_cb[4].isChecked()) {
                    UtilComm.showToast(this,"请设置会话保存时间",false);
                }else {
                    UserSettingInfoDao.getInstance().upDateSettingSession(userSettingInfo);
                    UtilComm.showToast(this,"保存成功",false);
                }
                break;
        }
    }

    // The check boxes act as a single choice: checking one clears the others.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.cb_forever:
                isChange = true;
                if (isChecked) {
                    userSettingInfo.setChatRecordLifeCycle(-1);
                    // Each setChecked(false) re-enters this method for that box with isChecked
                    // false, which only sets isChange. For example, checking cb_seven while
                    // cb_three is checked stores 7 and then clears cb_three.
                    arg_cb[1].setChecked(false);
                    arg_cb[2].setChecked(false);
                    arg_cb[4].setChecked(false);
                    arg_cb[3].setChecked(false);
                }
                break;
            case R.id.cb_three:
                isChange = true;
                if (isChecked) {
                    userSettingInfo.setChatRecordLifeCycle(3);
                    arg_cb[0].setChecked(false);
                    arg_cb[2].setChecked(false);
                    arg_cb[3].setChecked(false);
                    arg_cb[4].setChecked(false);
                }
                break;
            case R.id.cb_seven:
                isChange = true;
                if (isChecked) {
                    userSettingInfo.setChatRecordLifeCycle(7);
                    arg_cb[0].setChecked(false);
                    arg_cb[1].setChecked(false);
                    arg_cb[3].setChecked(false);
                    arg_cb[4].setChecked(false);
                }
                break;
            case R.id.cb_fifteen:
                isChange = true;
                if (isChecked) {
                    // cb_fifteen stores 14, and getUserSetting maps 14 back to index 3, so the two
                    // must change together.
                    userSettingInfo.setChatRecordLifeCycle(14);
                    arg_cb[1].setChecked(false);
                    arg_cb[0].setChecked(false);
                    arg_cb[2].setChecked(false);
                    arg_cb[4].setChecked(false);
                }
                break;
            case R.id.cb_thirty:
                isChange = true;
                if (isChecked) {
                    userSettingInfo.setChatRecordLifeCycle(30);
                    arg_cb[1].setChecked(false);
                    arg_cb[2].setChecked(false);
                    arg_cb[0].setChecked(false);
                    arg_cb[3].setChecked(false);
                }
                break;
        }
    }

    private void getUserSetting(){
        // The result is dereferenced at once, so this relies on findUserStting returning an object
        // even when no record exists. The user id is then set on it, so checkRecord and save have
        // it.
        userSettingInfo = UserSettingInfoDao.getInstance().findUserStting(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        userSettingInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());

        // No stored setting yet: default to keeping records forever
        if(!UserSettingInfoDao.getInstance().checkRecord(userSettingInfo.getUserId())){
            userSettingInfo.setChatRecordLifeCycle(-1);
            UserSettingInfoDao.getInstance().save(userSettingInfo);
        }

        // For example, a stored 7 checks arg_cb[2]. Any value other than the five leaves every box
        // unchecked, and then saving reports success without writing until a box is touched.
        switch (userSettingInfo.getChatRecordLifeCycle()){
            case -1:
                arg_cb[0].setChecked(true);
                break;
            case 3:
                arg_cb[1].setChecked(true);
                break;
            case 7:
                arg_cb[2].setChecked(true);
                break;
            case 14:
                arg_cb[3].setChecked(true);
                break;
            case 30:
                arg_cb[4].setChecked(true);
                break;
            default:
                break;
        }
    }
}
