/*
 * Turns JSON arrays of photo comments into display models: one parser builds each top-level
 * comment together with its nested replies, and another builds a flat reply list. Both read fields
 * with opt accessors, so a missing key leaves "" or 0, and both format the "createAt" timestamp
 * with the same month, day and time pattern through UtilComm.formatDate. Either returns null on a
 * JSONException, dropping any entries already parsed.
 */
package com.pellerex.homi.common.parse;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.CommentInfo;
import com.pellerex.homi.model.topic.TopicViewCommentList;
import com.pellerex.homi.model.topic.TopicViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParseSpace {
    /**
     * Builds one TopicViewCommentList per array element, pairing the top-level comment in a
     * TopicViewInfo with a list of CommentInfo replies taken from that element's "replys" array.
     */
    public static List<TopicViewCommentList> getLookPhotoCommentList(String strJson) {
        try {
            List<TopicViewCommentList> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(strJson);
            UtilComm.log("相册评论列表   strJson =" + strJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                TopicViewCommentList topicViewCommentList = new TopicViewCommentList();
                // The total size is a fixed 10 for every entry, whatever the server sends.
                topicViewCommentList.setTotalSize(10);
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                TopicViewInfo topicViewInfo = new TopicViewInfo();
                UtilComm.log("相册评论列表   block =" + jsonObject.optString("block"));
                // optString returns "" rather than null for a missing key, so this guard and the
                // ones below always pass and absent fields become "" or 0.
                if (jsonObject.optString("block") != null) {
                    topicViewInfo.setTopicViewBlock(jsonObject.optString("block"));
                }
                if (jsonObject.optString("reviewerAvatar") != null) {
                    topicViewInfo.setUserIconUrl(jsonObject.optString("reviewerAvatar"));
                }
                if (jsonObject.optString("reviewerNickName") != null) {
                    topicViewInfo.setNickname(jsonObject.optString("reviewerNickName"));
                }
                if (jsonObject.optString("createAt") != null) {
                    topicViewInfo.setTopicViewCreateTime(UtilComm.formatDate(jsonObject.optString("createAt"), "M月d日   HH:mm"));
                }
                if (jsonObject.optString("targetId") != null) {
                    topicViewInfo.setTargetId(jsonObject.optLong("targetId"));
                }
                if (jsonObject.optString("receiver") != null) {
                    topicViewInfo.setReceiver(jsonObject.optInt("receiver"));
                }
                if (jsonObject.optString("reviewer") != null) {
                    // The "reviewer" id is stored as the comment author's user id, and "receiver"
                    // above as the addressed user.
                    topicViewInfo.setUserId(jsonObject.optInt("reviewer"));
                }
                if (jsonObject.optString("content") != null) {
                    topicViewInfo.setTopicViewContent(jsonObject.optString("content"));
                }
                if (jsonObject.optString("id") != null) {
                    topicViewInfo.setCommentId(jsonObject.optLong("id"));
                }
                if (jsonObject.optString("numOfReply") != null) {
                    topicViewInfo.setTopicViewCommentCount(jsonObject.optInt("numOfReply"));
                }
                if (jsonObject.optString("idx") != null) {
                    // The "idx" value is kept as a string page marker on the list entry, not on
                    // the comment itself.
                    topicViewCommentList.setPageIdx(jsonObject.optString("idx"));
                }
                topicViewCommentList.setTopicViewInfo(topicViewInfo);
                List<CommentInfo> commentInfoList = new ArrayList<>();
                // getJSONArray is strict: an element without a "replys" array throws and the whole
                // method returns null, while an empty array just gives an empty reply list.
                JSONArray replyArray = jsonObject.getJSONArray("replys");
                for (int j = 0; j < replyArray.length(); j++) {
                    JSONObject replyObject = (JSONObject) replyArray.opt(j);
                    CommentInfo commentInfo = new CommentInfo();
                    if (replyObject.optString("administrator") != null) {
                        commentInfo.setAdministrator(replyObject.optString("administrator"));
                    }
                    if (replyObject.optString("content") != null) {
                        commentInfo.setCommentContent(replyObject.optString("content"));
                    }
                    if (replyObject.optString("id") != null) {
                        commentInfo.setCommentId(replyObject.optLong("id"));
                    }
                    if (replyObject.optString("createAt") != null) {
                        commentInfo.setCommentTime(UtilComm.formatDate(replyObject.optString("createAt"), "M月d日   HH:mm"));
                    }
                    if (replyObject.optString("targetId") != null) {
                        commentInfo.setTargetId(replyObject.optLong("targetId"));
                    }
                    if (replyObject.optString("receiverNickName") != null) {
                        commentInfo.setReceiveNickname(replyObject.optString("receiverNickName"));
                    }
                    if (replyObject.optString("receiver") != null) {
                        // The reply receiver is kept as a string, unlike the top-level receiver,
                        // which is stored as an int.
                        commentInfo.setReceiver(replyObject.optString("receiver"));
                    }
                    if (replyObject.optString("sender") != null) {
                        commentInfo.setUserId(replyObject.optInt("sender"));
                    }
                    if (replyObject.optString("senderNickName") != null) {
                        commentInfo.setNickname(replyObject.optString("senderNickName"));
                    }
                    commentInfoList.add(commentInfo);
                }
                topicViewCommentList.setCommentInfoList(commentInfoList);
                list.add(topicViewCommentList);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a flat JSON array of replies to a photo comment into CommentInfo objects in array
     * order; it reads no receiver nickname, unlike the nested replies above.
     */
    public static List<CommentInfo> getPhotoCommentReplyList(String strJson) {
        try {
            List<CommentInfo> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(strJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                CommentInfo commentInfo = new CommentInfo();
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                if (jsonObject.optString("id") != null) {
                    commentInfo.setCommentId(jsonObject.optLong("id"));
                }
                if (jsonObject.optString("targetId") != null) {
                    commentInfo.setTargetId(jsonObject.optLong("targetId"));
                }
                if (jsonObject.optString("senderNickName") != null) {
                    commentInfo.setNickname(jsonObject.optString("senderNickName"));
                }
                if (jsonObject.optString("content") != null) {
                    commentInfo.setCommentContent(jsonObject.optString("content"));
                }
                if (jsonObject.optString("createAt") != null) {
                    commentInfo.setCommentTime(UtilComm.formatDate(jsonObject.optString("createAt"), "M月d日   HH:mm"));
                }
                if (jsonObject.optString("administrator") != null) {
                    commentInfo.setAdministrator(jsonObject.optString("administrator"));
                }
                if (jsonObject.optString("sender") != null) {
                    // The "sender" id becomes the reply author's user id, matching how nested
                    // replies are mapped.
                    commentInfo.setUserId(jsonObject.optInt("sender"));
                }
                if (jsonObject.optString("receiver") != null) {
                    commentInfo.setReceiver(jsonObject.optString("receiver"));
                }
                list.add(commentInfo);
            }
            return list;
        } catch (JSONException e) {
            // Only JSONException is handled here, so an array element that is not a JSON object
            // fails the cast and the exception reaches the caller.
            e.printStackTrace();
            return null;
        }
    }
}
