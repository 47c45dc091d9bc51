/*
 * The adapter for the session list. getView uses a row's session type to decide its look, then
 * fills the head, name, last-message summary, time and unread badge, and sets a click listener
 * that calls open. Counts and the last message are read from the DAOs every time a row is drawn,
 * keyed by the current user's id. open uses the same type switch to choose the screen to start.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.common.db.ReceivingTheMoodInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.chat.StrangerChatActivity;
import com.pellerex.homi.view.message.MessageCenterActivity;
import com.pellerex.homi.view.message.ReceivingMoodActivity;

import java.util.ArrayList;

/**
 * 会话列表。
 * A row of session type 1, 2 or 3 stands for the notices (哈米通知您), the drift-bottle moods
 * (漂流瓶) and the stranger sessions (陌生人) and opens their screen; any other row is a chat
 * session with its last message and unread count, and opens the chat.
 */
public class ChatSessionAdapter extends BaseAdapter {

    /**
     * getView and open both switch on these three values. Any other type, including 0, is treated
     * as a chat with a user.
     */
    private static final int TYPE_MESSAGE_CENTER = 1;
    private static final int TYPE_RECEIVING_MOOD = 2;
    private static final int TYPE_STRANGER = 3;

    private Context mContext;
    private ArrayList<ChatFriendInfo> mSessions;
    /**
     * A single loader is shared by every row for the chat heads.
     */
    private ImageLoader imageLoader = new ImageLoader();

    /** isFriendList is true for the friend sessions and false for the stranger sessions; rows act the same. */
    public ChatSessionAdapter(Context context, ArrayList<ChatFriendInfo> sessions, boolean isFriendList) {
        mContext = context;
        mSessions = sessions;
    }

    @Override
    public int getCount() {
        return mSessions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_adapter_item, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.session_user_haed_iv);
        TextView name = (TextView) convertView.findViewById(R.id.session_user_name_tv);
        TextView content = (TextView) convertView.findViewById(R.id.session_content_tv);
        TextView time = (TextView) convertView.findViewById(R.id.session_time_tv);
        TextView unread = (TextView) convertView.findViewById(R.id.session_msg_prompt_tv);

        final ChatFriendInfo session = mSessions.get(position);
        // A current user must be set before the list is drawn, because every count and lookup uses
        // this id.
        int myId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
        long unreadCount;
        // These are cleared first so that a view recycled from a chat row shows no stale text on a
        // special row.
        content.setText(null);
        time.setText(null);
        switch (session.getSessionType()) {
        case TYPE_MESSAGE_CENTER:
            head.setImageResource(R.drawable.message_icon);
            name.setText("哈米通知您");
            // The notice and drift-bottle counts take the id as a string. The stranger count takes
            // no user at all.
            unreadCount = MessageCenterInfoDao.getInstance().getCount(myId + "");
            break;
        case TYPE_RECEIVING_MOOD:
            head.setImageResource(R.drawable.today_the_mood_icon);
            name.setText("漂流瓶");
            unreadCount = ReceivingTheMoodInfoDao.getInstance().getCount(myId + "");
            break;
        case TYPE_STRANGER:
            head.setImageResource(R.drawable.default_head);
            name.setText("陌生人");
            unreadCount = TalkInfoDao.getInstance().getStangerMsgCount();
            break;
        default:
            imageLoader.displayImage(session.getIconUrl(), mContext, head, R.drawable.chat_msg_loading_img);
            name.setText(session.getNickName() + "");
            // The last stored message with this user supplies both the summary line and the time.
            TalkInfo last = TalkInfoDao.getInstance().findLastTalkInfoByUser(myId, session.getId());
            content.setText(summary(last));
            // An empty chat time leaves the time blank. A time that does not match yyyy-MM-dd
            // HH:mm:ss is logged and also leaves it blank.
            if (!TextUtils.isEmpty(last.getChatTime())) {
                try {
                    // The stored text is parsed into epoch milliseconds, which sessionTimeFormat
                    // turns into the shown label.
                    time.setText(UtilComm.sessionTimeFormat(ConstantsDate.DF_FULL.parse(last.getChatTime()).getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            unreadCount = TalkInfoDao.getInstance().getUnreadChatMgsCount(myId, session.getId());
            break;
        }
        // The badge caps at two digits: 7 shows "7", 99 shows "99", and 100 or more shows "99+". A
        // count of 0 sets "0", but the next line hides the badge.
        unread.setText(unreadCount >= 100 ? "99+" : unreadCount + "");
        unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind and captures this row's session, so a recycled view
        // opens the session it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(v.getContext(), session);
            }
        });
        return convertView;
    }

    /** The last message as one line: text as it is, other kinds by name. */
    private static String summary(TalkInfo talk) {
        // A message with no type gives an empty line rather than failing in the switch.
        if (talk.getType() == null) {
            return "";
        }
        // The String switch compares with equals. Type "1" gives the text as it is, "3" gives
        // "[图片]", "5" gives the hint when one exists and otherwise "[动画]". An unknown type such as
        // "6" gives an empty line.
        switch (talk.getType()) {
        case "1":
            return talk.getContent();
        case "2":
            return "[位置]";
        case "3":
            return "[图片]";
        case "4":
            return "[语音]";
        case "5":
            return TextUtils.isEmpty(talk.getHint()) ? "[动画]" : talk.getHint();
        default:
            return "";
        }
    }

    /** Opens the row's screen from the context of the list that shows it (an activity). */
    private static void open(Context context, ChatFriendInfo session) {
        Intent intent = new Intent();
        switch (session.getSessionType()) {
        case TYPE_MESSAGE_CENTER:
            intent.setClass(context, MessageCenterActivity.class);
            break;
        case TYPE_RECEIVING_MOOD:
            intent.setClass(context, ReceivingMoodActivity.class);
            break;
        case TYPE_STRANGER:
            intent.setClass(context, StrangerChatActivity.class);
            break;
        default:
            // Only chat rows send this broadcast; the three special rows open their screens
            // without it.
            context.sendBroadcast(new Intent("com.ho.in.mi.cancel.notification"));
            Bundle bundle = new Bundle();
            bundle.putInt("gender", session.getGender());
            bundle.putString("nickName", session.getNickName());
            bundle.putString("UserIcon", session.getIconUrl());
            bundle.putInt("userId", session.getId());
            // The mood id is text. "12" puts moodId 12, while null, empty or non-numeric text
            // makes parseInt throw, so the key is left out.
            try {
                bundle.putInt("moodId", Integer.parseInt(session.getMoodID()));
            } catch (NumberFormatException e) {
                // A session saved without a mood opens the chat without one.
            }
            intent.putExtras(bundle);
            intent.setClass(context, ChatMsgActivity.class);
            break;
        }
        // One startActivity call covers all four kinds. Special rows carry no extras.
        context.startActivity(intent);
    }
}
