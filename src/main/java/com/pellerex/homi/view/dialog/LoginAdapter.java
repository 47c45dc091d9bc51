/*
 * Fills a drop-down of account rows. The row count and labels come from groups, while a click
 * reads users at the same index, so the two are parallel. The click writes into a field that is
 * looked up by id on the given activity, and then dismisses the given popup.
 */
package com.pellerex.homi.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.homi.R;

import java.util.List;

/**
 * 登录账号下拉列表的行。
 * A tap puts the row's account (users[position]) into the login screen's account field and
 * closes the popup.
 */
public class LoginAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<String> mGroups;
    private String[] mUsers;
    private PopupWindow mPopupWindow;

    /** groups: the row texts (the same as modular); users: the account of each row. */
    public LoginAdapter(Activity activity, List<String> groups, String[] modular, String[] users, PopupWindow popupWindow) {
        mActivity = activity;
        mGroups = groups;
        mUsers = users;
        mPopupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated row's root is a TextView, which is why the view is cast straight to
            // TextView on the next line.
            convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mGroups.get(position));
        // The listener is replaced on every bind, recycled rows included. That way the closure
        // holds this call's position and not the row's earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText account = (EditText) mActivity.findViewById(R.id.login_layout_edittext_nickname);
                // If the field is absent from the activity, or users has fewer entries than
                // groups, the field is left as it is. The popup is still dismissed.
                if (account != null && mUsers != null && position < mUsers.length) {
                    account.setText(mUsers[position]);
                }
                mPopupWindow.dismiss();
            }
        });
        return convertView;
    }
}
