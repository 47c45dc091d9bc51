/*
 * Turns server JSON text for topics into model objects: topic lists, option lists, viewpoints with
 * their replies, voter lists, category lists, and the IDs returned after posting. Each static
 * method builds a fresh JSONObject or JSONArray from its string, copies fields through setters and
 * returns the model. Many methods return null when parsing fails; the category and release parsers
 * instead return whatever they had built. Both parseTopicList overloads hand each topic's
 * "options" text to parseTopicOptionInfoList. The category, release and new-topic parsers also
 * write through DAO singletons keyed by the CurrentUserInfo user, so that user must be set first.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;
import android.util.Log;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.ClickInfoDao;
import com.pellerex.homi.common.db.TopicClassifyInfoDao;
import com.pellerex.homi.common.db.TopicUserInfoDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.TimeLineInfo;
import com.pellerex.homi.model.other.CommentInfo;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.model.topic.TopicCategoryFiveInfo;
import com.pellerex.homi.model.topic.TopicCategoryInfo;
import com.pellerex.homi.model.topic.TopicInfo;
import com.pellerex.homi.model.topic.TopicInfoList;
import com.pellerex.homi.model.topic.TopicOptionInfo;
import com.pellerex.homi.model.topic.TopicOptionInfoList;
import com.pellerex.homi.model.topic.TopicOptionUserInfoList;
import com.pellerex.homi.model.topic.TopicViewCommentList;
import com.pellerex.homi.model.topic.TopicViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the static parsers share no state with each other.
 */
public class DataParseTopic {

