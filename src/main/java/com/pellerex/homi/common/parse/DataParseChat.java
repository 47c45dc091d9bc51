/*
 * Turns JSON text from chat-related responses into model objects: a friend list written straight
 * to the local friend table, search results, one friend's profile update, and uploaded image or
 * audio paths held in a TalkInfo. Each method builds a fresh model per JSON object and reads
 * fields with the org.json opt or isNull accessors, so an absent key leaves a default instead of
 * aborting. Failures are printed and become null, an empty or partial list, or, for the friend
 * list, the rows saved before the failing element.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParseChat {
    /**
     * Parses a JSON array of friend objects and persists each one through GoodFriendInfoDao as it
     * goes, so nothing is returned and the database is the only output. Every row is tagged with
     * the logged-in user's id, which requires CurrentUserInfo to hold a user before this is
     * called.
     */
    public static void getGoodFriendList(String strJson) {
        try {
            UtilComm.log("解析好朋友列表的Json  =" + strJson);
            JSONArray jsonArray = new JSONArray(strJson);
            GoodFriendInfoDao goodFriendInfoDao = GoodFriendInfoDao.getInstance();
            UtilComm.log("数据库取出好朋友总数 jsonArray.length()  =" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                // optString returns an empty string rather than null for a missing key, so this
                // guard and the ones below always pass; a missing text field becomes "" and a
                // missing numeric field becomes 0 through optInt or optLong.
                if (jsonObject.optString("nickName") != null) {
                    goodFriendInfo.setNickName(jsonObject.optString("nickName"));
                }
                if (jsonObject.optString("userId") != null) {
                    // The server's "userId" in each element is the friend's id; the owner id is
                    // set separately below from the current session.
                    goodFriendInfo.setFriendId(jsonObject.optInt("userId"));
                }
                if (jsonObject.optString("lastContactAt") != null) {
                    goodFriendInfo.setLastChatTime(jsonObject.optLong("lastContactAt"));
                }
                if (jsonObject.optString("avatar") != null) {
                    goodFriendInfo.setIconUrl(jsonObject.optString("avatar"));
                }
                if (jsonObject.optString("moodOfCurrent") != null) {
                    goodFriendInfo.setLatestMood(jsonObject.optInt("moodOfCurrent"));
                }
                if (jsonObject.optString("moodUpdateAt") != null) {
                    goodFriendInfo.setLatestMoodTime(jsonObject.optLong("moodUpdateAt"));
                }
                if (jsonObject.optString("moodOfLastContact") != null) {
                    goodFriendInfo.setChatMood(jsonObject.optInt("moodOfLastContact"));
                }
                if (jsonObject.optString("gender") != null) {
                    goodFriendInfo.setGender(jsonObject.optInt("gender"));
                }
                if (jsonObject.optString("moodContent") != null) {
                    goodFriendInfo.setMoodContent(jsonObject.optString("moodContent"));
                }
                if (jsonObject.optString("moodVisibility") != null) {
                    goodFriendInfo.setMoodVisibility(jsonObject.optInt("moodVisibility"));
                }
                goodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                // New or refreshed friends are always stored as not shielded (0), whatever shield
                // state an earlier row had.
                goodFriendInfo.setIsShield(0);
                goodFriendInfoDao.save(goodFriendInfo);
            }
        } catch (Exception e) {
            // Any exception, including an element that is not a JSON object, stops the loop here;
            // friends saved before that element stay in the table.
            e.printStackTrace();
        }
    }

    /**
     * Maps a JSON array of search hits to UserInfo objects in array order, taking the user id from
     * "id" rather than "userId".
     */
    public static ArrayList<UserInfo> getSearchFriend(String strJson) {
        ArrayList<UserInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                UserInfo userInfo = new UserInfo();
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                if (jsonObject.optString("nickName") != null) {
                    userInfo.setNickName(jsonObject.optString("nickName"));
                }
                if (jsonObject.optString("avatar") != null) {
                    userInfo.setUserIconUrl(jsonObject.optString("avatar"));
                }
                if (jsonObject.optString("id") != null) {
                    userInfo.setUserId(jsonObject.optInt("id"));
                }
                if (jsonObject.optString("gender") != null) {
                    userInfo.setGender(jsonObject.optInt("gender"));
                }
                if (jsonObject.optString("moodUpdateAt") != null) {
                    // Unlike the friend list, the mood update time is kept as the raw string here,
                    // not parsed to a long.
                    userInfo.setLastMoodUpdateAt(jsonObject.optString("moodUpdateAt"));
                }
                if (jsonObject.optString("mood") != null) {
                    userInfo.setMoodId(jsonObject.optInt("mood"));
                }
                if (jsonObject.optString("province") != null) {
                    userInfo.setProvince(jsonObject.optString("province"));
                }
                if (jsonObject.optString("city") != null) {
                    userInfo.setCity(jsonObject.optString("city"));
                }
                list.add(userInfo);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // The list is filled one element at a time, so on a parse error the caller gets
            // whatever was built before the failure, and an empty list for unparseable input.
            return list;
        }
    }

    /**
     * Builds a partial GoodFriendInfo from a single friend object, filling only avatar, mood,
     * friend id, mood time and nickname. Returns null for a null or empty string or malformed
     * JSON, so callers must check before using the result.
     */
    public static GoodFriendInfo upDateFriendData(String strJson) {
        if (!TextUtils.isEmpty(strJson)) {
            GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (jsonObject.optString("avatar") != null) {
                    goodFriendInfo.setIconUrl(jsonObject.optString("avatar"));
                }
                if (jsonObject.optString("mood") != null) {
                    // The plain "mood" key is stored as the friend's latest mood; a missing key
                    // gives 0.
                    goodFriendInfo.setLatestMood(jsonObject.optInt("mood"));
                }
                if (jsonObject.optString("friendId") != null) {
                    goodFriendInfo.setFriendId(jsonObject.optInt("friendId"));
                }
                if (jsonObject.optString("moodUpdateAt") != null) {
                    goodFriendInfo.setLatestMoodTime(jsonObject.optLong("moodUpdateAt"));
                }
                if (jsonObject.optString("nickName") != null) {
                    goodFriendInfo.setNickName(jsonObject.optString("nickName"));
                }
                return goodFriendInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the large and small image paths of an uploaded picture. isNull is true for both a
     * missing key and an explicit JSON null, so either leaves that path unset while the TalkInfo
     * is still returned; null comes back only for empty input or malformed JSON.
     */
    public static TalkInfo getImagePath(String strJson) {
        TalkInfo talkInfo = new TalkInfo();
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (!jsonObject.isNull("largeResPath")) {
                    talkInfo.setLargeImage(jsonObject.getString("largeResPath"));
                }
                if (!jsonObject.isNull("smallResPath")) {
                    talkInfo.setSmallImage(jsonObject.getString("smallResPath"));
                }
                return talkInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getImagePath for audio: the single "resPath" value is placed in the
     * TalkInfo's content field, and null is returned for empty input or malformed JSON.
     */
    public static TalkInfo getAudioPath(String strJson) {
        TalkInfo talkInfo = new TalkInfo();
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (!jsonObject.isNull("resPath")) {
                    talkInfo.setContent(jsonObject.getString("resPath"));
                }
                return talkInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
