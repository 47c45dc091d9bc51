package com.pellerex.homi.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import homi.server.HomiServer;
import homi.server.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    /** A second user, logged in on the socket server as the app logs in: frames of length, type, JSON. */
    static final class Peer implements AutoCloseable {
        final User user;
        final BlockingQueue<JSONObject> chats = new LinkedBlockingQueue<>();
        private final Socket socket;
        private final DataOutputStream out;

        Peer(User user) throws Exception {
            this.user = user;
            socket = new Socket("127.0.0.1", 9997);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(1, new JSONObject().put("nickName", "" + user.id).put("passwd", user.passwd));
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte[] body = new byte[in.readInt() - 2];
                        short type = in.readShort();
                        in.readFully(body);
                        if (type == 15) {
                            chats.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(int type, JSONObject body) throws IOException {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.writeInt(bytes.length + 2);
                out.writeShort(type);
                out.write(bytes);
                out.flush();
            }
        }

        /** Sends a text chat message to the user, as ChatMsgActivity does. */
        void say(User to, String text) throws Exception {
            send(15, new JSONObject().put("category", 1).put("receiver", to.id)
                    .put("cid", "" + System.nanoTime()).put("message", text).put("image", ""));
        }

        /** The next chat message (type 15) that arrives, other than receipts. */
        JSONObject next(long ms) throws InterruptedException {
            JSONObject message;
            do {
                message = chats.poll(ms, TimeUnit.MILLISECONDS);
            } while (message != null && message.optInt("category") == 3);
            return message;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private final List<Peer> peers = new ArrayList<>();

    @After
    public void closePeers() throws IOException {
        for (Peer peer : peers) {
            peer.close();
        }
    }

    private Peer peer(User user) throws Exception {
        Peer peer = new Peer(user);
        peers.add(peer);
        return peer;
    }

    private static void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionListShowsFriendsStrangersNoticesAndSearches() throws Exception {
        User friend = Host.savedUser("sessfriend", true);
        User stranger = Host.savedUser("sessstranger", true);
        User me = Host.savedUser("sessme", true);
        befriend(me, friend);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        HomiSessionActivity sessions = (HomiSessionActivity) host.tab(2);
        peer(friend).say(me, "hello from a friend");
        peer(stranger).say(me, "hello from a stranger");
        HomiServer.notify(me.id, 3, HomiServer.json("id", 1, "title", "Welcome", "content", "Welcome to homi"));
        HomiServer.push(me.id, 23, HomiServer.json("userId", stranger.id, "mood", 1, "moodId", 5, "nickName",
                stranger.nickName, "moodContent", "a bottle", "moodUpdateAt", System.currentTimeMillis()));
        ListView list = sessions.findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
        host.screenshot("chat-sessions");
        String[] names = {"哈米通知您", "漂流瓶", "陌生人", "sessfriend"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.session_user_name_tv));
        }
        View friendRow = list.getAdapter().getView(3, null, list);
        assertEquals("hello from a friend", text(friendRow, R.id.session_content_tv));
        assertEquals("1", text(friendRow, R.id.session_msg_prompt_tv));

        sessions.findViewById(R.id.ib_search).performClick();
        ((TextView) sessions.findViewById(R.id.et_search)).setText("friend");
        ListView found = sessions.findViewById(R.id.lv_sreach_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("sessfriend", text(found.getAdapter().getView(0, null, found), R.id.session_user_name_tv));
        host.run(200);
        host.screenshot("chat-session-search");

        list.getAdapter().getView(2, null, list).performClick();
        StrangerChatActivity strangers = host.waitFor(StrangerChatActivity.class, 5000);
        ListView strangerList = strangers.findViewById(R.id.lv_session_list);
        View strangerRow = strangerList.getAdapter().getView(0, null, strangerList);
        assertEquals("sessstranger", text(strangerRow, R.id.session_user_name_tv));
        assertEquals("hello from a stranger", text(strangerRow, R.id.session_content_tv));
    }
}
