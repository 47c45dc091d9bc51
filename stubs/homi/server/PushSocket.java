/*
 * Part of the stand-in backend (see HomiServer): the socket server (MINA NioSocketAcceptor) the
 * app's SocketServer talks to. Frames as in the app's HomiProtocolEncoder/Decoder: int32 length
 * (2 + body), int16 type, UTF-8 JSON body. Type 1 login (checks the credentials, answers type 1
 * with the login result and binds the session as the user's push channel; a session the user
 * had before is unbound and sent type 4, and the client there leaves by itself), 2 logout,
 * 19 heartbeat; other types go to the handler an area registered with HomiServer.onSocket.
 */
package homi.server;

import com.pellerex.homi.common.constants.ConstantsApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONException;
import org.json.JSONObject;

final class PushSocket {

    private static final String USER_ID = "homi.userId";
    /** userId -> the user's bound session (one per user). */
    private static final Map<Integer, IoSession> SESSIONS = new HashMap<Integer, IoSession>();
    private static NioSocketAcceptor acceptor;

    private PushSocket() {
    }

    static final class Packet {
        final short type;
        final byte[] body;

        Packet(int type, String body) {
            this.type = (short) type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        Packet(short type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static void start() throws IOException {
        ExecutorService pool = HomiServer.daemonPool("homi-socket");
        acceptor = new NioSocketAcceptor(pool, new NioProcessor(pool));
        acceptor.setReuseAddress(true);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new Codec()));
        acceptor.setHandler(new Handler());
        try {
            acceptor.bind(new InetSocketAddress(HomiServer.BIND_HOST, ConstantsApp.SOCKET_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    static void stop() {
        acceptor.dispose();
        acceptor = null;
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
    }

    static boolean isOnline(int userId) {
        synchronized (SESSIONS) {
            IoSession session = SESSIONS.get(userId);
            return session != null && session.isConnected();
        }
    }

    static boolean push(int userId, int type, String body) {
        IoSession session;
        synchronized (SESSIONS) {
            session = SESSIONS.get(userId);
        }
        if (session == null || !session.isConnected()) {
            return false;
        }
        session.write(new Packet(type, body));
        return true;
    }

    private static final class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            Packet packet = (Packet) message;
            String text = new String(packet.body, StandardCharsets.UTF_8).trim();
            synchronized (HomiServer.LOCK) {
                switch (packet.type) {
                    case 1:
                        login(session, text);
                        break;
                    case 2:
                        unbind(session);
                        break;
                    case 19:
                        break;
                    default:
                        Integer userId = (Integer) session.getAttribute(USER_ID);
                        HomiServer.SocketHandler handler = HomiServer.SOCKET_HANDLERS.get((int) packet.type);
                        if (userId == null || handler == null) {
                            System.err.println("homi.server: socket type " + packet.type + " dropped (user "
                                    + userId + ")");
                        } else {
                            handler.handle(Store.byId(userId), text.isEmpty() ? new JSONObject() : new JSONObject(text));
                        }
                }
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            unbind(session);
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            System.err.println("homi.server: socket " + cause);
            session.close(true);
        }
    }

    private static void unbind(IoSession session) {
        Integer userId = (Integer) session.removeAttribute(USER_ID);
        if (userId != null) {
            synchronized (SESSIONS) {
                if (SESSIONS.get(userId) == session) {
                    SESSIONS.remove(userId);
                }
            }
        }
    }

    private static void login(IoSession session, String text) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            session.write(new Packet(1, HomiServer.envelope(400001, "登录请求格式错误", null).toString()));
            return;
        }
        User user = Store.byLogin(request.optString("nickName"));
        if (user == null) {
            session.write(new Packet(1, HomiServer.envelope(401007, "账号不存在", null).toString()));
            return;
        }
        if (!user.passwd.equals(request.optString("passwd"))) {
            session.write(new Packet(1, HomiServer.envelope(401005, "密码错误", null).toString()));
            return;
        }
        if (user.token == null) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            Store.tokens.put(user.token, user.id);
        }
        unbind(session);
        session.setAttribute(USER_ID, user.id);
        IoSession old;
        synchronized (SESSIONS) {
            old = SESSIONS.put(user.id, session);
        }
        if (old != null && old != session) {
            old.removeAttribute(USER_ID);
            old.write(new Packet(4, "{}"));
        }
        long now = System.currentTimeMillis();
        String firstToday = String.valueOf(user.lastLoginAt == 0 || day(user.lastLoginAt) != day(now));
        user.lastLoginAt = now;
        boolean upgrade = !Store.upgradeSource.isEmpty()
                && Store.latestVersionCode > request.optInt("appVer", Integer.MAX_VALUE);
        JSONObject result = HomiServer.json("userId", user.id, "token", user.token, "gender", user.gender,
                "lastMoodId", user.moodId, "nickName", user.nickName, "avatar", user.avatar,
                "albumCover", user.albumCover, "lastMood", String.valueOf(user.mood), "moodContent", user.moodContent,
                "moodUpdateAt", user.moodUpdateAt, "email", user.email, "isFirstTimeLoginOfToday", firstToday,
                "firstLoginToday", firstToday, "upgradeSource", upgrade ? Store.upgradeSource : "",
                "summarize", upgrade ? Store.upgradeSummary : "", "moodInfoList", MoodCatalog.list(),
                "thirdPartAccounts", user.thirdPartJson());
        session.write(new Packet(1, HomiServer.envelope(200001, "登录成功", result).toString()));
    }

    private static long day(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    private static final class Codec implements ProtocolCodecFactory {
        private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
            @Override
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                Packet packet = (Packet) message;
                IoBuffer buffer = IoBuffer.allocate(6 + packet.body.length);
                buffer.putInt(2 + packet.body.length);
                buffer.putShort(packet.type);
                buffer.put(packet.body);
                buffer.flip();
                out.write(buffer);
            }
        };

        private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                if (in.remaining() < 4) {
                    return false;
                }
                int length = in.getInt(in.position());
                if (length < 2) {
                    throw new ProtocolDecoderException("Invalid packet length: " + length);
                }
                if (in.remaining() < 4 + length) {
                    return false;
                }
                in.getInt();
                short type = in.getShort();
                byte[] body = new byte[length - 2];
                in.get(body);
                out.write(new Packet(type, body));
                return true;
            }
        };

        @Override
        public ProtocolEncoder getEncoder(IoSession session) {
            return encoder;
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession session) {
            return decoder;
        }
    }
}