	/**
	 * 方法描述：获取话题看法及其回复列表
	 */
	public static List<TopicViewCommentList> getRealityTopicCommentList(String strJson) {
		// Expects a top-level JSON array of viewpoint objects, each carrying a "replys" array, and
		// yields one TopicViewCommentList per viewpoint.
		try {
			JSONArray json1 = new JSONArray(strJson);
			
			List<TopicViewCommentList> topicCommentList = new ArrayList<TopicViewCommentList>();
			for (int l = 0; l < json1.length(); l++) {
				TopicViewCommentList topicViewCommentList = new TopicViewCommentList();
				// Every wrapper gets a total size of 10, whatever the number of replies parsed
				// into it.
				topicViewCommentList.setTotalSize(10);
				
				JSONObject reviewListJson = (JSONObject) json1.opt(l);
				TopicViewInfo topicViewInfo = new TopicViewInfo();
				// optString returns an empty string rather than null for a missing key, so this
				// and every similar guard passes; missing numeric fields then fall to 0 through
				// optInt or optLong.
				if (reviewListJson.optString("block") != null) {
					topicViewInfo.setTopicViewBlock(reviewListJson.optString("block"));
				}
				if (reviewListJson.optString("reviewerAvatar") != null) {
					topicViewInfo.setUserIconUrl(reviewListJson.optString("reviewerAvatar"));
				}
				if (reviewListJson.optString("reviewerNickName") != null) {
					topicViewInfo.setNickname(reviewListJson.optString("reviewerNickName"));
				}
				if (reviewListJson.optString("reviewerGender") != null) {
					topicViewInfo.setGender(reviewListJson.optInt("reviewerGender"));
				}
				if (reviewListJson.optString("createAt") != null) {
					// The date is reformatted by UtilComm.formatDate with the pattern month, "月",
					// day, "日", three spaces, then 24-hour time.
					topicViewInfo.setTopicViewCreateTime(UtilComm.formatDate(reviewListJson.optString("createAt"),
							"M月d日" + "   " + "HH:mm"));
				}
				if (reviewListJson.optString("receiver") != null) {
					topicViewInfo.setReceiver(reviewListJson.optInt("receiver"));
				}
				if (reviewListJson.optString("reviewer") != null) {
					topicViewInfo.setUserId(reviewListJson.optInt("reviewer"));
				}
				if (reviewListJson.optString("targetId") != null) {
					topicViewInfo.setTargetId(reviewListJson.optLong("targetId"));
				}
				if (reviewListJson.optString("content") != null) {
					topicViewInfo.setTopicViewContent(reviewListJson.optString("content"));
				}
				if (reviewListJson.optString("id") != null) {
					topicViewInfo.setCommentId(reviewListJson.optLong("id"));
				}
				if (reviewListJson.optString("numOfReply") != null) {
					topicViewInfo.setTopicViewCommentCount(reviewListJson.optInt("numOfReply"));
				}

				// The page index is stored on the wrapper, not on the TopicViewInfo.
				if (reviewListJson.optString("idx") != null) {
					topicViewCommentList.setPageIdx(reviewListJson.optString("idx"));
				}
				
				
				topicViewCommentList.setTopicViewInfo(topicViewInfo);
				List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();

				// getJSONArray throws when "replys" is absent or not an array; the catch below
				// then discards every viewpoint already parsed and returns null.
				JSONArray jsonArray = reviewListJson.getJSONArray("replys");
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-object element makes this cast throw ClassCastException, which the
					// JSONException handler does not catch, so it reaches the caller.
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					CommentInfo commentInfo = new CommentInfo();
					if (jsonObject.optString("administrator") != null) {
						commentInfo.setAdministrator(jsonObject.optString("administrator"));
					}
					if (jsonObject.optString("id") != null) {
						commentInfo.setCommentId(jsonObject.optLong("id"));
					}
					if (jsonObject.optString("sender") != null) {
						commentInfo.setUserId(jsonObject.optInt("sender"));
					}
					if (jsonObject.optString("receiver") != null) {
						// The reply's receiver is kept as text here, while the viewpoint's
						// receiver is read as an int.
						commentInfo.setReceiver(jsonObject.optString("receiver"));
					}
					if (jsonObject.optString("content") != null) {
						commentInfo.setCommentContent(jsonObject.optString("content"));
					}
					if (jsonObject.optString("createAt") != null) {
						commentInfo.setCommentTime(UtilComm.formatDate(jsonObject.optString("createAt"), "M月d日"
								+ "   " + "HH:mm"));

					}
					if (jsonObject.optString("senderNickName") != null) {
						commentInfo.setNickname(jsonObject.optString("senderNickName"));

					}
					if (jsonObject.optString("receiverNickName") != null) {
						commentInfo.setReceiveNickname(jsonObject.optString("receiverNickName"));

					}
					if (jsonObject.optString("targetId") != null) {
						commentInfo.setTargetId(jsonObject.optLong("targetId"));
					}
					commentInfoList.add(commentInfo);
				}
				topicViewCommentList.setCommentInfoList(commentInfoList);

				topicCommentList.add(topicViewCommentList);
			}
			return topicCommentList;

		} catch (JSONException e) {
			// Any JSON error ends the whole parse with a null result rather than a partial list.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：获取现实话题评论回复列表
	 */
	public static List<CommentInfo> getRealityTopicCommentReplayList(String strJson) {
		try {
			// Parses a flat array of reply objects into CommentInfo; unlike the nested replies
			// above, no receiverNickName is read.
			UtilComm.log("获取现实话题看法评论回复列表   =" + strJson);

			List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();

			JSONArray json1 = new JSONArray(strJson);
			for (int l = 0; l < json1.length(); l++) {
				CommentInfo commentInfo = new CommentInfo();
				JSONObject jsonObject = (JSONObject) json1.opt(l);
				if (jsonObject.optString("createAt") != null) {
					commentInfo.setCommentTime(UtilComm.formatDate(jsonObject.optString("createAt"),
							"M月d日" + "   " + "HH:mm"));
				}
				if (jsonObject.optString("id") != null) {
					commentInfo.setCommentId(jsonObject.optLong("id"));
				}
				if (jsonObject.optString("administrator") != null) {
					commentInfo.setAdministrator(jsonObject.optString("administrator"));
				}
				if (jsonObject.optString("targetId") != null) {
					commentInfo.setTargetId(jsonObject.optLong("targetId"));
				}
				if (jsonObject.optString("receiver") != null) {
					commentInfo.setReceiver(jsonObject.optString("receiver"));
				}
				if (jsonObject.optString("sender") != null) {
					commentInfo.setUserId(jsonObject.optInt("sender"));
				}
				if (jsonObject.optString("senderNickName") != null) {
					commentInfo.setNickname(jsonObject.optString("senderNickName"));
				}
				if (jsonObject.optString("content") != null) {
					commentInfo.setCommentContent(jsonObject.optString("content"));
				}

				commentInfoList.add(commentInfo);

			}
			// An empty array gives an empty list, not null.
			return commentInfoList;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：获取现实话题某一看法的详细
	 */
	public static TopicViewInfo getTopicViewInfo(String strJson) {
		try {
			// Parses a single viewpoint object rather than an array.
			JSONObject json = new JSONObject(strJson);
			TopicViewInfo topicViewInfo = new TopicViewInfo();
			UtilComm.log("获取现实话题看法详细   =" + strJson);
			if (json.optString("content") != null) {
				topicViewInfo.setTopicViewContent(json.optString("content"));
			}
			if (json.optString("numOfComment") != null) {
				topicViewInfo.setTopicViewCommentCount(json.optInt("numOfComment"));
			}
			if (json.optString("id") != null) {
				// Here "id" becomes the topic view id, whereas in getRealityTopicCommentList the
				// same key becomes a comment id.
				topicViewInfo.setTopicViewId(json.optLong("id"));
			}
			if (json.optString("createAt") != null) {
				topicViewInfo.setTopicViewCreateTime(UtilComm.formatDate(json.optString("createAt"), "M月d日" + "   "
						+ "HH:mm"));
			}
			if (json.optString("reviewer") != null) {
				topicViewInfo.setUserId(json.optInt("reviewer"));
			}
			if (json.optString("reviewerNickName") != null) {
				topicViewInfo.setNickname(json.optString("reviewerNickName"));
			}
			if (json.optString("reviewerAvatar") != null) {
				topicViewInfo.setUserIconUrl(json.optString("reviewerAvatar"));
			}
			if (json.optString("block") != null) {
				// getInt throws when "block" or "numOfLike" is missing or not numeric, so either
				// absence makes the whole method return null.
				topicViewInfo.setBlock(json.getInt("block"));
			}
			if (json.optString("numOfLike") != null) {
				topicViewInfo.setSupportCount(json.getInt("numOfLike"));
			}

			return topicViewInfo;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：解析话题，type 为 "6" 时结果是带 pointInTime 和 list 的对象
	 */
	public static TopicInfoList parseTopicList(String strResult, String type) {
		// Created up front and replaced with null on each failure path, so callers get either a
		// full list or null.
		TopicInfoList topicInfoList = new TopicInfoList();
		JSONObject json = null;
		JSONArray json1 = null;
		try {
			UtilComm.log("话题的 strResult =" + strResult);
			// Input shorter than 5 characters is rejected; for example "[]" (2) or "[{}]" (4)
			// yields null rather than an empty list.
			if (!TextUtils.isEmpty(strResult) && strResult.length() >= 5) {
				if (!TextUtils.isEmpty(strResult) && strResult.length() >= 3) {
					
					// type "6" means the payload is an object with "pointInTime" and "list"; any
					// other type means a bare array. A null type throws here and the catch returns
					// null.
					if (type.equals("6")) {
						json = new JSONObject(strResult);
					} else {
						json1 = new JSONArray(strResult);
					}
					
					// json is non-null only for type "6"; getLong throws if "pointInTime" is
					// missing, and "list" is read as text and parsed again as an array.
					if (json != null && json.optString("pointInTime") != null) {
						topicInfoList.setPointInTime(json.getLong("pointInTime"));
						json1 = new JSONArray(json.getString("list"));
					}
					
					List<TopicInfo> topicInfoL = new ArrayList<TopicInfo>();

					for (int i = 0; i < json1.length(); i++) {
						TopicInfo topicInfo = new TopicInfo();
						JSONObject jsonObject = (JSONObject) json1.opt(i);
						if (jsonObject.optString("anonymous") != null) {
							topicInfo.setAnonymous(jsonObject.optInt("anonymous"));
						}
						if (jsonObject.optString("authorGender") != null) {
							topicInfo.setAuthorGender(jsonObject.optInt("authorGender"));
						}
						if (jsonObject.optString("id") != null) {
							topicInfo.setTopicId(jsonObject.optLong("id"));
						}
						if (jsonObject.optString("optionOfMine") != null) {
							topicInfo.setOptionOfMine(jsonObject.optString("optionOfMine"));
						}
						if (jsonObject.optString("title") != null) {
							topicInfo.setTopicTitle(jsonObject.optString("title"));
						}

						if (jsonObject.optString("authorNickName") != null) {
							topicInfo.setAuthorNickName(jsonObject.optString("authorNickName"));
						}

						if (jsonObject.optString("authorAvatar") != null) {
							topicInfo.setAuthorAvatar(jsonObject.optString("authorAvatar"));

						}
						if (jsonObject.optString("numOfParticipate") != null) {
							topicInfo.setNumOfparticipate(jsonObject.optInt("numOfParticipate"));
						}

						if (jsonObject.optString("numOfOpinion") != null) {
							topicInfo.setNumOfOpinion(jsonObject.optInt("numOfOpinion"));
						}

						if (jsonObject.optString("numOfConfused") != null) {
							topicInfo.setNumOfConfused(jsonObject.optInt("numOfConfused"));
						}
						if (jsonObject.optString("author") != null) {
							// getInt("author") and getString("idxf") throw when the key is absent,
							// which aborts the whole list and returns null.
							topicInfo.setAuthorId(jsonObject.getInt("author"));
						}

						if (jsonObject.optString("idxf") != null) {
							topicInfo.setIdxf(jsonObject.getString("idxf"));
						}
						

						// The options text is both parsed into option objects and kept raw. A
						// missing key passes "" on, and parseTopicOptionInfoList then returns an
						// option list object whose list was never set.
						if (jsonObject.optString("options") != null) {
							topicInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(jsonObject
									.optString("options")));
							topicInfo.setOption(jsonObject.optString("options"));

						}
						if (jsonObject.optString("timelineId") != null) {
							// The topic's event id comes from "timelineId".
							topicInfo.setEventId(jsonObject.optInt("timelineId"));
						}
						if (jsonObject.optString("optionIdOfMineChoice") != null) {
							topicInfo.setOptionIdOfMineChoice(jsonObject.optInt("optionIdOfMineChoice"));
						}
						topicInfoL.add(topicInfo);
					}
					topicInfoList.setTopicInfoList(topicInfoL);
					return topicInfoList;
				}
				topicInfoList = null;
			} else {
				topicInfoList = null;
			}

		} catch (Exception e) {
			// Any exception, JSON or otherwise, is logged and yields null.
			UtilComm.log("解析话题出错    =" + e.getMessage());
			e.printStackTrace();
			topicInfoList = null;
		}
		return topicInfoList;
	}

	/**
	 * 方法描述：解析参与话题数量和话题选择
	 */
	public static TopicOptionInfoList parseTopicOptionInfoList(String strResult) {
		try {
			// Returned as-is if parsing fails partway, so options parsed before the failure are
			// dropped, because the list is attached only after the loop.
			TopicOptionInfoList topicOptionInfoList = new TopicOptionInfoList();
			UtilComm.log(" zi自己加话题的选择返回   －" + strResult);
			try {
				// Each option must carry all four keys; getString throws on any missing one.
				String[] sidestr = { "id", "options", "topicId", "numOfChoices" };
				JSONArray ArrObject = new JSONArray(strResult);
				UtilComm.log("ArrObject  =" + ArrObject.length());
				List<TopicOptionInfo> topicOptionInfoL = new ArrayList<TopicOptionInfo>();

				// Flat buffer with four slots per option: the slot for option i and key j is
				// i*4+j, so option 2's "topicId" sits at 2*4+2=10. Values are used only within the
				// same iteration.
				String result[] = new String[ArrObject.length() * sidestr.length];
				for (int i = 0; i < ArrObject.length(); i++) {
					TopicOptionInfo topicOptionInfo = new TopicOptionInfo();
					// optJSONObject returns null for a non-object element, and the following
					// getString then throws, which the inner catch handles.
					JSONObject tempJson = ArrObject.optJSONObject(i);
					UtilComm.log("sidestr.length  =" + sidestr.length);
					for (int j = 0; j < sidestr.length; j++) {
						// getString turns numbers into text; "id" and "numOfChoices" are turned
						// back into ints by parseInt, which throws on non-integer text.
						result[i * sidestr.length + j] = tempJson.getString(sidestr[j]);
						if (sidestr[j].equals("id")) {
							// The server "id" goes to choiceOptionId and "topicId" goes to
							// topicOptionId. parseReleaseTopicResults maps these two keys the
							// same way.
							topicOptionInfo.setChoiceOptionId(Integer.parseInt(result[i * sidestr.length + j]));
						} else if (sidestr[j].equals("options")) {
							topicOptionInfo.setTopicOptionContent(result[i * sidestr.length + j]);
						} else if (sidestr[j].equals("topicId")) {
							topicOptionInfo.setTopicOptionId(result[i * sidestr.length + j]);
						} else if (sidestr[j].equals("numOfChoices")) {
							topicOptionInfo.setNumOfChoices(Integer.parseInt(result[i * sidestr.length + j]));
						}
						Log.d("TAG", "result[i*sidestr.length+j]  =" + result[i * sidestr.length + j]);
					}
					topicOptionInfoL.add(topicOptionInfo);
				}
				topicOptionInfoList.setTopicOptionInfoList(topicOptionInfoL);
				return topicOptionInfoList;
			} catch (Exception e) {
				// Catches any failure in the loop and falls through to return the list object
				// without its options.
				UtilComm.log("解析数据出错了。。。" + e.getMessage());
				e.printStackTrace();
			}
			return topicOptionInfoList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：解析给话题某一选项投票的用户列表
	 */
	public static TopicOptionUserInfoList parseTopicOptionUserInfoList(String response) {
		try {

			TopicOptionUserInfoList topicOptionUserInfoList = new TopicOptionUserInfoList();

			JSONObject outObject = new JSONObject(response);
			UtilComm.log("话题同response =" + response);
			// getString("count") throws when "count" is missing, before the guard below runs, so a
			// response without it yields null; the count is kept as text.
			UtilComm.log("话题同一用户列表 =" + outObject.getString("count"));
			if (outObject.optString("count") != null) {
				topicOptionUserInfoList.setOptionSelectedNum(outObject.getString("count"));
			}

			// "list" is required; without it the method returns null.
			JSONArray userObject = outObject.getJSONArray("list");

			List<UserInfo> userInfoL = new ArrayList<UserInfo>();

			for (int i = 0; i < userObject.length(); i++) {

				UserInfo userInfo = new UserInfo();
				JSONObject tempJson = (JSONObject) userObject.opt(i);

				if (tempJson.optString("userId") != null) {
					userInfo.setUserId(tempJson.optInt("userId"));
				}
				if (tempJson.optString("gender") != null) {
					userInfo.setGender(tempJson.optInt("gender"));
				}
				if (tempJson.optString("avatar") != null) {
					userInfo.setUserIconUrl(tempJson.optString("avatar"));
				}
				if (tempJson.optString("distance") != null) {
					userInfo.setDistance(tempJson.optString("distance"));
				}
				if (tempJson.optString("lastLoginAt") != null) {
					// getLong and getInt here, and on optionId below, throw when the key is
					// absent, making the whole result null.
					userInfo.setLastLoginTime(tempJson.getLong("lastLoginAt"));
				}
				if (tempJson.optString("mood") != null) {
					userInfo.setMoodId(tempJson.optInt("mood"));
				}
				if (tempJson.optString("moodContent") != null) {
					userInfo.setMoodContent(tempJson.optString("moodContent"));
				}
				if (tempJson.optString("nickName") != null) {
					userInfo.setNickName(tempJson.optString("nickName"));
				}
				if (tempJson.optString("moodProtected") != null) {
					// optBoolean gives false when "moodProtected" is missing or not boolean-like.
					userInfo.setMoodProtected(tempJson.optBoolean("moodProtected"));
				}
				if (tempJson.optString("optionId") != null) {
					userInfo.setOptionsId(tempJson.getInt("optionId"));
				}
				userInfoL.add(userInfo);
			}
			topicOptionUserInfoList.setUserInfoList(userInfoL);
			return topicOptionUserInfoList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：解析话题看法评论
	 */
	public static List<TopicViewInfo> parseTopicViewInfoList(String response) {
		try {
			UtilComm.log("话题看法列表   =" + response);
			JSONArray Object = new JSONArray(response);

			// Twelve keys are read per viewpoint with getString, so every key must be present; one
			// missing key aborts the method with null.
			String[] outstr = new String[] { "id", "block", "content", "reviewer", "numOfComment", "createAt",
					"reviewerGender", "reviewerNickName", "reviewerAvatar", "idx", "numOfLike", "reviewList" };

			List<TopicViewInfo> topicViewInfoL = new ArrayList<TopicViewInfo>();

			// Flat buffer with twelve slots per viewpoint; item 1's "content" sits at 1*12+2=14.
			String result[] = new String[Object.length() * outstr.length];
			for (int i = 0; i < Object.length(); i++) {
				TopicViewInfo topicViewInfo = new TopicViewInfo();
				JSONObject tempJson = Object.optJSONObject(i);
				UtilComm.log("TopicViewInfoList outstr.length  =" + outstr.length);
				for (int j = 0; j < outstr.length; j++) {
					result[i * outstr.length + j] = tempJson.getString(outstr[j]);
					if (outstr[j].equals("id")) {
						// id and reviewer are read again as numbers from the JSON object rather
						// than from the text buffer.
						topicViewInfo.setTopicViewId(tempJson.optLong("id"));
					} else if (outstr[j].equals("block")) {
						// block is stored as text through setUserBlock, whereas getTopicViewInfo
						// stores it as an int through setBlock.
						topicViewInfo.setUserBlock(result[i * outstr.length + j]);
					} else if (outstr[j].equals("content")) {
						topicViewInfo.setTopicViewContent(result[i * outstr.length + j]);
					} else if (outstr[j].equals("reviewerGender")) {
						// Gender, comment count and like count go through parseInt, which throws
						// on non-integer text and makes the result null.
						topicViewInfo.setGender(Integer.parseInt(result[i * outstr.length + j]));
					} else if (outstr[j].equals("reviewer")) {
						topicViewInfo.setUserId(tempJson.getInt("reviewer"));
					} else if (outstr[j].equals("numOfComment")) {
						topicViewInfo.setTopicViewCommentCount(Integer.parseInt(result[i * outstr.length + j]));
					} else if (outstr[j].equals("createAt")) {
						topicViewInfo.setTopicViewCreateTime(UtilComm.formatDate(result[i * outstr.length + j],
								"M月d日" + "   " + "HH:mm"));

					} else if (outstr[j].equals("reviewerNickName")) {
						topicViewInfo.setNickname(result[i * outstr.length + j]);
					} else if (outstr[j].equals("reviewerAvatar")) {
						topicViewInfo.setUserIconUrl(result[i * outstr.length + j]);
					} else if (outstr[j].equals("idx")) {
						topicViewInfo.setPageIdx(result[i * outstr.length + j]);
					} else if (outstr[j].equals("numOfLike")) {
						topicViewInfo.setSupportCount(Integer.parseInt(result[i * outstr.length + j]));
					} else if (outstr[j].equals("reviewList")) {
						// The nested review list is handed, as its JSON text, to
						// DataParseWorldMood.getMoodCommentList.
						topicViewInfo.setTopicCommentViewList(DataParseWorldMood.getMoodCommentList(tempJson
								.getString("reviewList")));

					}
				}
				topicViewInfoL.add(topicViewInfo);
			}

			return topicViewInfoL;
		} catch (Exception e) {
			UtilComm.log("话题评论列表出错了。。。" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法描述：获取话题标签
	 */
	public static List<String> getTopicLabel(String result) {
		// Null or empty input, an empty array, or unparseable text all return null; only a
		// non-empty array yields a list.
		if (!TextUtils.isEmpty(result)) {
			List<String> labelList = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is converted with toString, so a number such as 3 becomes
						// "3"; empty strings are skipped, and an array of only empty strings gives
						// an empty list.
						if (!TextUtils.isEmpty(jsonArray.get(i).toString())) {
							labelList.add(jsonArray.get(i).toString());
						}
					}
					return labelList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 方法描述：发送看法成功返回
	 */
	public static boolean postTopicView(String strJson) {
		JSONObject json;
		try {
			json = new JSONObject(strJson);
			// True only when "code" reads as "200"; a numeric 200 also qualifies because optString
			// converts it to text. A missing code or unparseable JSON gives false.
			if (json.optString("code") != null && "200".equals(json.optString("code"))) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 方法描述：获取发布某条话题返回的话题ID
	 */
	public static String postTopicId(String strJson) {
		JSONObject json;
		String id = null;
		UtilComm.log("解析话题的 返回的话题ID strJson =" + strJson);
		if (!TextUtils.isEmpty(strJson)) {
			try {
				json = new JSONObject(strJson);
				// A missing "id" yields "" rather than null; null comes back only for empty input
				// or unparseable JSON.
				if (json.optString("id") != null) {
					id = json.optString("id");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	 * 方法描述：获取发布话题看法返回的ID
	 */
	public static Long postTopicViewId(String strJson) {
		JSONObject json;
		Long id = null;
		UtilComm.log("解析话题的 返回的话题ID strJson =" + strJson);
		if (!TextUtils.isEmpty(strJson)) {
			try {
				json = new JSONObject(strJson);
				if (json.optString("id") != null) {
					// getLong accepts a number or numeric text such as "42", and throws when "id"
					// is missing or not numeric, leaving the result null.
					id = json.getLong("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	 * 方法描述：解析出话题分类返回的所有的话题分类
	 */
	public static List<TopicCategoryInfo> parseTopicCategoryInfoList(String json) {
		UtilComm.log("TopicCategoryInfo >>>>> json  =" + json);
		// Returned even after a parse error, holding every category handled before the failure;
		// those categories have already been saved.
		List<TopicCategoryInfo> topicCategoryInfoList = new ArrayList<TopicCategoryInfo>();
		JSONObject j;
		JSONArray array;
		if (!TextUtils.isEmpty(json)) {
			try {
				array = new JSONArray(json);
				int count = array.length();
				for (int i = 0; i < count; i++) {

					j = (JSONObject) array.opt(i);
					TopicCategoryInfo topicCategoryInfo = new TopicCategoryInfo();

					if (j.optString("id") != null) {
						// getInt and getString throw on a missing key, which stops the loop at
						// that category.
						topicCategoryInfo.setCategoryId(j.getInt("id"));
					}
					if (j.optString("name") != null) {
						topicCategoryInfo.setName(j.getString("name"));
					}

					if (j.optString("describes") != null) {
						topicCategoryInfo.setDescribes(j.getString("describes"));
					}

					if (j.optString("image") != null) {
						topicCategoryInfo.setCategoryImageUrl(j.getString("image"));
					}
					if (j.optString("icon") != null) {
						topicCategoryInfo.setCategoryIconUrl(j.getString("icon"));
					}

					// isNull covers both a missing key and a JSON null. The raw topicList text is
					// kept and also parsed into title entries.
					if (!j.isNull("topicList")) {
						topicCategoryInfo.setFiveTitle(j.getString("topicList"));
						// If "topicList" holds a non-array value, optJSONArray yields null and the
						// length call throws a NullPointerException, which escapes this method.
						JSONArray jSub = j.optJSONArray("topicList");
						int subCount = jSub.length();
						List<TopicCategoryFiveInfo> list = new ArrayList<TopicCategoryFiveInfo>();
						for (int j1 = 0; j1 < subCount; j1++) {

							JSONObject jSub1 = (JSONObject) jSub.opt(j1);
							TopicCategoryFiveInfo topic = new TopicCategoryFiveInfo();
							// The title is set only when the key is present.
							if (jSub1.opt("title") != null) {
								topic.setTitle(jSub1.getString("title"));
							}

							list.add(topic);
						}

						topicCategoryInfo.setTopicCategoryFiveInfo(list);

					}
					// Each category is saved under the current user's id as soon as it is parsed,
					// before it is added to the returned list; CurrentUserInfo must hold a user.
					TopicClassifyInfoDao.getInstance().save(topicCategoryInfo,
							CurrentUserInfo.getInstance().getUserInfo().getUserId());

					topicCategoryInfoList.add(topicCategoryInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return topicCategoryInfoList;
	}

	/**
	 * 方法描述：解析话题标题列表，以 "##" 拼接后存为分类 0
	 */
	public static TopicCategoryInfo parseFiveTopicCategoryInfo(String json) {

		UtilComm.log("TopicFiveCategoryInfo >>>>> json  =" + json);
		TopicCategoryInfo topicCategoryInfo = null;
		JSONObject j;
		JSONArray array;
		// Null or empty input returns null without saving anything.
		if (!TextUtils.isEmpty(json)) {
			try {
				array = new JSONArray(json);
				int count = array.length();
				topicCategoryInfo = new TopicCategoryInfo();
				String temp = "";
				for (int i = 0; i < count; i++) {
					j = (JSONObject) array.opt(i);
					// Each title is followed by "##", so the titles "A" and "B" become "A##B##". A
					// missing "title" throws and the result becomes null.
					temp += (j.getString("title") + "##");
				}
				// The joined titles are stored as category 0, with titleNum set to the number of
				// titles.
				topicCategoryInfo.setCategoryId(0);
				topicCategoryInfo.setTitleNum(count);
				UtilComm.log("临时存储的字符串  =" + temp);
				// An empty array leaves the text empty, so no titles are set, but the category is
				// still saved with titleNum 0.
				if (!TextUtils.isEmpty(temp)) {
					topicCategoryInfo.setFiveTitle(temp);
				}

				TopicClassifyInfoDao.getInstance().save(topicCategoryInfo,
						CurrentUserInfo.getInstance().getUserInfo().getUserId());

			} catch (JSONException e) {
				UtilComm.log("解析TopicCategoryInfo 出错 >>>>> json  =" + e.getMessage());
				e.printStackTrace();
				topicCategoryInfo = null;
			}
		}
		return topicCategoryInfo;

	}
	/**
	 * 方法描述：获取发布一条话题返回结果
	 */
	public static TimeLineInfo parseReleaseTopicResults(String json, String topicTitle) {
		// Title and author details come from the topicTitle argument and CurrentUserInfo, not from
		// the response.
		TimeLineInfo timeLineInfo = new TimeLineInfo();
		TopicInfo topicInfo = new TopicInfo();
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			// The parsed options are attached to the timeline entry, while the topic itself keeps
			// only the raw options text.
			if (!jo.isNull("options")) {
				topicInfo.setOption(jo.optString("options"));
				topicInfo.setTopicTitle(topicTitle);
				topicInfo.setAuthorId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
				topicInfo.setAuthorGender(CurrentUserInfo.getInstance().getUserInfo().getGender());
				topicInfo.setAuthorNickName(CurrentUserInfo.getInstance().getUserInfo().getNickName());
				topicInfo.setAuthorAvatar(CurrentUserInfo.getInstance().getUserInfo().getUserIconUrl());

				List<TopicOptionInfo> mTopicOptionInfo = new ArrayList<TopicOptionInfo>();
				JSONArray options = new JSONArray(jo.getString("options"));
				for (int i = 0; i < options.length(); i++) {
					// optJSONObject returns null for a non-object element, and the isNull call on
					// it then throws a NullPointerException that escapes this method.
					JSONObject jsonObject = options.optJSONObject(i);
					TopicOptionInfo topicOptionInfo = new TopicOptionInfo();
					if (!jsonObject.isNull("topicId")) {
						topicOptionInfo.setTopicOptionId(jsonObject.optString("topicId"));
					}
					if (!jsonObject.isNull("id")) {
						topicOptionInfo.setChoiceOptionId(jsonObject.optInt("id"));
					}
					if (!jsonObject.isNull("numOfChoices")) {
						topicOptionInfo.setNumOfChoices(jsonObject.optInt("numOfChoices"));

					}
					if (!jsonObject.isNull("options")) {
						topicOptionInfo.setTopicOptionContent(jsonObject.optString("options"));
					}
					mTopicOptionInfo.add(topicOptionInfo);
				}
				TopicOptionInfoList topicOptionInfoList = new TopicOptionInfoList();
				topicOptionInfoList.setTopicOptionInfoList(mTopicOptionInfo);
				timeLineInfo.setTopicOptionInfoList(topicOptionInfoList);
			}

			if (!jo.isNull("timelineId")) {
				// "timelineId" becomes the timeline entry's id, while the response "id" becomes
				// both the topic id and the timeline event id.
				timeLineInfo.setId(jo.optInt("timelineId"));
			}
			if (!jo.isNull("id")) {
				topicInfo.setTopicId(jo.optLong("id"));
				timeLineInfo.setEventId(jo.optLong("id"));
				timeLineInfo.setEventType(2);// 2代表为话题
			}

			// The topic is saved under its own topic id; if "id" was absent, that id stays at
			// TopicInfo's default.
			TopicUserInfoDao.getInstance().save(topicInfo, topicInfo.getTopicId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timeLineInfo;

	}
	
	
	/**
	 * 方法描述：新的话题添加
	 */
	public static TopicInfoList parseTopicList(String strResult) {
		// Uses the same field mapping as the two-argument overload, but the input must be a bare
		// array and has no minimum length, so "[]" gives an empty list; null or empty input gives
		// null.
		TopicInfoList topicInfoList = new TopicInfoList();
		try {
			if (!TextUtils.isEmpty(strResult)) {
				JSONArray json1 = new JSONArray(strResult);
				UtilComm.log("解析新的话题的 strResult =" + strResult);
				List<TopicInfo> topicInfoL = new ArrayList<TopicInfo>();

				for (int i = 0; i < json1.length(); i++) {
					TopicInfo topicInfo = new TopicInfo();
					JSONObject jsonObject = (JSONObject) json1.opt(i);
					if (jsonObject.optString("anonymous") != null) {
						topicInfo.setAnonymous(jsonObject.optInt("anonymous"));
					}
					if (jsonObject.optString("authorGender") != null) {
						topicInfo.setAuthorGender(jsonObject.optInt("authorGender"));
					}
					if (jsonObject.optString("id") != null) {
						topicInfo.setTopicId(jsonObject.optLong("id"));
					}
					if (jsonObject.optString("optionOfMine") != null) {
						topicInfo.setOptionOfMine(jsonObject.optString("optionOfMine"));
					}
					if (jsonObject.optString("title") != null) {
						topicInfo.setTopicTitle(jsonObject.optString("title"));
					}

					if (jsonObject.optString("authorNickName") != null) {
						topicInfo.setAuthorNickName(jsonObject.optString("authorNickName"));
					}

					if (jsonObject.optString("authorAvatar") != null) {
						topicInfo.setAuthorAvatar(jsonObject.optString("authorAvatar"));

					}
					if (jsonObject.optString("numOfParticipate") != null) {
						topicInfo.setNumOfparticipate(jsonObject.optInt("numOfParticipate"));
					}

					if (jsonObject.optString("numOfOpinion") != null) {
						topicInfo.setNumOfOpinion(jsonObject.optInt("numOfOpinion"));
					}

					if (jsonObject.optString("numOfConfused") != null) {
						topicInfo.setNumOfConfused(jsonObject.optInt("numOfConfused"));
					}
					if (jsonObject.optString("author") != null) {
						// getInt("author") throws when the key is missing, so a single topic
						// without an author makes the whole result null.
						topicInfo.setAuthorId(jsonObject.getInt("author"));
					}

					if (jsonObject.optString("idxf") != null) {
						topicInfo.setIdxf(jsonObject.getString("idxf"));
					}

					if (jsonObject.optString("options") != null) {
						topicInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(jsonObject
								.optString("options")));
						topicInfo.setOption(jsonObject.optString("options"));

					}
					if (jsonObject.optString("timelineId") != null) {
						topicInfo.setEventId(jsonObject.optInt("timelineId"));
					}
					if (jsonObject.optString("optionIdOfMineChoice") != null) {
						topicInfo.setOptionIdOfMineChoice(jsonObject.optInt("optionIdOfMineChoice"));
					}
					topicInfoL.add(topicInfo);
					// A missing author would already have thrown above; the current user id comes
					// from CurrentUserInfo, which must hold a user or the call throws.
					if (CurrentUserInfo.getInstance().getUserInfo().getUserId() == jsonObject.getInt("author")) {
						// 当前用户发布的话题：按 timelineId 保存 numOfConfused
						ClickInfoDao.getInstance().save(CurrentUserInfo.getInstance().getUserInfo().getUserId(),
								jsonObject.optInt("timelineId"), jsonObject.optInt("numOfConfused"));
					}
				}
				topicInfoList.setTopicInfoList(topicInfoL);
				return topicInfoList;
			}
			topicInfoList = null;

		} catch (Exception e) {
			// Any exception, including one from the DAO save, discards the list and returns null.
			e.printStackTrace();
			topicInfoList = null;
		}
		return topicInfoList;
	}
	
}
