/*
 * Click listener that ties one DialogItem to the Dialog showing it. Each item view of a sheet gets
 * its own instance holding both.
 */
package com.pellerex.homi.view.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * 底部弹出菜单项的点击：先关闭菜单，再执行该项的 onClick。
 */
public class OnItemClick implements View.OnClickListener {

    private DialogItem mItem;
    private Dialog mDialog;

    public OnItemClick(DialogItem item, Dialog dialog) {
        mItem = item;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        mItem.onClick();
    }
}
