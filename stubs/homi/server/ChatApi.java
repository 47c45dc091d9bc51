// Replacement backend, chat (socket type 15 relay, kept offline messages, uploads) and friends (requests, list, search, blocks) (see HomiServer for how an area is added).
package homi.server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatApi {

    /** Width of the chat image thumbnails (smallResPath). */
    private static final int THUMB_WIDTH = 200;
    /** userId -> users who asked to be that user's friend and have no answer yet. */
    private static final Map<Integer, Set<Integer>> REQUESTS = new HashMap<Integer, Set<Integer>>();
    /** userId -> chat messages kept for the user while offline, until acknowledged. */
    private static final Map<Integer, List<JSONObject>> KEPT = new HashMap<Integer, List<JSONObject>>();
    /** "lowId-highId" -> time of the last chat message between the two. */
    private static final Map<String, Long> LAST_CONTACT = new HashMap<String, Long>();

    private ChatApi() {
    }

    static void register() {
        registerFriends();
        HomiServer.route("POST", "/chat/upload/voice.json", call -> {
            User me = call.user();
            call.file("voice").saveAs(voicePath(me.id, call.file("voice").name));
            return HomiServer.json("resPath", HomiServer.fileUrl(voicePath(me.id, "")));
        });
        HomiServer.route("POST", "/chat/upload/image.json", call -> {
            User me = call.user();
            Call.Upload image = call.file("image");
            image.saveAs(imagePath(me.id, "large", image.name));
            HomiServer.saveFile(imagePath(me.id, "small", image.name), thumbnail(image.data));
            return HomiServer.json("largeResPath", HomiServer.fileUrl(imagePath(me.id, "large", "")),
                    "smallResPath", HomiServer.fileUrl(imagePath(me.id, "small", "")));
        });
        HomiServer.route("GET", "/chat/message/list.json", call -> new JSONArray(kept(call.user().id)));
        HomiServer.onSocket(15, ChatApi::onChat);
    }

    private static void registerFriends() {
        HomiServer.route("GET", "/user/search.json", call -> {
            String keyword = URLDecoder.decode(call.param("keyword", ""), "UTF-8").trim().toLowerCase(Locale.ROOT);
            int offset = call.intParam("offset", 0);
            int limit = call.intParam("limit", 10);
            JSONArray array = new JSONArray();
            int found = 0;
            for (User user : Store.users.values()) {
                if (keyword.isEmpty() || !(String.valueOf(user.id).equals(keyword)
                        || user.nickName.toLowerCase(Locale.ROOT).contains(keyword))) {
                    continue;
                }
                if (found++ >= offset && array.length() < limit) {
                    array.put(HomiServer.json("id", user.id, "nickName", user.nickName, "avatar", user.avatar,
                            "gender", user.gender, "mood", user.mood, "moodUpdateAt", user.moodUpdateAt,
                            "province", user.province, "city", user.city));
                }
            }
            return array;
        });
        HomiServer.route("GET", "/user/friend/list.json", call -> {
            User me = call.user();
            JSONArray array = new JSONArray();
            for (Integer id : me.friends) {
                User friend = Store.byId(id);
                Long lastContact = LAST_CONTACT.get(pair(me.id, id));
                array.put(HomiServer.json("userId", friend.id, "nickName", friend.nickName, "avatar", friend.avatar,
                        "gender", friend.gender, "moodOfCurrent", friend.mood, "moodUpdateAt", friend.moodUpdateAt,
                        "moodOfLastContact", friend.mood, "lastContactAt", lastContact == null ? 0 : lastContact,
                        "moodContent", friend.moodContent));
            }
            return array;
        });
        HomiServer.route("GET", "/user/friend/request/send.json", call -> {
            User me = call.user();
            User target = other(me, call.intParam("targetId", 0));
            if (me.friends.contains(target.id)) {
                throw HomiServer.fail(400001, "你们已经是好友了");
            }
            requestsTo(target.id).add(me.id);
            friendNotice(target, me, 1);
            return null;
        });
        HomiServer.route("GET", "/user/friend/request/accept.json", call -> {
            User me = call.user();
            User requester = other(me, call.intParam("targetId", 0));
            if (!requestsTo(me.id).remove(requester.id)) {
                throw HomiServer.fail(400001, "没有这个好友申请");
            }
            requestsTo(requester.id).remove(me.id);
            me.friends.add(requester.id);
            requester.friends.add(me.id);
            friendNotice(requester, me, 2);
            return null;
        });
        HomiServer.route("GET", "/user/friend/request/reject.json", call -> {
            User me = call.user();
            User requester = other(me, call.intParam("targetId", 0));
            if (requestsTo(me.id).remove(requester.id)) {
                friendNotice(requester, me, 3);
            }
            return null;
        });
        HomiServer.route("GET", "/user/friend/delete.json", call -> {
            User me = call.user();
            User friend = other(me, call.intParam("friendId", 0));
            me.friends.remove(friend.id);
            friend.friends.remove(me.id);
            return null;
        });
        HomiServer.route("POST", "/chat/block_user.json", call -> {
            User me = call.user();
            me.blocked.add(other(me, call.body().optInt("targetId")).id);
            return null;
        });
        HomiServer.route("POST", "/chat/unblock_user.json", call -> {
            call.user().blocked.remove(call.body().optInt("targetId"));
            return null;
        });
    }

    /**
     * Socket type 15 from a logged-in user: category 2 acknowledges kept messages by id or cid;
     * 1 (text, location, image), 5 (voice) and 6 (animation) go to the receiver, live when online,
     * else kept for /chat/message/list.json; the sender gets the receipt, category 3 with the time
     * the app then gives the message, or 4 when the receiver has blocked the sender.
     */
    private static void onChat(User from, JSONObject body) throws JSONException {
        int category = body.optInt("category");
        if (category == 2) {
            Set<String> ids = new HashSet<String>();
            JSONArray array = body.optJSONArray("ids");
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.optString(i));
            }
            Iterator<JSONObject> kept = kept(from.id).iterator();
            while (kept.hasNext()) {
                JSONObject message = kept.next();
                if (ids.contains(message.optString("id")) || ids.contains(message.optString("cid"))) {
                    kept.remove();
                }
            }
            return;
        }
        User receiver = Store.byId(body.optInt("receiver"));
        String cid = body.optString("cid");
        if (receiver == null || receiver == from || (category != 1 && category != 5 && category != 6)) {
            System.err.println("homi.server: chat message dropped: " + body);
            return;
        }
        if (receiver.blocked.contains(from.id)) {
            HomiServer.push(from.id, 15, HomiServer.json("category", 4, "cid", cid));
            return;
        }
        long now = System.currentTimeMillis();
        JSONObject message = HomiServer.json("id", String.valueOf(Store.nextId()), "cid", cid, "sender", from.id,
                "receiver", receiver.id, "category", category, "message", body.optString("message"), "createAt", now,
                "nickName", from.nickName, "avatar", from.avatar, "gender", from.gender, "mood", from.mood,
                "moodUpdateAt", from.moodUpdateAt, "lastLoginAt", from.lastLoginAt,
                "longitude", from.longitude, "latitude", from.latitude);
        String image = body.optString("image");
        if (category == 1 && !image.isEmpty()) {
            message.put("message", "");
            message.put("smallImage", HomiServer.fileUrl(imagePath(from.id, "small", image)));
            message.put("largeImage", HomiServer.fileUrl(imagePath(from.id, "large", image)));
        } else if (category == 5) {
            message.put("message", HomiServer.fileUrl(voicePath(from.id, body.optString("message"))));
            message.put("length", body.optInt("length"));
        } else if (category == 6) {
            message.put("hint", body.optString("hint"));
        }
        LAST_CONTACT.put(pair(from.id, receiver.id), now);
        if (!HomiServer.push(receiver.id, 15, message)) {
            kept(receiver.id).add(message);
        }
        HomiServer.push(from.id, 15, HomiServer.json("category", 3, "cid", cid, "createAt", now));
    }

    /** The chat messages kept for the user (not yet acknowledged). */
    public static List<JSONObject> kept(int userId) {
        return KEPT.computeIfAbsent(userId, id -> new ArrayList<JSONObject>());
    }

    private static Set<Integer> requestsTo(int userId) {
        return REQUESTS.computeIfAbsent(userId, id -> new LinkedHashSet<Integer>());
    }

    private static User other(User me, int id) {
        User user = Store.byId(id);
        if (user == null || user == me) {
            throw HomiServer.fail(400001, "用户不存在");
        }
        return user;
    }

    /** Type 22 to the user about the other: 1 wants to add you, 2 accepted, 3 rejected. */
    private static void friendNotice(User to, User about, int category) {
        HomiServer.notify(to.id, 22, HomiServer.json("category", category, "userId", about.id,
                "nickName", about.nickName, "avatar", about.avatar, "gender", about.gender, "mood", about.mood,
                "moodUpdateAt", about.moodUpdateAt, "province", about.province, "city", about.city));
    }

    private static String pair(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    private static String voicePath(int userId, String name) {
        return "chat/voice/" + userId + "/" + name;
    }

    private static String imagePath(int userId, String size, String name) {
        return "chat/image/" + userId + "/" + size + "/" + name;
    }

    /** The image scaled down to THUMB_WIDTH wide as JPEG; the bytes as they are when not a wider image. */
    private static byte[] thumbnail(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null || image.getWidth() <= THUMB_WIDTH) {
            return data;
        }
        int height = Math.max(1, image.getHeight() * THUMB_WIDTH / image.getWidth());
        BufferedImage small = new BufferedImage(THUMB_WIDTH, height, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(image.getScaledInstance(THUMB_WIDTH, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }
}
