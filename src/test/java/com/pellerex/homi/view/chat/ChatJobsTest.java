/*
 * Robolectric tests that drive the chat screens of the app end to end against a local server
 * reached through HomiServer, ChatApi and Store. Each test first saves users and their friendships
 * on the server, then starts the app with Host.start, and only then acts in the UI and checks the
 * lists, the local database and the frames the other side receives. Other users are played by
 * Peer, which logs in over the same socket protocol as the app and queues every frame it gets.
 * Peers opened through peer() are kept in a shared list so that closePeers can close them after
 * each test, and the me, friend and other fields hold the users that meAndFriend sets up.
 */
package com.pellerex.homi.view.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.custom.EmojiView;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.pellerex.homi.view.world.FunctionSettingActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import homi.server.ChatApi;
import homi.server.HomiServer;
import homi.server.Store;
import homi.server.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config line installs BlockingSleep for every test in the class, so any code that calls
 * SystemClock.sleep really waits on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ChatJobsTest.BlockingSleep.class)
public class ChatJobsTest {

    /**
     * The platform's SystemClock.sleep blocks the calling thread (GifView's frame thread sleeps
     * between frames); Robolectric's only moves its clock, so such a thread would never pause.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class BlockingSleep extends ShadowPausedSystemClock {
        /**
         * Waits for real time on the calling thread rather than only moving Robolectric's clock.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here; a loop on that thread can still see it and stop.
                Thread.currentThread().interrupt();
            }
        }
    }


    /** A second user, logged in on the socket server as the app logs in: frames of length, type, JSON. */
    static final class Peer implements AutoCloseable {
        /**
         * The server-side user whose id and passwd make up the login frame.
         */
        final User user;
        /** Each message received, with its packet type under "packetType". */
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        /**
         * A single connection per peer; close() shuts it, and that is also what ends the reader
         * thread.
         */
        private final Socket socket;
        private final DataOutputStream out;
        /**
         * Written by the reader thread and read by the test thread in get(), so it is volatile: a
         * plain field might never show the thread's write.
         */
        private volatile String token;

        /**
         * Connects to the app's socket port on localhost and sends the login (type 1), with the id
         * as text under "nickName". Then it starts the reader. The login is written before the
         * reader starts, but the reply simply waits in the socket until the reader runs.
         */
        Peer(User user) throws Exception {
            this.user = user;
            socket = new Socket("127.0.0.1", ConstantsApp.SOCKET_PORT);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(1, new JSONObject().put("nickName", "" + user.id).put("passwd", user.passwd));
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // The length prefix counts the 2-byte type as well as the body. A frame
                        // with length 12 therefore carries a 10-byte JSON body. A prefix below 2
                        // makes the array size negative and throws, which ends the loop.
                        byte[] body = new byte[in.readInt() - 2];
                        short type = in.readShort();
                        in.readFully(body);
                        JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        // Type 1 is the reply to the login; its result.token is kept so that get()
                        // can send it as a header.
                        if (type == 1) {
                            token = message.getJSONObject("result").getString("token");
                        }
                        // The frame type is stored in the JSON itself so that next() can filter on
                        // it without a second queue.
                        received.add(message.put("packetType", type));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread, so a reader still blocked on readInt never keeps the JVM alive
            // after the tests.
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Writes one frame in the layout the reader parses: an int of body length plus 2, a short
         * type, then the UTF-8 JSON. For "{}" that is 4, the type, and 2 bytes.
         */
        void send(int type, JSONObject body) throws IOException {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Locking on out keeps the three writes of one frame together if two threads send at
            // once.
            synchronized (out) {
                out.writeInt(bytes.length + 2);
                out.writeShort(type);
                out.write(bytes);
                out.flush();
            }
        }

        /** An HTTP GET on the server as this user (the token from the login); the envelope's code. */
        int get(String pathAndQuery) throws Exception {
            // Waits up to 10 s, without running the app, for the login reply that supplies the
            // token.
            assertTrue(eventually(() -> token != null));
            HttpURLConnection http = (HttpURLConnection) new URL(HomiServer.url(pathAndQuery)).openConnection();
            http.setRequestProperty("token", token);
            try (InputStream in = http.getInputStream()) {
                // HttpURLConnection.getInputStream throws for an error status, so only a full
                // reply gets this far; the envelope's "code" field is what the caller compares.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
            }
        }

        /** Sends a text chat message to the user, as ChatMsgActivity does. */
        void say(User to, String text) throws Exception {
            // Type 15 with category 1 is a text message. The cid comes from nanoTime, so
            // successive calls send different ids, and image stays empty for plain text.
            send(15, new JSONObject().put("category", 1).put("receiver", to.id)
                    .put("cid", "" + System.nanoTime()).put("message", text).put("image", ""));
        }

        /** Runs the app until a message of that packet type that satisfies which arrives; returns it. */
        JSONObject next(Host host, int type, Predicate<JSONObject> which) {
            // A one-slot array, because the lambda cannot assign a local variable.
            JSONObject[] got = new JSONObject[1];
            // Runs the app through host.waitFor for up to 10 s. If no match arrives in that time
            // the assertion fails the test.
            assertTrue(host.waitFor(() -> {
                // Drains the queue until a message matches. Messages that do not match are taken
                // off the queue and dropped, so a later next() never sees them; receipts and the
                // like must therefore be waited for in the order they arrive.
                for (JSONObject message; got[0] == null && (message = received.poll()) != null; ) {
                    got[0] = message.optInt("packetType") == type && which.test(message) ? message : null;
                }
                return got[0] != null;
            }, 10000));
            return got[0];
        }

        /** The next chat message (type 15) other than a receipt. */
        JSONObject next(Host host) {
            // Category 3 frames come back after a delivered message (see the unblocking test), so
            // they are skipped here.
            return next(host, 15, message -> message.optInt("category") != 3);
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes the reader's blocking read throw, which ends its thread.
            socket.close();
        }
    }

