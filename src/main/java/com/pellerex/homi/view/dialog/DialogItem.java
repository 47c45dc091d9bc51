package com.pellerex.homi.view.dialog;

/**
 * 底部弹出菜单的一项：文字、该项的布局，以及点击时要做的事（覆盖 onClick）。
 */
public class DialogItem {

    private int mTextId;
    private int mViewId;

    /** textId: string resource of the label; viewId: layout of the item, holding R.id.popup_text. */
    public DialogItem(int textId, int viewId) {
        mTextId = textId;
        mViewId = viewId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getViewId() {
        return mViewId;
    }

    /** Runs after the sheet is dismissed; an item that does not override it only closes the sheet. */
    public void onClick() {
    }
}
