/*
 * Holds the shared response parsers used after network calls: a generic key-to-value extractor,
 * the envelope parser for code, message and result, and specific parsers for the protocol link,
 * login, a sent-message receipt and topic categories. detectJsonToNoArray feeds the login and
 * receipt parsers, which go beyond parsing and write their results into ApplicationData,
 * SharedPreferences and several DAOs. Errors are printed and usually surface as a null return,
 * except parseResponseInfo, which always returns an object.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParseComm {
    /**
     * Returns one string per requested key, in the same order as keys, so callers read results by
     * index. Missing keys give "", and malformed JSON returns null instead of an array.
     */
    public static String[] detectJsonToNoArray(String targetJson, String[] keys) {
        try {
            String[] values = new String[keys.length];
            JSONObject jsonObject = new JSONObject(targetJson);
            for (int i = 0; i < keys.length; i++) {
                // opt returns JSONObject.NULL, not null, for an explicit JSON null, so such a key
                // reaches getString and comes back as the text "null".
                if (jsonObject.opt(keys[i]) == null) {
                    values[i] = "";
                } else {
                    // getString converts non-string values to their JSON text, so a nested object
                    // or array is returned as a string that can be parsed again, as the login
                    // parser does with the mood list.
                    values[i] = jsonObject.getString(keys[i]);
                }
            }
            return values;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unpacks the standard envelope with "code", "message" and "result". It never returns null:
     * null, empty or malformed input yields a ResponseInfo with default fields, and each field is
     * set only when its key is present and not JSON null.
     */
    public static ResponseInfo parseResponseInfo(String response) {
        ResponseInfo responseInfo = new ResponseInfo();
        if (response != null) {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        if (!jsonObject.isNull("code")) {
                            responseInfo.setStatus(jsonObject.getInt("code"));
                        }
                        if (!jsonObject.isNull("message")) {
                            responseInfo.setMessage(jsonObject.getString("message"));
                        }
                        if (!jsonObject.isNull("result")) {
                            // The result is kept as text even when it is an object or array,
                            // leaving callers to parse it with the matching parser.
                            responseInfo.setResult(jsonObject.getString("result"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseInfo;
    }

    /**
     * Returns the "link" string from a protocol response, or null when the response is null, is
     * not JSON or has no "link".
     */
    public static String parseSysProtocol(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response).getString("link");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the login reply into a UserInfo and, on success, also caches session data globally. A
     * missing or non-numeric "code" ends in a null return, while a well-formed reply with any
     * other code returns a UserInfo holding only the ResponseInfo.
     */
    public static UserInfo parseLoginInfo(String response) {
        try {
            UserInfo userInfo = new UserInfo();
            UtilComm.log("TAG", "登陆的信息");
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("code");
            ResponseInfo responseInfo = new ResponseInfo();
            if (code != null) {
                responseInfo.setStatus(Integer.valueOf(code));
                responseInfo.setMessage(jsonObject.getString("message"));
            }
            userInfo.setResponseInfo(responseInfo);
            // 200001 is the only code handled as a successful login; everything below runs for it
            // alone.
            if (responseInfo.getStatus() == 200001) {
                // values are indexed in the order of the keys listed here
                String[] values = detectJsonToNoArray(jsonObject.getString("result"), new String[]{"userId", "token", "albumCover", "lastMood", "isFirstTimeLoginOfToday", "avatar", "gender", "upgradeSource", "summarize", "firstLoginToday", "moodContent", "moodUpdateAt", "lastMoodId", "email", "moodInfoList", "nickName"});
                JSONObject resultJson = new JSONObject(jsonObject.getString("result"));
                // userId and lastMoodId are read with strict getters, so if either is missing the
                // whole method returns null even after some fields were filled.
                userInfo.setUserId(resultJson.getInt("userId"));
                userInfo.setNickName(values[15]);
                userInfo.setToken(values[1]);
                userInfo.setUserPotoUrl(values[2]);
                userInfo.setLastMood(values[3]);
                userInfo.setIsFirstTimeLogin(values[4]);
                // A missing gender gives "" here, and parseInt on "" throws, which also makes the
                // method return null.
                userInfo.setGender(Integer.parseInt(values[6]));
                userInfo.setUserUpgradeSource(values[7]);
                userInfo.setSummarize(values[8]);
                userInfo.setFirstLoginToday(values[9]);
                userInfo.setMoodContent(values[10]);
                // These writes to preferences, ApplicationData and the mood DAO happen before the
                // third-party accounts are parsed, so a later failure still leaves them stored
                // although the caller receives null.
                SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).save("lastMoodContent", values[10]);
                userInfo.setMoodUpdateAt(values[11]);
                userInfo.setLastMoodId(resultJson.getLong("lastMoodId"));
                ApplicationData.getInstance().setToken(values[1]);
                ApplicationData.getInstance().setUserUpgradeSource(values[7]);
                ApplicationData.getInstance().setEmail(values[13]);
                userInfo.setUserIconUrl(values[5]);
                userInfo.setEmail(values[13]);
                UtilComm.log("解析心情分类的  Token[14] =" + values[14]);
                // values[14] holds the "moodInfoList" value as JSON text, which DataParseMood
                // parses separately; it is skipped when the key was absent.
                if (!TextUtils.isEmpty(values[14])) {
                    DataParseMood.getMoodInfoList(values[14]);
                }
                SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).saveString("Email", values[13]);
                // An absent lastMoodId gives "", which is mapped to "0" so parseLong does not
                // throw; for example "" saves 0 and "57" saves 57.
                SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).saveLong("lastModdId", Long.parseLong(values[12].equals("") ? "0" : values[12]));
                MoodContentInfoDao.getInstance().save(userInfo, values[10]);
                if (!jsonObject.isNull("result")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // Each account needs accountId, accessToken and type; if any is missing the
                    // strict getters throw and the login result becomes null.
                    if (resultObject != null && !resultObject.isNull("thirdPartAccounts")) {
                        JSONArray accountArray = resultObject.getJSONArray("thirdPartAccounts");
                        if (accountArray != null) {
                            List<ThirdPartAccount> thirdPartAccounts = new ArrayList<>();
                            int i = 0;
                            while (i < accountArray.length()) {
                                JSONObject accountObject = accountArray.getJSONObject(i);
                                ThirdPartAccount thirdPartAccount = new ThirdPartAccount();
                                thirdPartAccount.setAccountId(accountObject.getString("accountId"));
                                thirdPartAccount.setAccessToken(accountObject.getString("accessToken"));
                                thirdPartAccount.setType(accountObject.getInt("type"));
                                thirdPartAccounts.add(thirdPartAccount);
                                i++;
                            }
                            userInfo.setThirdPartAccounts(thirdPartAccounts);
                            return userInfo;
                        }
                    }
                }
                return userInfo;
            }
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the server receipt for a message this user sent: it stamps the stored message with
     * the server chat id and time, then finds the peer through that message and moves both the
     * chat-friend and good-friend records to the new time.
     */
    public static TalkInfo parseReceiptChatMsgInfo(String response) {
        try {
            TalkInfo talkInfo = new TalkInfo();
            String[] values = detectJsonToNoArray(response, new String[]{"cid", "createAt"});
            // The extractor returns exactly two entries for two keys, so this branch is taken
            // whenever the JSON parsed; malformed JSON makes values null and the exception handler
            // returns null.
            if (values.length > 1) {
                talkInfo.setChatId(values[0]);
                talkInfo.setChatTime(UtilComm.formatDate(values[1], "yyyy-MM-dd HH:mm:ss:SSS"));
                TalkInfoDao talkInfoDao = TalkInfoDao.getInstance();
                talkInfoDao.updateMySendMsg(talkInfo);
                // The lookup by cid must come after updateMySendMsg, since the peer id
                // (getYourSelfId) is read from the stored message carrying this chat id.
                TalkInfo sentTalk = talkInfoDao.findTalk(values[0]);
                ChatFriendInfo chatFriendInfo = new ChatFriendInfo();
                chatFriendInfo.setLastLoginTime(UtilComm.formatDate(values[1], "yyyy-MM-dd HH:mm:ss"));
                chatFriendInfo.setId(sentTalk.getYourSelfId());
                chatFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                ChatFriendInfoDao.getInstance().UpdateChatFriendInfos(chatFriendInfo);
                GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
                // The chat mood is fixed at 100 for this update rather than read from the receipt.
                goodFriendInfo.setChatMood(100);
                // createAt must be a plain numeric string here; otherwise parseLong throws after
                // the earlier updates are written, and the method returns null.
                goodFriendInfo.setLastChatTime(Long.parseLong(values[1]));
                goodFriendInfo.setFriendId(sentTalk.getYourSelfId());
                GoodFriendInfoDao.getInstance().updateChatTime(goodFriendInfo);
                return talkInfo;
            }
            return talkInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the "title" of each topic category in array order, with "" where an element has no
     * title. Malformed JSON returns null.
     */
    public static String[] getClassify(String strJson) {
        try {
            UtilComm.log("获取现实话题分类的值  =" + strJson);
            JSONArray jsonArray = new JSONArray(strJson);
            int length = jsonArray.length();
            String[] classify = new String[length];
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                if (jsonObject.optString("title") != null) {
                    classify[i] = jsonObject.optString("title");
                }
            }
            return classify;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
