/*
 * Converts server JSON replies into model objects: a user profile, users whose recent mood is the
 * same, topic lists and single topics, update info, mood descriptors, push settings and a cover
 * path. The methods are static and share no fields. When an option matches the user's choice,
 * getAboutMyTopics also writes through TopicChooseInfoDao and ClickInfoDao, keyed by the user held
 * in CurrentUserInfo, so parsing can change stored data. Failure handling differs by method: null,
 * an empty or partial result, false, or an empty string.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.TopicChooseInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.MoodConfigureInfo;
import com.pellerex.homi.model.other.ThirdPartAccount;
import com.pellerex.homi.model.other.UpdateInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.other.UserSttingInfo;
import com.pellerex.homi.model.topic.TopicOptionInfo;
import com.pellerex.homi.model.topic.WorldTopicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParseWorld {

    /**
     * 个人资料
     */
    public static UserInfo getUserData(String json) {

        UtilComm.log("个人资料的返回结果  ＝" + json);
        // Stays null for empty input. A JSONException from a present field of the wrong type, or
        // from a malformed account entry, resets it to null, so callers get either a full profile
        // or nothing.
        UserInfo info = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject time_object = new JSONObject(json);

                info = new UserInfo();

                // isNull is true both for an absent key and for an explicit JSON null, so every
                // guarded field that is missing keeps the UserInfo default instead of throwing.
                if (!time_object.isNull("id")) {
                    info.setUserId(time_object.getInt("id"));
                }
                if (!time_object.isNull("verified")) {
                    // Authentic becomes true only when the raw value equals the string "1". Every
                    // other present value sets it to false.
                    if (time_object.get("verified").equals("1")) {
                        info.setAuthentic(true);
                    } else {
                        info.setAuthentic(false);
                    }
                }
                if (!time_object.isNull("nickName")) {
                    info.setNickName(time_object.getString("nickName"));
                }
                if (!time_object.isNull("mood")) {
                    info.setMoodId(time_object.getInt("mood"));
                }
                if (!time_object.isNull("signature")) {
                    info.setUserSignature(time_object.getString("signature"));
                }
                if (!time_object.isNull("gender")) {
                    info.setGender(time_object.getInt("gender"));
                }
                if (!time_object.isNull("province")) {
                    info.setProvince(time_object.getString("province"));
                }
                if (!time_object.isNull("city")) {
                    info.setCity(time_object.getString("city"));
                }
                if (!time_object.isNull("district")) {
                    info.setDistance(time_object.getString("district"));
                }
                if (!time_object.isNull("avatar")) {
                    info.setUserIconUrl(time_object.getString("avatar"));

                }
                if (!time_object.isNull("avatarLarge")) {
                    info.setAvatarLarge(time_object.getString("avatarLarge"));
                }
                if (!time_object.isNull("name")) {
                    info.setUsername(time_object.getString("name"));
                }
                if (!time_object.isNull("phone")) {

                    info.setPhonenum(time_object.getString("phone"));
                }
                if (!time_object.isNull("block")) {

                    info.setBlock(time_object.getInt("block"));
                }
                if (!time_object.isNull("passwd")) {

                    info.setPassword(time_object.getString("passwd"));
                }
                if (!time_object.isNull("lastMood")) {

                    info.setMoodContent(time_object.getString("lastMood"));
                }
                if (!time_object.isNull("integral")) {
                    info.setScore(time_object.getString("integral"));
                }
                if (!time_object.isNull("grade")) {
                    info.setLevel(time_object.getString("grade"));
                }
                if (!time_object.isNull("birthday")) {
                    info.setBirthday(time_object.getString("birthday"));
                }
                if (!time_object.isNull("numOfMood")) {
                    info.setNumOfMood(time_object.getString("numOfMood"));
                }
                if (!time_object.isNull("numOfRelatedTopic")) {
                    info.setNumOfTopic(time_object.getString("numOfRelatedTopic"));
                }
                if (!time_object.isNull("numOfPhoto")) {
                    info.setNumOfPhoto(time_object.getString("numOfPhoto"));
                }
                if (!time_object.isNull("email")) {
                    info.setEmail(time_object.getString("email"));
                }
                if (!time_object.isNull("emailVerified")) {
                    info.setEmailVerified(time_object.getString("emailVerified"));
                }
                if (!time_object.isNull("albumCover")) {
                    info.setUserPotoUrl(time_object.getString("albumCover"));
                }

                // Each account entry must carry accountId, accessToken, accountName and type; one
                // missing key throws and discards the whole profile through the catch. An empty
                // array still yields an empty list rather than leaving the accounts unset.
                if (null != time_object && !time_object.isNull("thirdPartAccounts")) {
                    JSONArray arrAccount = time_object.getJSONArray("thirdPartAccounts");
                    if (null != arrAccount) {
                        List<ThirdPartAccount> thirdPartAccounts = new ArrayList<ThirdPartAccount>();

                        for (int i = 0; i < arrAccount.length(); i++) {
                            JSONObject objTempAcc = arrAccount.getJSONObject(i);

                            ThirdPartAccount tempAccount = new ThirdPartAccount();
                            tempAccount.setAccountId(objTempAcc.getString("accountId"));
                            tempAccount.setAccessToken(objTempAcc.getString("accessToken"));
                            tempAccount.setAccountName(objTempAcc.getString("accountName"));
                            tempAccount.setType(objTempAcc.getInt("type"));
                            thirdPartAccounts.add(tempAccount);
                        }
                        info.setThirdPartAccounts(thirdPartAccounts);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;

    }

    /**
     * Returns null for empty input, for an empty "result" array, or on a JSONException. Otherwise
     * it returns one UserInfo per entry, holding nickname, avatar, id and past mood.
     */
    public static List<UserInfo> getLastSameMood(String strJson) {

        JSONObject jsonObject = null;
        List<UserInfo> userInfos = null;
        try {
            if (!TextUtils.isEmpty(strJson)) {

                jsonObject = new JSONObject(strJson);
                userInfos = new ArrayList<UserInfo>();
                JSONArray array = jsonObject.getJSONArray("result");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        UserInfo userInfo = new UserInfo();
                        JSONObject temp = (JSONObject) array.opt(i);
                        userInfo.setNickName(temp.getString("nickName"));
                        // get requires the key to be present, and toString turns any value, a
                        // number included, into its text.
                        userInfo.setUserIconUrl(temp.get("avatar").toString());
                        userInfo.setUserId(temp.getInt("id"));
                        // getString also returns a JSON number as its text, so both 3 and "3"
                        // become mood id 3 after Integer.parseInt.
                        userInfo.setMoodId(Integer.parseInt(temp.getString("moodOfPast")));
                        userInfos.add(userInfo);
                    }
                } else {
                    userInfos = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userInfos = null;
        }

        return userInfos;
    }

    /**
     * 获取与我有关的话题
     */
    public static List<WorldTopicInfo> getAboutMyTopics(String json) {
        UtilComm.log("我的话题  －－－－－=" + json);
        // The list is never null. Empty input gives an empty list, and on a JSONException the
        // topics added before the failing entry are kept and returned.
        List<WorldTopicInfo> list = new ArrayList<WorldTopicInfo>();
        if (!TextUtils.isEmpty(json)) {
            try {
                // The reply is a bare top-level JSON array of topic objects, not an object
                // wrapping one.
                JSONArray array = new JSONArray(json);
                int count = array.length();
                System.out.println("count ==" + count);
                for (int i = 0; i < count; i++) {
                    JSONObject temp = (JSONObject) array.opt(i);
                    WorldTopicInfo mWorldTopicInfo = new WorldTopicInfo();

                    // opt returns null only for an absent key. An explicit JSON null passes the
                    // check, and optInt then falls back to 0.
                    if (temp.opt("numOfParticipate") != null) {
                        mWorldTopicInfo.setNumOfParticipate(temp.optInt("numOfParticipate"));
                    }
                    if (temp.opt("id") != null) {
                        mWorldTopicInfo.setId(temp.optInt("id"));
                    }
                    if (temp.opt("anonymous") != null) {
                        mWorldTopicInfo.setAnonymous(temp
                                .optInt("anonymous"));
                    }
                    // optString never returns null and yields an empty string for a missing key,
                    // so this branch always runs; a missing timelineId sets event id 0.
                    if (temp.optString("timelineId") != null) {
                        mWorldTopicInfo.setEventId(temp
                                .optInt("timelineId"));
                    }
                    if (temp.opt("optionId") != null) {

                        mWorldTopicInfo.setOptionId(temp
                                .optInt("optionId"));
                    }
                    if (temp.opt("author") != null) {
                        mWorldTopicInfo.setUserId(temp.optInt("author"));
                    }
                    if (temp.opt("authorNickName") != null) {
                        mWorldTopicInfo.setNickName(temp
                                .optString("authorNickName"));
                    }
                    if (temp.opt("title") != null) {
                        mWorldTopicInfo.setTopicTitle(temp
                                .optString("title"));
                    }
                    if (temp.opt("optionOfMine") != null) {
                        mWorldTopicInfo.setOptionOfMine(temp
                                .getString("optionOfMine"));
                    }
                    if (temp.opt("authorAvatar") != null) {
                        mWorldTopicInfo.setUserAvatar(temp
                                .getString("authorAvatar"));
                    }
                    if (temp.opt("own") != null) {
                        mWorldTopicInfo.setOwn(temp.optInt("own"));
                    }
                    if (temp.opt("numOfOpinion") != null) {
                        mWorldTopicInfo.setNumOfOpinion(temp
                                .optInt("numOfOpinion"));
                    }
                    if (temp.opt("numOfConfused") != null) {
                        mWorldTopicInfo.setNumOfConfused(temp
                                .optInt("numOfConfused"));
                    }

                    // 现在可以得到用户选择选项以及表示结果的json数据，在这里开始解析为我的选择分配好位置，之后存入咯
                    if (temp.opt("options") != null) {
                        // Options keep the server order, so the index j used below is the option's
                        // position in this array.
                        JSONArray opinionArray = temp.optJSONArray("options");
                        int opinionCount = opinionArray.length();
                        List<TopicOptionInfo> listOption = new ArrayList<TopicOptionInfo>();

                        for (int j = 0; j < opinionCount; j++) {
                            JSONObject opinionTemp = (JSONObject) opinionArray
                                    .opt(j);
                            TopicOptionInfo mTopicOptionInfo = new TopicOptionInfo();
                            if (opinionTemp.opt("id") != null) {
                                mTopicOptionInfo.setChoiceOptionId(opinionTemp
                                        .getInt("id"));
                            }
                            if (opinionTemp.opt("options") != null) {
                                mTopicOptionInfo.setTopicOptionContent(opinionTemp
                                        .getString("options"));
                            }
                            if (opinionTemp.opt("topicId") != null) {
                                mTopicOptionInfo.setTopicOptionId(opinionTemp
                                        .getString("topicId"));
                            }
                            if (opinionTemp.opt("numOfChoices") != null) {
                                mTopicOptionInfo.setNumOfChoices(opinionTemp
                                        .getInt("numOfChoices"));
                            }

                            listOption.add(mTopicOptionInfo);

                            // When this option's id equals the topic's optionId, the user's choice
                            // is recorded. The two are compared as parsed JSON values: the number
                            // 12 matches 12, but not the string "12". The stored choice is the
                            // position j, so the third option saves 2.
                            if (opinionTemp.opt("id").equals(
                                    temp.opt("optionId"))) {

                                // Writes to the database while parsing, and repeats the save each
                                // time the same reply is parsed. It reads the user id from
                                // CurrentUserInfo, so a user must be set at this point.
                                TopicChooseInfoDao.getInstance()
                                        .save(opinionTemp.getString("topicId"), j,
                                                CurrentUserInfo.getInstance()
                                                        .getUserInfo().getUserId());
                                // save numOfChoices in db
                                if (temp.optInt("own") == 1) {
                                    // Only for topics the user owns (own equal to 1): stores the
                                    // chosen option's numOfChoices, keyed by user id and topic id.
                                    ClickInfoDao.getInstance().save(
                                            CurrentUserInfo.getInstance()
                                                    .getUserInfo().getUserId(),
                                            temp.optInt("id"),
                                            opinionTemp.getInt("numOfChoices"));
                                }
                            }

                        }
                        mWorldTopicInfo.setOptions(listOption);
                    }
                    if (temp.opt("visible") != null) {
                        mWorldTopicInfo.setIsVisiable(temp.optInt("visible"));
                    }

                    // Every array entry is added, even when none of its keys were present, and
                    // then holds WorldTopicInfo defaults.
                    list.add(mWorldTopicInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 获取自己发表的话题
     */
    public static WorldTopicInfo getTopics(String json) {
        WorldTopicInfo mWorldTopicInfo = null;

        try {
            UtilComm.log("获取我发表的看法json  =" + json);
            // Parses a single topic object. There is no empty-input check here, and any
            // JSONException returns null rather than a partial topic.
            JSONObject temp = new JSONObject(json);
            mWorldTopicInfo = new WorldTopicInfo();

            if (temp.opt("numOfParticipate") != null) {
                mWorldTopicInfo.setNumOfParticipate(temp.optInt("numOfParticipate"));
            }
            if (temp.opt("id") != null) {
                mWorldTopicInfo.setId(temp.optInt("id"));
            }
            if (temp.opt("optionId") != null) {

                mWorldTopicInfo.setOptionId(temp
                        .optInt("optionId"));
            }
            if (temp.opt("author") != null) {
                mWorldTopicInfo.setUserId(temp.optInt("author"));
            }
            if (temp.opt("anonymous") != null) {
                mWorldTopicInfo.setAnonymous(temp
                        .optInt("anonymous"));
            }
            if (temp.opt("authorNickName") != null) {
                mWorldTopicInfo.setNickName(temp
                        .optString("authorNickName"));
            }
            if (temp.opt("authorGender") != null) {
                mWorldTopicInfo.setGender(temp
                        .optInt("authorGender"));
            }
            if (temp.opt("title") != null) {
                mWorldTopicInfo.setTopicTitle(temp
                        .optString("title"));
            }
            if (temp.opt("optionOfMine") != null) {
                mWorldTopicInfo.setOptionOfMine(temp
                        .getString("optionOfMine"));
            }
            if (temp.opt("authorAvatar") != null) {
                mWorldTopicInfo.setUserAvatar(temp
                        .getString("authorAvatar"));
            }
            if (temp.opt("own") != null) {
                mWorldTopicInfo.setOwn(temp.optInt("own"));
            }
            if (temp.opt("numOfOpinion") != null) {
                mWorldTopicInfo.setNumOfOpinion(temp
                        .optInt("numOfOpinion"));
            }
            if (temp.opt("numOfConfused") != null) {
                mWorldTopicInfo.setNumOfConfused(temp
                        .optInt("numOfConfused"));
            }
            // optionIdOfMineChoice is read only by this single-topic parser and not by the list
            // parser above.
            if (temp.opt("optionIdOfMineChoice") != null) {
                mWorldTopicInfo.setOptionIdOfMineChoice(temp
                        .optInt("optionIdOfMineChoice"));
            }
            if (temp.optString("timelineId") != null) {
                mWorldTopicInfo.setEventId(temp
                        .optInt("timelineId"));
            }

            // 现在可以得到用户选择选项以及表示结果的json数据，在这里开始解析为我的选择分配好位置，之后存入咯
            if (temp.opt("options") != null) {
                JSONArray opinionArray = temp.optJSONArray("options");
                // The same options array is parsed twice. DataParseTopic.parseTopicOptionInfoList
                // receives its JSON text for the topic option info list, and the loop below builds
                // the options list. Unlike getAboutMyTopics, this loop saves nothing to the
                // database.
                mWorldTopicInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(temp.optString("options")));
                int opinionCount = opinionArray.length();
                List<TopicOptionInfo> listOption = new ArrayList<TopicOptionInfo>();

                for (int j = 0; j < opinionCount; j++) {
                    JSONObject opinionTemp = (JSONObject) opinionArray
                            .opt(j);
                    TopicOptionInfo mTopicOptionInfo = new TopicOptionInfo();
                    if (opinionTemp.opt("id") != null) {
                        mTopicOptionInfo.setChoiceOptionId(opinionTemp
                                .getInt("id"));
                    }
                    if (opinionTemp.opt("options") != null) {
                        mTopicOptionInfo.setTopicOptionContent(opinionTemp
                                .getString("options"));
                    }
                    if (opinionTemp.opt("topicId") != null) {
                        mTopicOptionInfo.setTopicOptionId(opinionTemp
                                .getString("topicId"));
                    }
                    if (opinionTemp.opt("numOfChoices") != null) {
                        mTopicOptionInfo.setNumOfChoices(opinionTemp
                                .getInt("numOfChoices"));
                    }

                    listOption.add(mTopicOptionInfo);
                }
                mWorldTopicInfo.setOptions(listOption);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return mWorldTopicInfo;
    }

    /**
     * 获取新版本信息
     */
    public static UpdateInfo parseNewApkInfo(String json) {
        JSONObject newVersionJsonObj = null;
        UpdateInfo newVersionInfo = null;
        // All five keys are required; a missing one or an unparseable reply gives null, so callers
        // can treat null as no update info.
        try {
            newVersionJsonObj = new JSONObject(json);
            if (newVersionJsonObj != null) {

                newVersionInfo = new UpdateInfo();
                newVersionInfo.setApkUrl(newVersionJsonObj.getString("source"));
                newVersionInfo.setSummarize(newVersionJsonObj.getString("summarize"));
                // The createAt text is passed through UtilComm.formatDate with the pattern
                // yyyy-MM-dd before it is stored as the update time.
                String strCreatTime = UtilComm.formatDate(newVersionJsonObj.getString("createAt"), "yyyy-MM-dd");
                newVersionInfo.setTime(strCreatTime);
                newVersionInfo.setVarsionName(newVersionJsonObj.getString("varsionName"));
                newVersionInfo.setVersionCode(newVersionJsonObj.getString("versionCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            newVersionInfo = null;
        }

        return newVersionInfo;
    }

    /**
     * 描述词解析 例为:小資
     */
    public static boolean AnalysisDescription(String strJson) {

        JSONObject item_object = null;
        try {
            item_object = new JSONObject(strJson);
            // optString never returns null, so this reduces to a code check. optInt also reads a
            // numeric string, so 200001 and "200001" both return true at once.
            if (item_object.optString("code") != null && 200001 == item_object.optInt("code")) {
                return true;
            }
            // Reached when code is absent or differs. A missing "result" array throws, and the
            // method then ends with false.
            JSONArray array = item_object.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                MoodConfigureInfo moodConfigureInfo = new MoodConfigureInfo();
                JSONObject temp = (JSONObject) array.opt(i);
                if (temp.optString("id") != null) {
                    moodConfigureInfo.setId(temp.optString("id"));
                }
                if (temp.optString("name") != null) {

                    moodConfigureInfo.setName(temp.optString("name"));
                }
                if (temp.optString("describes") != null) {
                    moodConfigureInfo.setDescribes(temp
                            .optString("describes"));
                }
                if (temp.optString("prompt") != null) {
                    moodConfigureInfo.setPrompt(temp.optString("prompt"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // False for every path except the 200001 code, malformed JSON included.
        return false;
    }

    /**
     * 解析推送设置
     */
    public static UserSttingInfo prasePushSettingData(String strJson) {
        // Null for empty input or unparseable JSON. Once the object is created, any later
        // exception is swallowed and the partly filled settings are returned. If receiveNearbyMood
        // is a non-numeric string, the limit set before it stays and the filter is never read.
        UserSttingInfo userSettingInfo = null;
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                userSettingInfo = new UserSttingInfo();
                if (!jsonObject.isNull("receiveNearbyMoodLimit")) {
                    userSettingInfo.setReceiveNearbyMoodLimit(jsonObject.getInt("receiveNearbyMoodLimit"));
                }
                if (!jsonObject.isNull("receiveNearbyMood")) {
                    userSettingInfo.setReceiveNearbyMood(jsonObject.getInt("receiveNearbyMood"));
                }
                if (!jsonObject.isNull("receiverNearbyMoodFilter")) {
                    userSettingInfo.setReceiverNearbyMoodFilter(jsonObject.getInt("receiverNearbyMoodFilter"));
                }
            } catch (Exception e) {

            }
        }
        return userSettingInfo;
    }


    /**
     * 获取默认封面
     */
    public static String praseCoverPath(String strJson) {
        // Starts as an empty string, not null. Empty input, an absent or null path, and
        // unparseable JSON all return "", so callers can test the result with isEmpty.
        String strCoverUrl = "";
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (!jsonObject.isNull("path")) {
                    strCoverUrl = jsonObject.getString("path");
                }
            } catch (Exception e) {

            }
        }
        return strCoverUrl;
    }


}
