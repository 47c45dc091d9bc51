/*
 * Part of the stand-in backend (see HomiServer): a user record as the server keeps it. Account
 * and profile, password as the client hashes it (base64 of the MD5 hex), token, last position,
 * current mood (kept up to date by the mood area), friends and blocks (kept by the chat/friend
 * area), device info and third-party bindings; toJson(viewer) is the profile the app reads.
 */
package homi.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class User {

    /** A bound SNS account: type 1 Sina Weibo, 2 QQ. */
    public static final class ThirdPart {
        public final int type;
        public String accountId;
        public String accountName;
        public String accessToken;
        public boolean followed;
        public int shares;

        ThirdPart(int type, String accountId, String accountName, String accessToken) {
            this.type = type;
            this.accountId = accountId;
            this.accountName = accountName;
            this.accessToken = accessToken;
        }
    }

    public final int id;
    public String email = "";
    public String passwd = "";
    public String nickName = "";
    public int gender;
    public String signature = "";
    /** "yyyy-MM-dd" or "". */
    public String birthday = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String avatar = "";
    public String avatarLarge = "";
    /** Uploaded cover URL or "recommend_howorld_default_bgN", "" for none. */
    public String albumCover = "";
    public boolean emailVerified;
    public String token;
    public long createdAt = System.currentTimeMillis();
    public long lastLoginAt;
    public double latitude;
    public double longitude;
    public long locatedAt;
    /** Current mood: type id from MoodCatalog (0 = none yet), id of the last mood (0 = none), its text and time. */
    public int mood;
    public long moodId;
    public String moodContent = "";
    public long moodUpdateAt;
    public final Set<Integer> friends = new LinkedHashSet<Integer>();
    /** Users this user has blocked. */
    public final Set<Integer> blocked = new LinkedHashSet<Integer>();
    public JSONObject device = new JSONObject();
    public final List<ThirdPart> thirdParts = new ArrayList<ThirdPart>();

    User(int id) {
        this.id = id;
    }

    public ThirdPart thirdPart(int type) {
        for (ThirdPart account : thirdParts) {
            if (account.type == type) {
                return account;
            }
        }
        return null;
    }

    /** Binds (or re-binds) the account of that type. */
    public ThirdPart bind(int type, String accountId, String accountName, String accessToken) {
        thirdParts.remove(thirdPart(type));
        ThirdPart account = new ThirdPart(type, accountId, accountName, accessToken);
        thirdParts.add(account);
        return account;
    }

    /** {accountId, accessToken, accountName, type} per bound account. */
    public JSONArray thirdPartJson() {
        JSONArray array = new JSONArray();
        for (ThirdPart account : thirdParts) {
            array.put(HomiServer.json("accountId", account.accountId, "accessToken", account.accessToken,
                    "accountName", account.accountName, "type", account.type));
        }
        return array;
    }

    /** The profile as the viewer may see it; own password, e-mail and bindings only for oneself. */
    public JSONObject toJson(User viewer) throws JSONException {
        JSONObject json = HomiServer.json("id", id, "verified", "0", "nickName", nickName, "mood", mood,
                "signature", signature, "gender", gender, "province", province, "city", city, "district", district,
                "avatar", avatar, "avatarLarge", avatarLarge, "lastMood", moodContent, "birthday", birthday,
                "albumCover", albumCover, "block", viewer != null && viewer.blocked.contains(id) ? 1 : 0,
                "numOfMood", 0, "numOfRelatedTopic", 0, "numOfPhoto", 0,
                "emailVerified", emailVerified ? "1" : "0");
        if (viewer == this) {
            json.put("name", email);
            json.put("email", email);
            json.put("passwd", passwd);
            json.put("thirdPartAccounts", thirdPartJson());
        }
        for (HomiServer.UserFields fields : HomiServer.USER_FIELDS) {
            fields.put(this, viewer, json);
        }
        return json;
    }

    /** Body of push type 20 (friend data changed). */
    public JSONObject friendUpdate() {
        return HomiServer.json("friendId", id, "nickName", nickName, "avatar", avatar, "mood", mood,
                "moodUpdateAt", moodUpdateAt, "moodContent", moodContent);
    }
}
