/*
 * Turns server JSON replies from third-party account flows into app values: a bound-user record, a
 * flag for whether a nickname is taken, and an official account id. Each static method parses its
 * own string and shares no state with the others. None of them throws on bad input. Empty or
 * malformed JSON gives null from parseBindInfo and parseOfficialAccount, and false from
 * isNickNameDup.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.BindUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParseThirdPart {

    public static BindUserInfo parseBindInfo(String strResult) {
        // Stays null for empty input. Every key read below is required, so a missing or wrongly
        // typed key goes to the catch and returns null rather than a half-filled record.
        BindUserInfo bindUserInfo = null;
        UtilComm.log("------- 第三方结果  bindUserInfo.getUserId()  =" + strResult);
        if (!TextUtils.isEmpty(strResult)) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                bindUserInfo = new BindUserInfo();
                bindUserInfo.setUserId(jsonObject.getInt("userId"));
                bindUserInfo.setNickName(jsonObject.getString("nickName"));
                bindUserInfo.setPasswd(jsonObject.getString("passwd"));
                int nFollowed = jsonObject.getInt("followed");
                // Only the value 1 marks the account as followed; 0 or any other integer gives
                // false.
                if (nFollowed == 1) {
                    bindUserInfo.setFollowed(true);
                } else {
                    bindUserInfo.setFollowed(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return bindUserInfo;
    }

    /**
     * 昵称是否重复
     */
    public static boolean isNickNameDup(String strResult) {
        // The result is true only when "available" is present and false. A missing key, empty
        // input or unparseable JSON all count as not duplicate.
        boolean bDup = false;
        if (!TextUtils.isEmpty(strResult)) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject.has("available")) {
                    boolean isAvailable = jsonObject.getBoolean("available");
                    if (!isAvailable) {
                        bDup = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bDup;
    }

    /**
     * 获取官方号ID
     */
    public static String parseOfficialAccount(String strResult) {
        // Stays null for empty input, for a reply without "accountId", or when parsing fails.
        String strAccountId = null;
        if (!TextUtils.isEmpty(strResult)) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                if (jsonObject.has("accountId")) {
                    strAccountId = jsonObject.getString("accountId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strAccountId;
    }
}