    /**
     * Every peer a test opens through peer(); closePeers empties none of it but closes each one.
     */
    private final List<Peer> peers = new ArrayList<>();

    /**
     * Runs after each test. It clears the location properties the media test sets, closes the
     * peers and empties the shared voice folder, so the next test starts without those leftovers.
     */
    @After
    public void closePeers() throws IOException {
        System.clearProperty("homi.location.latitude");
        System.clearProperty("homi.location.longitude");
        for (Peer peer : peers) {
            peer.close();
        }
        // the voice folder outlives a test; each test that records or downloads expects it empty
        File[] voices = new File(UtilRes.getRootPath() + "/homi/voice/").listFiles();
        // listFiles returns null when the folder does not exist yet, which happens when no test
        // has recorded or downloaded a voice.
        for (File voice : voices == null ? new File[0] : voices) {
            voice.delete();
        }
    }

    /**
     * Opens a peer and records it so the After method closes it even when the test fails.
     */
    private Peer peer(User user) throws Exception {
        Peer peer = new Peer(user);
        peers.add(peer);
        return peer;
    }

    /**
     * Set by meAndFriend. Some tests assign me directly and leave friend and other unset.
     */
    private User me;
    private User friend;
    private Peer other;

    /** Makes "<name>me" (saved in the app) and "<name>friend", friends, with the friend online. */
    private void meAndFriend(String name) throws Exception {
        // Both users and their friendship must exist on the server before Host.start, so the app
        // finds the friend when it logs in. The friend's peer then keeps the friend online.
        friend = Host.savedUser(name + "friend", true);
        me = Host.savedUser(name + "me", true);
        befriend(me, friend);
        other = peer(friend);
    }

    /** Waits (without running the app) until cond holds, at most 10 s. */
    private static boolean eventually(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of 20 ms, which is about 10 s. The condition is checked once more
        // after the loop, so the result reflects the state at the end. Only Thread.sleep runs
        // here, never the app's main looper, so this suits server-side conditions only.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    /**
     * Changes the server's User objects directly and on both sides; the app sees the change only
     * through the server.
     */
    private static void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionListShowsFriendsStrangersNoticesAndSearches() throws Exception {
        // The stranger is never made a friend of me, so its message has to land in the grouped
        // strangers row.
        User friend = Host.savedUser("sessfriend", true);
        User stranger = Host.savedUser("sessstranger", true);
        User me = Host.savedUser("sessme", true);
        befriend(me, friend);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        HomiSessionActivity sessions = (HomiSessionActivity) host.tab(2);
        peer(friend).say(me, "hello from a friend");
        peer(stranger).say(me, "hello from a stranger");
        // A notice of kind 3 and a push of type 23 (a mood with a bottle) add the two system rows
        // to the list.
        HomiServer.notify(me.id, 3, HomiServer.json("id", 1, "title", "Welcome", "content", "Welcome to homi"));
        HomiServer.push(me.id, 23, HomiServer.json("userId", stranger.id, "mood", 1, "moodId", 5, "nickName",
                stranger.nickName, "moodContent", "a bottle", "moodUpdateAt", System.currentTimeMillis()));
        ListView list = sessions.findViewById(R.id.lv_session_list);
        // Four rows in all: notices, the bottle, all strangers folded into one row, and the
        // friend.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
        host.screenshot("chat-sessions");
        String[] names = {"哈米通知您", "漂流瓶", "陌生人", "sessfriend"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.session_user_name_tv));
        }
        View friendRow = list.getAdapter().getView(3, null, list);
        assertEquals("hello from a friend", text(friendRow, R.id.session_content_tv));
        // The unread count on the friend's row: one message received and not yet opened.
        assertEquals("1", text(friendRow, R.id.session_msg_prompt_tv));

        sessions.findViewById(R.id.ib_search).performClick();
        ((TextView) sessions.findViewById(R.id.et_search)).setText("friend");
        ListView found = sessions.findViewById(R.id.lv_sreach_list);
        // The search list is checked right after setText without running the app, so the filter
        // must apply synchronously on each text change.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("sessfriend", text(found.getAdapter().getView(0, null, found), R.id.session_user_name_tv));
        host.run(200);
        host.screenshot("chat-session-search");

        // Row 2 is the strangers' row; clicking the view built by getView opens the list of
        // stranger sessions.
        list.getAdapter().getView(2, null, list).performClick();
        StrangerChatActivity strangers = host.waitFor(StrangerChatActivity.class, 5000);
        ListView strangerList = strangers.findViewById(R.id.lv_session_list);
        View strangerRow = strangerList.getAdapter().getView(0, null, strangerList);
        assertEquals("sessstranger", text(strangerRow, R.id.session_user_name_tv));
        assertEquals("hello from a stranger", text(strangerRow, R.id.session_content_tv));
    }

