/*
 * Reuses ScollListView's pull-to-refresh header and hides its foot from construction, so only a
 * pull down asks for older messages.
 */
package com.pellerex.homi.view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表：下拉载入更早的消息，没有底部加载。
 */
public class ChatMsgListView extends ScollListView {

    public interface OnRefreshListener extends ScollListView.OnRefreshListener {
    }

    public ChatMsgListView(Context context) {
        this(context, null);
    }

    public ChatMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFootShow(false);
    }

    public void onRefreshComplete() {
        // Null makes the header show its default updated-at line with the current time.
        onRefreshComplete(null);
    }
}
