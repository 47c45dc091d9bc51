/*
 * Turns server JSON strings about moods into model objects: comment lists, mood lists, one mood
 * with its interacting users, a single integer field, and timeline entries built from a mood's id
 * and content. All six methods are static and independent, and the only state they touch is the
 * shared preference that parseMoodId writes the mood id into. A field is copied only when its key
 * is present, so an absent key leaves the model's own default. Parse errors are caught inside each
 * method, and the methods differ in what they return then: an empty or partial list, null, 0, or a
 * partly filled object.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;
import android.util.Log;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.mood.WorldMoodInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 解析JSON 数据的工具类   <br>
 */
public class DataParseWorldMood {
    /**
     * Log tag used only by the raw-response log in getMoodCommentList.
     */
    private static final String TAG = "TAG";

    /**
     * 解析心情评论列表的JSON
     */
    public static List<CommentInfo> getMoodCommentList(String strResult) {
        // The list exists before any parsing, so null or empty input returns an empty list, never
        // null, and a JSONException keeps the comments added before it: with three comments whose
        // third has an unreadable field, two are returned.
        List<CommentInfo> moodCommentList = new ArrayList<CommentInfo>();
        Log.d(TAG, "话题评论列表 strResult  =" + strResult);
        try {
            if (!TextUtils.isEmpty(strResult)) {
                JSONArray mMoodCommentArray = new JSONArray(strResult);
                int size = mMoodCommentArray.length();
                for (int j = 0; j < size; j++) {
                    JSONObject mMoodCommentJb = (JSONObject) mMoodCommentArray.opt(j);
                    CommentInfo moodCommentInfo = new CommentInfo();
                    // opt returns null only for an absent key; a key present with JSON null passes
                    // this check and reaches getInt, whose JSONException stops the loop at this
                    // comment. The same holds for each check below.
                    if (mMoodCommentJb.opt("receiver") != null) {
                        moodCommentInfo.setReceiver(mMoodCommentJb.getInt("receiver"));
                    }

                    if (mMoodCommentJb.opt("block") != null) {
                        moodCommentInfo.setBlock(mMoodCommentJb.getInt("block"));
                    }

                    if (mMoodCommentJb.opt("deleted") != null) {
                        moodCommentInfo.setDeleted(mMoodCommentJb.getInt("deleted"));
                    }

                    if (mMoodCommentJb.opt("id") != null) {
                        moodCommentInfo.setId(mMoodCommentJb.getInt("id"));
                    }

                    if (mMoodCommentJb.opt("content") != null) {
                        moodCommentInfo.setContent(mMoodCommentJb.getString("content"));
                    }

                    if (mMoodCommentJb.opt("createAt") != null) {
                        // createAt is read as a long here, while getUserMoodList and getMoodInfo
                        // read the same key as a string.
                        moodCommentInfo.setCreateAt(mMoodCommentJb.getLong("createAt"));
                    }

                    if (mMoodCommentJb.opt("eventId") != null) {
                        moodCommentInfo.setEventId(mMoodCommentJb.getLong("eventId"));
                    }

                    if (mMoodCommentJb.opt("receiverNickName") != null) {
                        moodCommentInfo.setReceiverNickName(mMoodCommentJb.getString("receiverNickName"));
                    }

                    if (mMoodCommentJb.opt("reviewerAvatar") != null) {
                        moodCommentInfo.setReviewerAvatar(mMoodCommentJb.getString("reviewerAvatar"));
                    }

                    if (mMoodCommentJb.opt("reviewerNickName") != null) {
                        moodCommentInfo.setReviewerNickName(mMoodCommentJb.getString("reviewerNickName"));
                    }

                    if (mMoodCommentJb.opt("reviewer") != null) {
                        moodCommentInfo.setReviewer(mMoodCommentJb.getInt("reviewer"));
                    }

                    if (mMoodCommentJb.opt("referId") != null) {
                        moodCommentInfo.setReferId(mMoodCommentJb.getInt("referId"));
                    }


                    // A comment is appended only after all its fields are read, so one that fails
                    // midway is not in the result.
                    moodCommentList.add(moodCommentInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moodCommentList;
    }

    //解析心情列表的方法
    public static List<WorldMoodInfo> getUserMoodList(String jsonObject) {
        // Unlike the comment list, the result stays null for empty input, for an empty array and
        // on any JSONException, so callers must check for null; only a non-empty array that parses
        // fully yields a list.
        List<WorldMoodInfo> mMoodlist = null;
        if (TextUtils.isEmpty(jsonObject)) {
            return mMoodlist;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonObject);
            mMoodlist = new ArrayList<WorldMoodInfo>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    WorldMoodInfo addWorldMoodInfo = new WorldMoodInfo();
                    JSONObject jsonData = (JSONObject) jsonArray.opt(i);

                    if (jsonData.opt("viewPrivilege") != null) {
                        addWorldMoodInfo.setViewPrivilege(jsonData.getBoolean("viewPrivilege"));
                    }

                    if (jsonData.opt("id") != null) {
                        addWorldMoodInfo.setId(jsonData.getLong("id"));
                    }

                    if (jsonData.opt("content") != null) {
                        addWorldMoodInfo.setContent(jsonData.getString("content"));
                    }

                    if (jsonData.opt("createAt") != null) {
                        addWorldMoodInfo.setCreateAt(jsonData.getString("createAt"));
                    }

                    if (jsonData.opt("publishingAddress") != null) {
                        addWorldMoodInfo.setPublishingAddress(jsonData.getString("publishingAddress"));
                    }

                    if (jsonData.opt("userId") != null) {
                        addWorldMoodInfo.setUserId(jsonData.getInt("userId"));
                    }

                    if (jsonData.opt("numOfComment") != null) {
                        addWorldMoodInfo.setNumOfComment(jsonData.getInt("numOfComment"));
                    }

                    if (jsonData.opt("numOfResponse") != null) {
                        // numOfResponse is stored as the support count, the same mapping
                        // getMoodInfo uses.
                        addWorldMoodInfo.setSupportCount(jsonData.getInt("numOfResponse"));
                    }

                    if (jsonData.opt("mood") != null) {
                        addWorldMoodInfo.setMoodId(jsonData.getInt("mood"));
                    }

                    if (jsonData.opt("allowedToApply") != null) {
                        addWorldMoodInfo.setAllowedToApply(jsonData.getInt("allowedToApply"));
                    }

                    if (jsonData.opt("block") != null) {
                        addWorldMoodInfo.setBlock(jsonData.getInt("block"));
                    }

                    if (jsonData.opt("broadcasted") != null) {
                        addWorldMoodInfo.setBroadcasted(jsonData.getInt("broadcasted"));
                    }

                    if (jsonData.opt("visibility") != null) {
                        addWorldMoodInfo.setVisibility(jsonData.getInt("visibility"));
                    }

                    if (jsonData.opt("isFriend") != null) {
                        addWorldMoodInfo.setFriend(jsonData.getBoolean("isFriend"));
                    }

                    mMoodlist.add(addWorldMoodInfo);
                }
            } else {
                // An empty array is reported as null rather than as an empty list.
                mMoodlist = null;
            }

        } catch (JSONException e1) {
            UtilComm.log("心情列表报错 =" + e1.getMessage());
            e1.printStackTrace();
            // Entries parsed before the error are dropped, whereas getMoodCommentList keeps them.
            mMoodlist = null;
        }
        return mMoodlist;
    }


    /**
     * 解析JSON 中指定字段的整数值, 没有时返回0
     */
    public static int getResultId(String resultJson, String strId) {
        // 0 doubles as the not-found result, so a real value of 0 cannot be told apart from an
        // absent key, empty input, a JSON null value or a parse error. Example: ("{\"id\":12}",
        // "id") gives 12, while ("{\"id\":12}", "uid") gives 0.
        int result = 0;
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                JSONObject jb = new JSONObject(resultJson);

                if (jb.opt(strId) != null) {
                    result = jb.getInt(strId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 解析某一个心情的JSON
     */
    public static WorldMoodInfo getMoodInfo(String strJson) {
        UtilComm.log("消息中心道评论后的 strJson =" + strJson);
        // The returned object is never null: empty input gives a blank WorldMoodInfo, and a failed
        // parse gives one holding only the fields set before the failure.
        WorldMoodInfo mWorldMoodInfo = new WorldMoodInfo();
        if (TextUtils.isEmpty(strJson)) {
            return mWorldMoodInfo;
        }

        try {
            JSONObject jsonData = new JSONObject(strJson);
            if (jsonData.opt("viewPrivilege") != null) {
                mWorldMoodInfo.setViewPrivilege(jsonData.getBoolean("viewPrivilege"));
            }

            if (jsonData.opt("id") != null) {
                mWorldMoodInfo.setId(jsonData.getLong("id"));
                // The same JSON id fills both id and eventId.
                mWorldMoodInfo.setEventId(jsonData.getLong("id"));
            }

            if (jsonData.opt("content") != null) {
                mWorldMoodInfo.setContent(jsonData.getString("content"));
            }

            if (jsonData.opt("createAt") != null) {
                mWorldMoodInfo.setCreateAt(jsonData.getString("createAt"));
            }

            if (jsonData.opt("publishingAddress") != null) {
                mWorldMoodInfo.setPublishingAddress(jsonData.getString("publishingAddress"));
            }

            if (jsonData.opt("userId") != null) {
                mWorldMoodInfo.setUserId(jsonData.getInt("userId"));
            }

            if (jsonData.opt("numOfComment") != null) {
                mWorldMoodInfo.setNumOfComment(jsonData.getInt("numOfComment"));
            }

            if (jsonData.opt("numOfResponse") != null) {
                mWorldMoodInfo.setSupportCount(jsonData.getInt("numOfResponse"));
            }

            if (jsonData.opt("mood") != null) {
                mWorldMoodInfo.setMoodId(jsonData.getInt("mood"));
            }

            if (jsonData.opt("allowedToApply") != null) {
                mWorldMoodInfo.setAllowedToApply(jsonData.getInt("allowedToApply"));
            }

            if (jsonData.opt("block") != null) {
                mWorldMoodInfo.setBlock(jsonData.getInt("block"));
            }

            if (jsonData.opt("broadcasted") != null) {
                mWorldMoodInfo.setBroadcasted(jsonData.getInt("broadcasted"));
            }

            if (jsonData.opt("visibility") != null) {
                mWorldMoodInfo.setVisibility(jsonData.getInt("visibility"));
            }

            if (jsonData.opt("isFriend") != null) {
                mWorldMoodInfo.setFriend(jsonData.getBoolean("isFriend"));
            }


            if (jsonData.opt("authorNickName") != null) {
                mWorldMoodInfo.setUserName(jsonData.getString("authorNickName"));
            }

            if (jsonData.opt("authorAvatar") != null) {
                mWorldMoodInfo.setUserHeadUrl(jsonData.getString("authorAvatar"));
            }

            if (jsonData.opt("timelineId") != null) {
                mWorldMoodInfo.setTimelineId(jsonData.getLong("timelineId"));
            }


            // isNull is true both for an absent key and for JSON null, so in either case
            // setJoinUser is not called and joinUser keeps whatever WorldMoodInfo holds by
            // default.
            if (!jsonData.isNull("interactUsers")) {

                List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();

                JSONArray arrayJson = jsonData.getJSONArray("interactUsers");
                for (int j = 0; j < arrayJson.length(); j++) {
                    JoinUserInfo joinUserInfo = new JoinUserInfo();

                    JSONObject object = arrayJson.getJSONObject(j);

                    if (!object.isNull("gender")) {
                        // After the isNull guard, optInt falls back to 0 when the value is not a
                        // number, so a badly typed field does not end the parse.
                        joinUserInfo.setGender(object.optInt("gender"));
                    }

                    if (!object.isNull("avatar")) {
                        joinUserInfo.setHeadPortrait(object.optString("avatar"));
                    }

                    if (!object.isNull("type")) {
                        joinUserInfo.setJoinType(object.optInt("type"));
                    }

                    if (!object.isNull("nickName")) {
                        joinUserInfo.setNickName(object.optString("nickName"));
                    }

                    if (!object.isNull("userId")) {
                        joinUserInfo.setUserId(object.optInt("userId"));
                    }

                    joinLists.add(joinUserInfo);
                }

                // The list is attached only after every entry parses; a failure inside the loop
                // leaves joinUser unset.
                mWorldMoodInfo.setJoinUser(joinLists);

            }
        } catch (Exception e) {
            // Any exception type ends the parse here, and the partly filled object is returned
            // just as on the normal path.
            UtilComm.log("消息中心道评论后的 getMessage =" + e.getMessage());
            e.printStackTrace();
            return mWorldMoodInfo;
        }


        return mWorldMoodInfo;
    }

    /****
     *
     * 解析心情的ID, 并保存为最后一次的心情ID
     */
    public static TimeLineInfo parseMoodId(String strJson) {
        // There is no empty check: new JSONObject throws JSONException for an empty string, so
        // that input gives a blank TimeLineInfo.
        TimeLineInfo reportInfo = new TimeLineInfo();
        try {
            JSONObject jb = new JSONObject(strJson);
            if (jb.opt("id") != null) {
                // The id is written under "lastModdId" before the model is filled, so the stored
                // value changes on every call whose JSON has an id key; a JSON null id still
                // passes this check and optLong stores its fallback 0.
                SharedPreferencesHelper.getInstance(ApplicationData.getInstance()).save("lastModdId", jb.optLong("id"));
                reportInfo.setEventId(jb.optLong("id"));
            }

            if (jb.opt("timelineId") != null) {
                // timelineId becomes the entry's own id as an int, while the mood id goes to
                // eventId as a long.
                reportInfo.setId(jb.optInt("timelineId"));
            }

            if (jb.opt("publishingAddress") != null) {
                reportInfo.setPublishingAddress(jb.optString("publishingAddress"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportInfo;

    }

    /**
     * 解析心情的内容和ID
     */
    public static TimeLineInfo parseMoodContent(String strJson) {
        // Same parsing rules as parseMoodId, but nothing is saved and only content and eventId are
        // filled.
        TimeLineInfo reportInfo = new TimeLineInfo();
        try {
            JSONObject jb = new JSONObject(strJson);

            if (jb.opt("content") != null) {
                reportInfo.setContent(jb.optString("content"));
            }

            if (jb.opt("id") != null) {
                reportInfo.setEventId(jb.optLong("id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportInfo;
    }

}