    /** Sessions of the account with count users, kept on the device as earlier chats left them. */
    private static void keptSessions(int account, int count, boolean friends) {
        // Each kept session belongs to a fresh server user. Its lastLoginTime is i+1 minutes in
        // the past, so i=0 is 60 s ago and i=20 is 21 minutes ago, giving every row a distinct,
        // falling time.
        for (int i = 0; i < count; i++) {
            User other = Store.newUser();
            ChatFriendInfo session = new ChatFriendInfo();
            session.setUserId(account);
            session.setId(other.id);
            session.setNickName("kept" + other.id);
            session.setFriend(friends);
            session.setLastLoginTime(ConstantsDate.DF_FULL.format(new Date(System.currentTimeMillis() - 60000 * (i + 1))));
            // Saved straight into the device database, as if an earlier run had left it there; the
            // server knows nothing of these chats.
            ChatFriendInfoDao.getInstance().save(session);
        }
    }

    /** A fling that stops at the bottom of the list, as the platform reports it to the list's scroll listener. */
    private static void flingToTheBottom(ListView list) {
        // The list's scroll listener is private inside AbsListView, so it is read by reflection
        // and called directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int rows = list.getAdapter().getCount();
        // First visible row 1 and rows-1 visible out of rows in total means the first visible row
        // plus the visible count equals the total, that is, the end of the list. With 11 rows the
        // call is onScroll(1, 10, 11).
        listener.onScroll(list, 1, rows - 1, rows);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void scrollingDownLoadsTheFriendsAndStrangersPastTheFirstTen() throws Exception {
        User stranger = Host.savedUser("pagesstranger", true);
        User me = Host.savedUser("pagesme", true);
        // 21 kept friend sessions. The first page shows ten of them, which with the notice row
        // makes the 11 awaited below.
        keptSessions(me.id, 21, true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ListView list = host.tab(2).findViewById(R.id.lv_session_list);
        HomiServer.notify(me.id, 3, HomiServer.json("id", 1, "title", "Welcome", "content", "Welcome to homi"));
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 10000));
        flingToTheBottom(list);
        // One fling adds the next ten friends (1 + 20 = 21), and the second adds the last one
        // (22).
        assertEquals(21, list.getAdapter().getCount());
        flingToTheBottom(list);
        assertEquals(22, list.getAdapter().getCount());

        // Ten stranger sessions kept on the device, plus the live message from a real stranger,
        // give 11 strangers in all.
        keptSessions(me.id, 10, false);
        peer(stranger).say(me, "hello");
        // After the live message the list settles at 12 rows, with the strangers folded into the
        // single row at position 1.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 12, 10000));
        assertEquals("陌生人", text(list.getAdapter().getView(1, null, list), R.id.session_user_name_tv));
        list.getAdapter().getView(1, null, list).performClick();
        ListView strangers = host.waitFor(StrangerChatActivity.class, 5000).findViewById(R.id.lv_session_list);
        // The strangers' list shows a first page of 10 of the 11 strangers; one fling brings in
        // the last.
        assertEquals(10, strangers.getAdapter().getCount());
        flingToTheBottom(strangers);
        assertEquals(11, strangers.getAdapter().getCount());
    }

    /** From the Setting tab's friends row to the chat with that friend, as a user goes. */
    private static ChatMsgActivity openChat(Host host, User me, User friend) {
        // The friend list is filled only after login, so the count in the local table is awaited
        // before the tab is used.
        assertTrue(host.waitFor(() -> GoodFriendInfoDao.getInstance().getCount(me.id) > 0, 10000));
        host.tab(3).findViewById(R.id.rl_friend).performClick();
        FriendListActivity friends = host.waitFor(FriendListActivity.class, 5000);
        ListView list = friends.findViewById(R.id.lv_friends_list);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is expected to be the given friend, which holds when the account has exactly that
        // one friend.
        assertEquals(friend.nickName, text(row, R.id.user_name_tv));
        row.performClick();
        return host.waitFor(ChatMsgActivity.class, 5000);
    }

    private static ChatMsgAdapter messages(ChatMsgActivity chat) {
        // When a ListView has header or footer views it wraps its adapter in a
        // HeaderViewListAdapter; unwrap returns the chat's own adapter, whose items the tests
        // read.
        return (ChatMsgAdapter) unwrap(chat.findViewById(R.id.chat_msg_listview));
    }

    private static View messageRow(ChatMsgActivity chat, int position) {
        // Builds a new row from the current data, with no recycled view, so it shows the data now
        // and not what was last drawn.
        return messages(chat).getView(position, null, chat.findViewById(R.id.chat_msg_listview));
    }

    /** Taps the item with that text on the bottom sheet in front. */
    private static void tapSheetItem(String label) {
        // The sheet is the most recent dialog Robolectric has seen, so this needs the sheet to be
        // the last one shown.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        sheet.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; if none does, get(0) throws and the test
        // fails.
        found.get(0).performClick();
    }

