/*
 * Part of the stand-in backend (see HomiServer): the account area. Register, profile get/update,
 * avatar upload, e-mail change/verification, password reset mail, the user agreement, device
 * info, location, statistics pings, crash/feedback/abuse reports, the message-centre notice
 * list/delete, and the third-party (Sina 1, QQ 2) register/bind/login endpoints.
 */
package homi.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");
    private static final String[] DEVICE_KEYS = {"terminalId", "deviceId", "deviceName", "os", "osVer", "cracked",
        "operators", "mac", "phoneModel", "screenSize", "appVer"};
    private static final String[] STAT_PATHS = {"/stat/active.json", "/stat/signup/prepare/normal.json",
        "/stat/signup/prepare/using_sina_weibo.json", "/stat/signup/prepare/using_qq_weibo.json",
        "/stat/signin/prepare.json", "/stat/signin/finish.json"};
    /** E-mail verification links: key -> {userId, e-mail}. */
    private static final Map<String, Object[]> VERIFY_KEYS = new HashMap<String, Object[]>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register() {
        HomiServer.route("POST", "/user/register.json", AccountApi::registerUser);
        HomiServer.route("GET", "/user/get.json", call -> {
            User me = call.user();
            User user = Store.byId(call.intParam("id", me.id));
            if (user == null) {
                throw HomiServer.fail(400001, "用户不存在");
            }
            return user.toJson(me);
        });
        HomiServer.route("POST", "/user/update.json", AccountApi::updateUser);
        HomiServer.route("POST", "/user/avatar/upload.json", call -> {
            User me = call.user();
            me.avatar = call.file("image").save("avatar/" + me.id);
            me.avatarLarge = me.avatar;
            HomiServer.announce(me);
            return HomiServer.json("path", me.avatar);
        });
        HomiServer.route("POST", "/user/changeEmail.json", call -> {
            User me = call.user();
            String email = call.body().optString("email").trim().toLowerCase(Locale.ROOT);
            checkEmail(email, me);
            me.email = email;
            me.emailVerified = false;
            sendVerifyMail(me);
            return null;
        });
        HomiServer.route("GET", "/sys/email/verify/apply.json", call -> {
            User me = call.user();
            if (me.email.isEmpty()) {
                throw HomiServer.fail(400001, "还没有填写邮箱");
            }
            sendVerifyMail(me);
            return null;
        });
        HomiServer.route("GET", "/sys/email/verify.html", call -> {
            Object[] entry = VERIFY_KEYS.remove(call.param("key", ""));
            User user = entry == null ? null : Store.byId((Integer) entry[0]);
            if (user == null || !user.email.equals(entry[1])) {
                return HomiServer.page("邮箱验证", "链接无效或已过期。");
            }
            user.emailVerified = true;
            return HomiServer.page("邮箱验证", "邮箱 " + user.email + " 已验证。");
        });
        HomiServer.route("GET", "/sys/password/reset/apply.json", call -> {
            User user = Store.byEmail(call.param("email"));
            if (user == null) {
                throw HomiServer.fail(401007, "该邮箱没有注册");
            }
            String password = randomPassword();
            user.passwd = clientHash(password);
            Store.sendMail(user.email, "哈米密码重置", user.nickName + "，你好：\n你的哈米密码已重置，新密码是：" + password
                    + "\n请用它登录，并在设置中修改密码。");
            return null;
        });
        HomiServer.route("GET", "/sys/protocol.json", call -> HomiServer.json("link", HomiServer.url("/sys/protocol.html")));
        HomiServer.route("GET", "/sys/protocol.html", call -> HomiServer.page("哈米用户协议",
                "1. 注册时请填写真实有效的邮箱，并妥善保管密码。\n"
                + "2. 你发布的心情、话题、观点和照片由你负责，不得违反法律法规或侵犯他人权益。\n"
                + "3. 你可以设置心情的可见范围；被举报并核实违规的内容会被屏蔽。\n"
                + "4. 我们只为提供服务而使用你的资料，不会向第三方出售。\n"
                + "5. 使用本服务即表示你同意本协议。"));
        HomiServer.route("POST", "/user/location/update.json", call -> {
            User me = call.user();
            me.longitude = call.body().optDouble("longitude", me.longitude);
            me.latitude = call.body().optDouble("latitude", me.latitude);
            me.locatedAt = System.currentTimeMillis();
            return null;
        });
        HomiServer.route("POST", "/report/terminal/info/update.json", call -> {
            call.user().device = pick(call.body(), DEVICE_KEYS);
            return null;
        });
        for (final String path : STAT_PATHS) {
            HomiServer.route("GET", path, call -> {
                Integer count = Store.stats.get(path);
                Store.stats.put(path, count == null ? 1 : count + 1);
                return null;
            });
        }
        HomiServer.route("POST", "/report/crash.json", call -> {
            JSONObject report = new JSONObject(call.body().toString());
            report.put("receivedAt", System.currentTimeMillis());
            Store.crashReports.add(report);
            return null;
        });
        HomiServer.route("POST", "/report/feedback.json", call -> {
            User me = call.userOrNull();
            Store.feedbacks.add(HomiServer.json("userId", me == null ? 0 : me.id,
                    "content", call.body().optString("content"), "edition", call.body().optString("edition"),
                    "createAt", System.currentTimeMillis()));
            return null;
        });
        HomiServer.route("POST", "/report/prosecute.json", call -> {
            User me = call.user();
            JSONObject body = call.body();
            Store.abuseReports.add(HomiServer.json("reporter", me.id, "defendant", body.optInt("defendant"),
                    "module", body.optInt("module"), "targetId", body.optLong("targetId"),
                    "reason", body.optString("reason"), "createAt", System.currentTimeMillis()));
            return null;
        });
        HomiServer.route("GET", "/user/notify/list.json", call -> {
            JSONArray array = new JSONArray();
            for (JSONObject notice : Store.notificationsOf(call.user().id)) {
                array.put(notice);
            }
            return array;
        });
        HomiServer.route("GET", "/user/notify/delete.json", call -> {
            Set<String> ids = new HashSet<String>(Arrays.asList(call.param("id", "").split(",")));
            Iterator<JSONObject> notices = Store.notificationsOf(call.user().id).iterator();
            while (notices.hasNext()) {
                if (ids.contains(notices.next().optString("notifyId"))) {
                    notices.remove();
                }
            }
            return null;
        });
        registerThirdPart();
    }

    private static void registerThirdPart() {
        HomiServer.route("GET", "/user/thirdpart/info/get.json", call -> {
            int type = call.intParam("type", 0);
            User user = Store.byThirdPart(type, call.param("accountId", ""));
            if (user == null) {
                throw HomiServer.fail(401009, "该帐号还没有绑定哈米用户");
            }
            return HomiServer.json("userId", user.id, "nickName", user.nickName, "passwd", user.passwd,
                    "followed", user.thirdPart(type).followed ? 1 : 0);
        });
        HomiServer.route("POST", "/user/bind.json", call -> {
            User me = call.user();
            JSONObject body = call.body();
            int type = thirdPartType(body.optInt("type"));
            String accountId = body.optString("accountId");
            User owner = Store.byThirdPart(type, accountId);
            if (accountId.isEmpty() || owner != null && owner != me) {
                throw HomiServer.fail(400001, "该帐号已绑定其他哈米用户");
            }
            me.bind(type, accountId, body.optString("accountName"), body.optString("accessToken"));
            return null;
        });
        HomiServer.route("POST", "/user/thirdpart/info/update.json", call -> {
            JSONObject body = call.body();
            User.ThirdPart account = boundAccount(call.user(), body.optInt("type"), body.optString("accountId"));
            account.accountName = body.optString("accountName", account.accountName);
            account.accessToken = body.optString("accessToken", account.accessToken);
            return null;
        });
        HomiServer.route("POST", "/user/thirdpart/bind.json", AccountApi::registerThirdPart);
        HomiServer.route("GET", "/user/thirdpart/unbind.json", call -> {
            User me = call.user();
            if (call.intParam("userId", me.id) != me.id) {
                throw HomiServer.fail(400001, "只能解绑自己的帐号");
            }
            me.thirdParts.remove(me.thirdPart(call.intParam("type", 0)));
            return null;
        });
        HomiServer.route("GET", "/user/thirdpart/official.json", call -> {
            int type = thirdPartType(call.intParam("type", 0));
            return HomiServer.json("accountId", type == 1 ? "homi_official_weibo" : "homi_official_qq",
                    "tweet", "我正在用哈米记录每天的心情，来和我一起吧！",
                    "title", "哈米", "link", HomiServer.url("/sys/protocol.html"),
                    "websiteName", "哈米", "websiteLink", HomiServer.url("/sys/protocol.html"));
        });
        HomiServer.route("GET", "/user/thirdpart/official/follow.json", call -> {
            int type = call.intParam("type", 0);
            User user = Store.byThirdPart(type, call.param("accountId", ""));
            if (user == null) {
                throw HomiServer.fail(401009, "该帐号还没有绑定哈米用户");
            }
            user.thirdPart(type).followed = true;
            return null;
        });
        HomiServer.route("POST", "/user/thirdpart/share.json", call -> {
            boundAccount(call.user(), call.body().optInt("type"), call.body().optString("accountId")).shares++;
            return null;
        });
    }

    private static Object registerUser(Call call) throws JSONException {
        JSONObject body = call.body();
        String nickName = body.optString("nickName").trim();
        String email = body.optString("email").trim().toLowerCase(Locale.ROOT);
        checkNickName(nickName, null);
        checkEmail(email, null);
        User user = newUser(body, nickName, email);
        return HomiServer.json("id", user.id);
    }

    private static Object registerThirdPart(Call call) throws JSONException {
        JSONObject body = call.body();
        int type = thirdPartType(body.optInt("type"));
        String accountId = body.optString("accountId");
        if (accountId.isEmpty()) {
            throw HomiServer.fail(400001, "第三方帐号不能为空");
        }
        User bound = Store.byThirdPart(type, accountId);
        if (bound != null) {
            // a returning SNS account: its user logs in with the password the client sends
            if (!bound.passwd.equals(body.optString("passwd"))) {
                throw HomiServer.fail(400001, "该帐号已注册哈米，请用哈米号或邮箱登录");
            }
            User.ThirdPart account = bound.thirdPart(type);
            account.accountName = body.optString("accountName", account.accountName);
            account.accessToken = body.optString("accessToken", account.accessToken);
            return HomiServer.json("id", bound.id);
        }
        String nickName = body.optString("nickName").trim();
        String email = body.optString("email").trim().toLowerCase(Locale.ROOT);
        checkNickName(nickName, null);
        if (!email.isEmpty()) {
            checkEmail(email, null);
        }
        User user = newUser(body, nickName, email);
        user.province = body.optString("province");
        user.city = body.optString("city");
        user.signature = body.optString("signature");
        user.avatar = body.optString("avatar");
        user.avatarLarge = user.avatar;
        user.bind(type, accountId, body.optString("accountName"), body.optString("accessToken"));
        return HomiServer.json("id", user.id);
    }

    private static User newUser(JSONObject body, String nickName, String email) {
        String passwd = body.optString("passwd");
        if (passwd.isEmpty()) {
            throw HomiServer.fail(400001, "密码不能为空");
        }
        User user = Store.newUser();
        user.nickName = nickName;
        user.email = email;
        user.passwd = passwd;
        user.gender = body.optInt("gender", 1);
        user.latitude = body.optDouble("latitude", 0);
        user.longitude = body.optDouble("longitude", 0);
        user.device = pick(body, DEVICE_KEYS);
        return user;
    }

    private static Object updateUser(Call call) throws JSONException {
        User me = call.user();
        JSONObject body = call.body();
        if (body.has("nickName")) {
            String nickName = body.optString("nickName").trim();
            checkNickName(nickName, me);
            me.nickName = nickName;
        }
        if (!body.optString("passwd").isEmpty()) {
            me.passwd = body.optString("passwd");
        }
        me.province = body.optString("province", me.province);
        me.city = body.optString("city", me.city);
        me.district = body.optString("district", me.district);
        me.signature = body.optString("signature", me.signature);
        me.gender = body.optInt("gender", me.gender);
        String birthday = body.optString("birthday", body.optString("brithDay", null));
        if (birthday != null) {
            Matcher date = DATE.matcher(birthday.trim());
            me.birthday = date.matches() ? String.format(Locale.ROOT, "%s-%02d-%02d", date.group(1),
                    Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))) : birthday.trim();
        }
        if (body.has("nickName")) {
            HomiServer.announce(me);
        }
        return null;
    }

    private static void checkNickName(String nickName, User self) {
        if (nickName.isEmpty()) {
            throw HomiServer.fail(400002, "昵称不能为空");
        }
        if (nickName.matches("\\d+")) {
            throw HomiServer.fail(400003, "昵称不能为纯数字");
        }
        User other = Store.byNickName(nickName);
        if (other != null && other != self) {
            throw HomiServer.fail(400004, "昵称已经被注册");
        }
    }

    private static void checkEmail(String email, User self) {
        if (!EMAIL.matcher(email).matches()) {
            throw HomiServer.fail(400006, "邮箱格式不正确");
        }
        User other = Store.byEmail(email);
        if (other != null && other != self) {
            throw HomiServer.fail(400007, "邮箱已经存在");
        }
    }

    private static int thirdPartType(int type) {
        if (type != 1 && type != 2) {
            throw HomiServer.fail(400001, "不支持的第三方类型");
        }
        return type;
    }

    private static User.ThirdPart boundAccount(User user, int type, String accountId) {
        User.ThirdPart account = user.thirdPart(type);
        if (account == null || !account.accountId.equals(accountId)) {
            throw HomiServer.fail(401009, "该帐号没有绑定到你的哈米帐号");
        }
        return account;
    }

    private static void sendVerifyMail(User user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        VERIFY_KEYS.put(key, new Object[] {user.id, user.email});
        Store.sendMail(user.email, "哈米邮箱验证", user.nickName + "，你好：\n请打开下面的链接验证你的邮箱：\n"
                + HomiServer.url("/sys/email/verify.html?key=" + key));
    }

    private static JSONObject pick(JSONObject from, String[] keys) {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            Object value = from.opt(key);
            if (value != null && value != JSONObject.NULL) {
                try {
                    picked.put(key, value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return picked;
    }

    private static String randomPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return password.toString();
    }

    /** The password as the client sends it: base64 of the lowercase MD5 hex of the text's chars (low bytes). */
    static String clientHash(String password) {
        try {
            byte[] bytes = new byte[password.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) password.charAt(i);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
