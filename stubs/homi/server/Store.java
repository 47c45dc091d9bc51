/*
 * Part of the stand-in backend (see HomiServer): the state shared by all areas, kept in memory
 * for the run. Users and their lookups (id, e-mail, nickname, token, login name, third-party
 * binding), the id sequence, sent mails (a test can read Store.mails), stored notifications,
 * reports and statistics, and the published app version.
 */
package homi.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class Store {

    /** A mail the server sent (there is no mail transport; this list is the outbox). */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;
        public final long sentAt;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.sentAt = System.currentTimeMillis();
        }
    }

    public static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public static final List<Mail> mails = new CopyOnWriteArrayList<Mail>();
    /** userId -> kept notices {type, notifyId, createAt, content} (HomiServer.notify). */
    static final Map<Integer, List<JSONObject>> notifications = new HashMap<Integer, List<JSONObject>>();
    static final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** Statistics pings by path, and the reports the app sends. */
    public static final Map<String, Integer> stats = new HashMap<String, Integer>();
    public static final List<JSONObject> crashReports = new CopyOnWriteArrayList<JSONObject>();
    public static final List<JSONObject> feedbacks = new CopyOnWriteArrayList<JSONObject>();
    public static final List<JSONObject> abuseReports = new CopyOnWriteArrayList<JSONObject>();
    /** Newest app build offered at login when the client's versionCode is lower (none by default). */
    public static int latestVersionCode = 0;
    public static String upgradeSource = "";
    public static String upgradeSummary = "";

    private static int nextUserId = 10001;
    private static long nextId = 1;

    private Store() {
    }

    public static User newUser() {
        User user = new User(nextUserId++);
        users.put(user.id, user);
        return user;
    }

    /** A fresh id, unique for the run (any area may use it). */
    public static long nextId() {
        synchronized (Store.class) {
            return nextId++;
        }
    }

    public static User byId(int id) {
        return users.get(id);
    }

    public static User byEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        String wanted = email.trim().toLowerCase(Locale.ROOT);
        for (User user : users.values()) {
            if (user.email.toLowerCase(Locale.ROOT).equals(wanted)) {
                return user;
            }
        }
        return null;
    }

    public static User byNickName(String nickName) {
        if (nickName == null || nickName.trim().isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.nickName.equalsIgnoreCase(nickName.trim())) {
                return user;
            }
        }
        return null;
    }

    public static User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        // only the user's current token is valid: clearing user.token expires it
        return user != null && token.equals(user.token) ? user : null;
    }

    /** The socket login's "nickName": a user id, an e-mail or a nickname. */
    public static User byLogin(String name) {
        String login = name == null ? "" : name.trim();
        if (login.matches("\\d{1,9}")) {
            return byId(Integer.parseInt(login));
        }
        User user = login.contains("@") ? byEmail(login) : null;
        return user != null ? user : byNickName(login);
    }

    /** The user holding that SNS account (type 1 Sina, 2 QQ), or null. */
    public static User byThirdPart(int type, String accountId) {
        for (User user : users.values()) {
            User.ThirdPart account = user.thirdPart(type);
            if (account != null && account.accountId.equals(accountId)) {
                return user;
            }
        }
        return null;
    }

    public static List<JSONObject> notificationsOf(int userId) {
        List<JSONObject> list = notifications.get(userId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            notifications.put(userId, list);
        }
        return list;
    }

    public static void sendMail(String to, String subject, String body) {
        mails.add(new Mail(to, subject, body));
    }
}