    @Test
    public void chatWithFriendSendsTextEmojiAndAnimationWithReceiptsAndDeletes() throws Exception {
        meAndFriend("chat");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ChatMsgActivity chat = openChat(host, me, friend);

        chat.findViewById(R.id.chat_bottom_morebtn).performClick();
        GridView more = chat.findViewById(R.id.function_selection);
        // Item 0 of the "more" grid opens the emoji panel.
        more.performItemClick(null, 0, 0);
        EmojiView emoji = chat.findViewById(R.id.emoji_view);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        EditText input = chat.findViewById(R.id.chat_bottom_msget);
        input.setText("hi ");
        GridView faces = emoji.findViewById(R.id.emoji_choose_grid_view);
        // Picking face 0 appends its MsgContext text to what is already typed, after "hi ".
        faces.performItemClick(null, 0, 0);
        String face = (String) ApplicationData.emojiData.get(0).get("MsgContext");
        assertEquals("hi " + face, input.getText().toString());
        chat.findViewById(R.id.chat_top_sendbtn).performClick();
        JSONObject text = other.next(host);
        assertEquals("hi " + face, text.getString("message"));
        assertEquals(me.id, text.getInt("sender"));
        // The message counts as sent only once the server acknowledges it, which sets
        // IsSendSuccess to "1" and hides the row's state label.
        assertTrue(host.waitFor(() -> "1".equals(messages(chat).getItem(0).getIsSendSuccess()), 10000));
        assertEquals(View.GONE, messageRow(chat, 0).findViewById(R.id.my_chat_msg_content_state_tv).getVisibility());
        TalkInfo sent = TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + friend.id).get(0);
        assertEquals("1", sent.getIsSendSuccess());
        // The stored chat time starts with today's date in yyyy-MM-dd form.
        assertTrue(sent.getChatTime().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        ((ViewGroup) emoji.findViewById(R.id.emoji_choose_Layout)).getChildAt(1).performClick();
        // Child 1 of the emoji bar switches to animations. Tapping animation 0 then sends it at
        // once as category 6, with its sourceName as the message.
        faces.performItemClick(null, 0, 0);
        JSONObject animation = other.next(host);
        assertEquals(6, animation.getInt("category"));
        assertEquals(ApplicationData.animationData.get(0).get("sourceName"), animation.getString("message"));
        assertTrue(host.waitFor(() -> messages(chat).getCount() == 2
                && "1".equals(messages(chat).getItem(1).getIsSendSuccess()), 10000));
        host.run(200);
        host.screenshot("chat-text-animation");

        // A long press on the first message opens the sheet; after deleting it only the animation
        // remains, with type "5", both in the list and in the table.
        messageRow(chat, 0).findViewById(R.id.my_chat_msg_content_tv).performLongClick();
        tapSheetItem(chat.getString(R.string.delete));
        assertTrue(host.waitFor(() -> messages(chat).getCount() == 1, 5000));
        assertEquals("5", messages(chat).getItem(0).getType());
        assertEquals(1, TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + friend.id).size());
    }

    /** A finger pulls the list down from its top, far, and lets go. */
    private static void pullDown(View list) {
        // The touch starts 10 px from the top and moves down in eight steps of 100 px, 10 ms
        // apart, to y=810. It lifts at down+90 ms, far enough to pass a pull-to-refresh threshold.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 100 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x, 810, 0));
    }

    @Test
    public void pullingInEarlierMessagesThenPlayingTheNewestVoiceAndSendingKeepsTheNewestPage() throws Exception {
        meAndFriend("page");
        // The server holds the voice file, and its URL names the local copy: the app stores it
        // under the MD5 of that URL in the voice folder.
        String url = HomiServer.saveFile("chat/voice/" + friend.id + "/v.amr", "#!AMR\nhi".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 39; i++) {
            other.say(me, "m" + i);
            int n = i + 1;
            // Each message is awaited on the server before the next is sent, so m0 to m38 are kept
            // in the order they were sent.
            assertTrue(eventually(() -> ChatApi.kept(me.id).size() == n));
        }
        // Category 5 is a voice message: the file name goes in "message" and the length in seconds
        // in "length".
        other.send(15, new JSONObject().put("category", 5).put("receiver", me.id).put("cid", "v")
                .put("message", "v.amr").put("length", 3).put("image", ""));
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        File voice = new File(UtilRes.getRootPath() + "/homi/voice/" + UtilComm.getMD5Str(url));
        assertTrue(host.waitFor(voice::exists, 10000));
        ChatMsgActivity chat = openChat(host, me, friend);
        // The chat opens on the newest 30 of the 40 kept messages: m10 to m38 (29) plus the voice,
        // so row 0 is m10.
        assertEquals("m10", messages(chat).getItem(0).getContent());
        ListView list = chat.findViewById(R.id.chat_msg_listview);
        // The list is put at its top and given 100 ms to settle, because a pull only loads earlier
        // messages from there.
        list.setSelection(0);
        host.run(100);
        pullDown(list);
        // The pull loads the ten older messages, 40 in all.
        assertEquals(40, messages(chat).getCount());
        // Any source reports a 3000 ms duration, so the voice at row 39 can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        messageRow(chat, 39).findViewById(R.id.your_chat_msg_voice_ll).performClick();
        assertEquals(39, messages(chat).isPlayIndex);

        ((EditText) chat.findViewById(R.id.chat_bottom_msget)).setText("hi");
        chat.findViewById(R.id.chat_top_sendbtn).performClick();
        // Sending cuts the list back to the newest 30: m11 to m38 (28), the voice and "hi". Row 0
        // becomes m11.
        assertEquals(30, messages(chat).getCount());
        assertEquals("m11", messages(chat).getItem(0).getContent());
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void chatWithFriendSendsVoiceImageAndLocation() throws Exception {
        meAndFriend("media");
        // These system properties give the location fix; closePeers clears them after the test.
        System.setProperty("homi.location.latitude", "31.2304");
        System.setProperty("homi.location.longitude", "121.4737");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ChatMsgActivity chat = openChat(host, me, friend);

        // voice: hold the button, the microphone fills the file the app records to, release
        chat.findViewById(R.id.chat_bottom_voice).performClick();
        View voiceButton = chat.findViewById(R.id.chat_voice_button);
        // The long press starts recording and creates the one file in the voice folder, which
        // closePeers left empty.
        voiceButton.performLongClick();
        File[] recorded = new File(UtilRes.getRootPath() + "/homi/voice/").listFiles();
        assertEquals(1, recorded.length);
        byte[] voice = "#!AMR\nrecorded voice".getBytes(StandardCharsets.UTF_8);
        // The test writes the recorded bytes itself and then lets 1700 ms pass, so the length
        // comes to at least one second when the button is released.
        Files.write(recorded[0].toPath(), voice);
        host.run(1700);
        voiceButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        JSONObject voiceMessage = other.next(host);
        assertEquals(5, voiceMessage.getInt("category"));
        assertTrue(voiceMessage.getInt("length") >= 1);
        // The voice message carries a URL rather than the file name, and the server returns
        // exactly the bytes that were recorded.
        assertArrayEquals(voice, fetch(voiceMessage.getString("message")));

        // image: the camera writes the photo where the app asked, then answers
        chat.findViewById(R.id.chat_bottom_morebtn).performClick();
        ((GridView) chat.findViewById(R.id.function_selection)).performItemClick(null, 1, 1);
        // Item 1 of the grid asks for the camera. The intent is expected among those Host collects
        // in host.external, and the last one is taken.
        assertTrue(host.waitFor(() -> !host.external.isEmpty(), 5000));
        Intent camera = host.external.get(host.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 640×480 JPEG to the output Uri the app passed to the camera, then replies
        // RESULT_OK as a camera would.
        try (FileOutputStream out = new FileOutputStream(Host.Media.file(output))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject imageMessage = other.next(host);
        // An image message carries no text. The large image keeps the photo's full 640 px width,
        // and the small one only has to be non-empty.
        assertEquals("", imageMessage.getString("message"));
        assertEquals(640, BitmapFactory.decodeStream(new URL(imageMessage.getString("largeImage")).openStream()).getWidth());
        assertTrue(fetch(imageMessage.getString("smallImage")).length > 0);

        // location, from the device's fix
        assertTrue(host.waitFor(() -> LocationManager.getInstance().getLocation() != null, 10000));
        ((GridView) chat.findViewById(R.id.function_selection)).performItemClick(null, 3, 3);
        // The location goes out as text: "[location]:" followed by latitude and longitude.
        assertEquals("[location]:31.2304,121.4737", other.next(host).getString("message"));

        // Three rows: voice, image, location. The last must be acknowledged before the screenshot.
        assertTrue(host.waitFor(() -> messages(chat).getCount() == 3
                && "1".equals(messages(chat).getItem(2).getIsSendSuccess()), 10000));
        host.run(200);
        host.screenshot("chat-media");
        // Row 1 is the image; tapping it opens the photo viewer, and finishing it returns to the
        // chat.
        messageRow(chat, 1).findViewById(R.id.my_chat_msg_location_iv).performClick();
        PhototShowActivity shown = host.waitFor(PhototShowActivity.class, 5000);
        host.screenshot("chat-image-shown");
        shown.finish();
        host.waitFor(ChatMsgActivity.class, 5000);
        messageRow(chat, 2).findViewById(R.id.my_chat_msg_location_iv).performClick();
        LocationActivity location = host.waitFor(LocationActivity.class, 5000);
        assertTrue(((TextView) location.findViewById(R.id.tv_location)).getText().toString().contains("31.2304"));
    }

    @Test
    public void messagesKeptOfflineArriveAtLoginAndLiveOnesShowWithTheChosenNotification() throws Exception {
        meAndFriend("recv");
        other.say(me, "while you were away");
        // The friend says one thing while the app is not running, and the server keeps it for me.
        assertTrue(eventually(() -> ChatApi.kept(me.id).size() == 1));
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        // Logging in empties that store, so the message is delivered and then removed on the
        // server.
        assertTrue(host.waitFor(() -> ChatApi.kept(me.id).isEmpty(), 10000));
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1, 10000));
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("while you were away", text(row, R.id.session_content_tv));
        assertEquals("1", text(row, R.id.session_msg_prompt_tv));

        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        FunctionSettingActivity settings = host.waitFor(FunctionSettingActivity.class, 5000);
        ((CheckBox) settings.findViewById(R.id.vibration_remind)).setChecked(false);
        backTo(host, MainPageActivity.class);

        host.tab(2);
        sessions.getAdapter().getView(0, null, sessions).performClick();
        ChatMsgActivity chat = host.waitFor(ChatMsgActivity.class, 5000);
        assertEquals(1, messages(chat).getCount());
        other.say(me, "are you there");
        assertTrue(host.waitFor(() -> messages(chat).getCount() == 2, 10000));
        assertEquals("are you there", text(messageRow(chat, 1), R.id.your_chat_msg_content_tv));
        NotificationManager notices = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts incoming-message notifications under id 100000. With vibration off the
        // notice keeps a sound but no DEFAULT_VIBRATE flag.
        Notification notice = shadowOf(notices).getNotification(100000);
        assertTrue(notice.sound != null && (notice.defaults & Notification.DEFAULT_VIBRATE) == 0);

        chat.findViewById(R.id.titlebar_left).performClick();
        host.waitFor(MainPageActivity.class, 5000);
        // Leaving the chat shows the latest message in the session row and hides its unread count,
        // because everything has been read.
        assertTrue(host.waitFor(() -> "are you there".equals(
                text(sessions.getAdapter().getView(0, null, sessions), R.id.session_content_tv)), 5000));
        assertEquals(View.GONE, sessions.getAdapter().getView(0, null, sessions)
                .findViewById(R.id.session_msg_prompt_tv).getVisibility());
    }

    @Test
    public void messagesOfOneSecondKeepTheOrderSentOfflineAndLive() throws Exception {
        meAndFriend("order");
        // Two messages within one clock second, first while the app is offline.
        sayTwoInOneSecond("早上好", "醒了回我");
        assertTrue(eventually(() -> ChatApi.kept(me.id).size() == 2));
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1, 10000));
        // The session preview shows the second message, so the offline pair is ordered by more
        // than whole seconds.
        assertEquals("醒了回我", text(sessions.getAdapter().getView(0, null, sessions), R.id.session_content_tv));
        // The same again while the app is live; the four rows must follow the sending order across
        // both pairs.
        sayTwoInOneSecond("晚上好", "睡了吗");
        assertTrue(host.waitFor(() -> "睡了吗".equals(
                text(sessions.getAdapter().getView(0, null, sessions), R.id.session_content_tv)), 5000));
        sessions.getAdapter().getView(0, null, sessions).performClick();
        ChatMsgActivity chat = host.waitFor(ChatMsgActivity.class, 5000);
        String[] sent = {"早上好", "醒了回我", "晚上好", "睡了吗"};
        for (int i = 0; i < sent.length; i++) {
            assertEquals(sent[i], text(messageRow(chat, i), R.id.your_chat_msg_content_tv));
        }
    }

    /** The friend says a then, 120 ms later, b, from 20 ms into a second: ".02x" and ".14x" of it. */
    private void sayTwoInOneSecond(String a, String b) throws Exception {
        // Waits until the millisecond within the current second is from 20 to 29. A message sent
        // at .025 and one 120 ms later at about .145 then fall in the same second.
        while (System.currentTimeMillis() % 1000 < 20 || System.currentTimeMillis() % 1000 >= 30) {
            Thread.sleep(1);
        }
        other.say(me, a);
        Thread.sleep(120);
        other.say(me, b);
    }

    private static Adapter unwrap(ListView list) {
        // A ListView with headers or footers returns a HeaderViewListAdapter; this gives back the
        // adapter inside it, or the adapter itself when there is none.
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** From the Setting tab's friends row, through "add friend", a search for users. */
    private static AddFriendActivity searchUsers(Host host, String keyword) {
        host.tab(3).findViewById(R.id.rl_friend).performClick();
        host.waitFor(FriendListActivity.class, 5000).findViewById(R.id.titlebar_right).performClick();
        AddFriendActivity search = host.waitFor(AddFriendActivity.class, 5000);
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.bt_search).performClick();
        ListView found = search.findViewById(R.id.lv_sreach_friend_list);
        // Waits for at least one result; a search that finds nobody fails the test here.
        assertTrue(host.waitFor(() -> found.getAdapter() != null && unwrap(found).getCount() > 0, 10000));
        return search;
    }

    private static View foundRow(AddFriendActivity search, int position) {
        ListView found = search.findViewById(R.id.lv_sreach_friend_list);
        // Builds a fresh row from the result adapter, so it shows the current state, for example
        // after a friend request.
        return unwrap(found).getView(position, null, found);
    }

    /** The profile (TimeLineOfOthersActivity) of the only user found by the keyword, loaded. */
    private static TimeLineOfOthersActivity openProfile(Host host, String keyword) {
        foundRow(searchUsers(host, keyword), 0).findViewById(R.id.iv_user_head).performClick();
        TimeLineOfOthersActivity profile = host.waitFor(TimeLineOfOthersActivity.class, 5000);
        // The profile counts as loaded once its release_mood button shows.
        assertTrue(host.waitFor(() -> profile.findViewById(R.id.release_mood).getVisibility() == View.VISIBLE, 10000));
        return profile;
    }

    /** Goes back (finishes the front activity) until one of the class is in front. */
    private static void backTo(Host host, Class<? extends Activity> type) {
        // Finishes the front activity and runs the app 100 ms so the one below can resume before
        // host.top() is read again.
        while (!type.isInstance(host.top())) {
            host.top().finish();
            host.run(100);
        }
    }

    @Test
    public void askingAStrangerToChatSendsTheMessageAndTheirReplyOpensAStrangerSession() throws Exception {
        User stranger = Host.savedUser("applystranger", true);
        me = Host.savedUser("applyme", true);
        Peer them = peer(stranger);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineOfOthersActivity profile = openProfile(host, "applystranger");
        profile.findViewById(R.id.release_mood).performClick();
        ApplyChatActivity apply = host.waitFor(ApplyChatActivity.class, 5000);
        EditText content = apply.findViewById(R.id.chat_content);
        // With the stranger's mood empty, the request text starts as the template, and neither
        // help button changes it.
        String template = apply.getString(R.string.ask_for_help_mood_is_null);
        assertEquals(template, content.getText().toString());
        apply.findViewById(R.id.to_help_others).performClick();
        apply.findViewById(R.id.ask_for_help).performClick();
        assertEquals(template, content.getText().toString());
        content.setText("");
        apply.findViewById(R.id.titlebar_right).performClick();
        // An empty reason is refused with a toast and nothing is sent.
        assertEquals("你还没有填写理由哦~", ShadowToast.getTextOfLatestToast());
        content.setText("can we talk?");
        apply.findViewById(R.id.titlebar_right).performClick();
        JSONObject asked = them.next(host);
        assertEquals("can we talk?", asked.getString("message"));
        // The peer receives the reason as the message, with my nickname added by the app or the
        // server.
        assertEquals("applyme", asked.getString("nickName"));
        host.waitFor(TimeLineOfOthersActivity.class, 10000);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.release_mood).performClick();
        // A second request to the same stranger is refused with the request_chat toast.
        assertEquals(profile.getString(R.string.request_chat), ShadowToast.getTextOfLatestToast());

        them.say(me, "sure, hello");
        backTo(host, MainPageActivity.class);
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1, 10000));
        View strangersRow = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("陌生人", text(strangersRow, R.id.session_user_name_tv));
        strangersRow.performClick();
        StrangerChatActivity strangers = host.waitFor(StrangerChatActivity.class, 5000);
        ListView list = strangers.findViewById(R.id.lv_session_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("sure, hello", text(row, R.id.session_content_tv));
        row.performClick();
        ChatMsgActivity chat = host.waitFor(ChatMsgActivity.class, 5000);
        // The reply opens a stranger session whose chat holds my request first and the reply
        // second.
        assertEquals(2, messages(chat).getCount());
        assertEquals("can we talk?", text(messageRow(chat, 0), R.id.my_chat_msg_content_tv));
        assertEquals("sure, hello", text(messageRow(chat, 1), R.id.your_chat_msg_content_tv));
    }

    @Test
    public void friendsAreListedFoundRequestedAcceptedAndRemoved() throws Exception {
        User newcomer = Host.savedUser("flnewcomer", true);
        meAndFriend("fl");
        Peer them = peer(newcomer);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        // The existing friend must be loaded before the search, so the friend list starts from
        // one.
        assertTrue(host.waitFor(() -> GoodFriendInfoDao.getInstance().getCount(me.id) > 0, 10000));
        AddFriendActivity search = searchUsers(host, "flnew");
        View found = foundRow(search, 0);
        assertEquals("flnewcomer", text(found, R.id.tv_user_name));
        found.findViewById(R.id.btn_add_friend).performClick();
        // A friend request arrives as type 22 with category 1 and the asker's id under userId.
        JSONObject request = them.next(host, 22, message -> true);
        assertEquals(1, request.getInt("category"));
        assertEquals(me.id, request.getInt("userId"));
        assertEquals("等待通过中", text(foundRow(search, 0), R.id.tv_add_friend_state));

        // The newcomer accepts over HTTP with its login token; 200001 is the success code in the
        // server's envelope.
        assertEquals(200001, them.get("/user/friend/request/accept.json?targetId=" + me.id));
        assertTrue(me.friends.contains(newcomer.id) && newcomer.friends.contains(me.id));
        backTo(host, FriendListActivity.class);
        ListView list = host.top().findViewById(R.id.lv_friends_list);
        // The list grows to two, the old friend and the newcomer.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2, 10000));

        View old = list.getAdapter().getView(0, null, list);
        // Whichever friend is in row 0 is removed; the test works out later which user that was
        // from the name.
        String removed = text(old, R.id.user_name_tv);
        old.findViewById(R.id.user_haed_iv).performClick();
        TimeLineOfOthersActivity profile = host.waitFor(TimeLineOfOthersActivity.class, 5000);
        assertEquals(profile.getString(R.string.time_line_is_friend), text(profile.getWindow().getDecorView(), R.id.listen_to_heart));
        profile.findViewById(R.id.listen_to_heart).performClick();
        // The confirm space of the dialog accepts the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        assertTrue(host.waitFor(() -> profile.getString(R.string.remove_buddy_relationship_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        User gone = removed.equals("flfriend") ? friend : newcomer;
        // The friendship is gone on the server on both sides.
        assertTrue(!me.friends.contains(gone.id) && !gone.friends.contains(me.id));
        backTo(host, FriendListActivity.class);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(!removed.equals(text(list.getAdapter().getView(0, null, list), R.id.user_name_tv)));
    }

    @Test
    public void clearingAllChatRecordsEmptiesTheSessions() throws Exception {
        meAndFriend("clear");
        // the friend's own account, once logged in on this device, keeps its session with me
        keptSessions(friend.id, 1, true);
        TalkInfo theirs = new TalkInfo();
        theirs.setChatId("kept" + friend.id);
        theirs.setMySelfId(friend.id);
        theirs.setYourSelfId(me.id);
        TalkInfoDao.getInstance().save(theirs);
        other.say(me, "remember this");
        assertTrue(eventually(() -> ChatApi.kept(me.id).size() == 1));
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1, 10000));
        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        FunctionSettingActivity settings = host.waitFor(FunctionSettingActivity.class, 5000);
        settings.findViewById(R.id.remove_chats).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        assertTrue(host.waitFor(() -> "聊天记录清除完毕".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Only the records of the logged-in account are removed; the friend account's session and
        // message stay, one each.
        assertEquals(0, TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + friend.id).size());
        assertEquals(1, ChatFriendInfoDao.getInstance().getCount(friend.id));
        assertEquals(1, TalkInfoDao.getInstance().findTalkInfo("" + friend.id, "" + me.id).size());
        backTo(host, MainPageActivity.class);
        HomiSessionActivity chats = (HomiSessionActivity) host.tab(2);
        assertTrue(host.waitFor(() -> sessions.getAdapter().getCount() == 0, 5000));
        // With no sessions left, the list's empty-state view shows.
        assertEquals(View.VISIBLE, chats.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void theProfileAsksFriendshipAndBlocksTheirMessagesUntilUnblocked() throws Exception {
        User stranger = Host.savedUser("blockstranger", true);
        me = Host.savedUser("blockme", true);
        Peer them = peer(stranger);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineOfOthersActivity profile = openProfile(host, "blockstranger");
        profile.findViewById(R.id.listen_to_heart).performClick();
        // Tapping listen_to_heart on a stranger sends a friend request: type 22, category 1, with
        // my id.
        assertEquals(me.id, them.next(host, 22, message -> message.optInt("category") == 1).getInt("userId"));
        assertTrue(host.waitFor(() -> profile.getString(R.string.add_friend_waiting_agree)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));

        profile.findViewById(R.id.moods_chart).performClick();
        // The sheet's block item and then the dialog's confirm put the stranger on my blocked list
        // on the server.
        tapSheetItem(profile.getString(R.string.shielding_him));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        assertTrue(host.waitFor(() -> me.blocked.contains(stranger.id), 10000));
        them.say(me, "let me in");
        // A message to someone who blocks you is answered with category 4, and nothing reaches me.
        them.next(host, 15, message -> message.optInt("category") == 4);

        profile.findViewById(R.id.release_mood).performClick();
        assertEquals("已经被您屏蔽了喔！", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.moods_chart).performClick();
        // Unblocking goes straight from the sheet, with no confirm dialog, and empties my blocked
        // list.
        tapSheetItem(profile.getString(R.string.remove_shielding_ralationship));
        assertTrue(host.waitFor(() -> me.blocked.isEmpty(), 10000));
        them.say(me, "let me in now");
        // Now the message is delivered, and category 3 comes back to the sender.
        them.next(host, 15, message -> message.optInt("category") == 3);
        assertTrue(host.waitFor(() -> TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + stranger.id).size() == 1, 5000));
        // Only the message sent after unblocking is stored; the blocked one never reached the
        // table.
        assertEquals("let me in now", TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + stranger.id).get(0).getContent());
    }

    @Test
    public void blankAndOverlongTextsAreRefusedWithTheAppsMessages() throws Exception {
        meAndFriend("refuse");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ChatMsgActivity chat = openChat(host, me, friend);
        EditText input = chat.findViewById(R.id.chat_bottom_msget);
        // Text made only of spaces and a newline counts as empty.
        input.setText(" \n ");
        chat.findViewById(R.id.chat_top_sendbtn).performClick();
        assertEquals("你还没有输入内容哦", ShadowToast.getTextOfLatestToast());
        // A string of 281 'x' characters, one over the app's 280-character limit.
        input.setText(new String(new char[281]).replace('\0', 'x'));
        chat.findViewById(R.id.chat_top_sendbtn).performClick();
        assertEquals("消息内容不能超过280个字符", ShadowToast.getTextOfLatestToast());
        // Neither refused text reaches the list or the table.
        assertEquals(0, messages(chat).getCount());
        assertEquals(0, TalkInfoDao.getInstance().findTalkInfo("" + me.id, "" + friend.id).size());

        backTo(host, MainPageActivity.class);
        host.tab(3).findViewById(R.id.rl_friend).performClick();
        host.waitFor(FriendListActivity.class, 5000).findViewById(R.id.titlebar_right).performClick();
        AddFriendActivity search = host.waitFor(AddFriendActivity.class, 5000);
        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("nobody-by-this-name");
        search.findViewById(R.id.bt_search).performClick();
        // An unknown keyword is reported after the server answers, so the toast is awaited.
        assertTrue(host.waitFor(() -> "没有叫“nobody-by-this-name”的小伙伴耶，换个关键字试试吧"
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void receivedMessagesAreShownByKind() throws Exception {
        meAndFriend("kinds");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ChatMsgActivity chat = openChat(host, me, friend);
        // A text in the "[location]:" form is shown as a location, not as plain text.
        other.say(me, "[location]:30.5,114.3");
        // An image message carries an empty text and the file name under image.
        other.send(15, new JSONObject().put("category", 1).put("receiver", me.id).put("cid", "k2")
                .put("message", "").put("image", "photo.jpg"));
        other.send(15, new JSONObject().put("category", 5).put("receiver", me.id).put("cid", "k3")
                .put("message", "voice.amr").put("length", 3).put("image", ""));
        other.send(15, new JSONObject().put("category", 6).put("receiver", me.id).put("cid", "k4")
                .put("message", ApplicationData.animationData.get(0).get("sourceName")).put("image", "")
                .put("hint", "a dance"));
        assertTrue(host.waitFor(() -> messages(chat).getCount() == 4, 10000));
        // Incoming kinds map to row types: location "2", image "3", voice "4", animation "5".
        String[] kinds = {"2", "3", "4", "5"};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], messages(chat).getItem(i).getType());
        }
        // The large image URL is built from the sender's id and the file name under
        // chat/image/<sender>/large/.
        assertEquals(HomiServer.fileUrl("chat/image/" + friend.id + "/large/photo.jpg"), messages(chat).getItem(1).getLargeImage());
        // The voice's length of 3 appears as "3s".
        assertEquals("3s", text(messageRow(chat, 2), R.id.your_chat_msg_content_length_tv));
        // Tapping the location opens LocationActivity, which shows the received coordinates.
        messageRow(chat, 0).findViewById(R.id.your_chat_msg_location_iv).performClick();
        LocationActivity location = host.waitFor(LocationActivity.class, 5000);
        assertTrue(((TextView) location.findViewById(R.id.tv_location)).getText().toString().contains("114.3"));
    }
}
