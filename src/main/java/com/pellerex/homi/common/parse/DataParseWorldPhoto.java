/*
 * Turns album photo JSON into model objects: a flat list of pictures, rows of two photos for a
 * grid, and one picture with the users who interacted with it. The three static methods share no
 * state and each starts from a fresh result, so empty input gives an empty list or a blank
 * PictureInfo rather than null. Fields are read with the opt getters, which fall back to defaults
 * instead of throwing, so a JSONException comes only from building the JSON itself or from
 * fetching an element or array. Each method catches it and returns what was built up to that
 * point.
 */
package com.pellerex.homi.common.parse;

import android.text.TextUtils;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.JoinUserInfo;
import com.pellerex.homi.model.space.HoWorldPhotoInfo;
import com.pellerex.homi.model.space.PictureInfo;
import com.pellerex.homi.model.space.UserPhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 解析JSON 数据的工具类   <br>
 */
public class DataParseWorldPhoto {

    public static List<PictureInfo> getPictureList(String jsonStr) {
        UtilComm.log("相册的Json  =" + jsonStr);
        // Created before the empty check, so null or empty input returns an empty list rather than
        // null.
        List<PictureInfo> mMoodPictureList = new ArrayList<PictureInfo>();
        if (TextUtils.isEmpty(jsonStr)) {
            return mMoodPictureList;
        }

        try {
            JSONArray mMoodPictureArray = new JSONArray(jsonStr);

            if (mMoodPictureArray.length() > 0) {
                int size = mMoodPictureArray.length();
                for (int j = 0; j < size; j++) {
                    PictureInfo mMoodPicture = new PictureInfo();
                    // getJSONObject throws for a non-object element, which ends the loop; pictures
                    // added before it are kept.
                    JSONObject mMoodPictureJb = mMoodPictureArray.getJSONObject(j);

                    if (mMoodPictureJb.opt("block") != null) {
                        // The opt check tests only presence; a key holding JSON null still passes
                        // and optInt stores its fallback 0. The same holds for the checks below.
                        mMoodPicture.setBlock(mMoodPictureJb.optInt("block"));
                    }

                    if (mMoodPictureJb.opt("createAt") != null) {
                        mMoodPicture.setCreateTime(mMoodPictureJb.optLong("createAt"));
                    }

                    if (mMoodPictureJb.opt("id") != null) {
                        mMoodPicture.setPictureId(mMoodPictureJb.optLong("id"));
                    }

                    if (mMoodPictureJb.opt("smallImage") != null) {
                        mMoodPicture.setSmallImageUrl(mMoodPictureJb.optString("smallImage"));
                    }

                    if (mMoodPictureJb.opt("largeImage") != null) {
                        mMoodPicture.setLargeImageUrl(mMoodPictureJb.optString("largeImage"));
                    }

                    if (mMoodPictureJb.opt("numOfComment") != null) {
                        mMoodPicture.setNumOfComments(mMoodPictureJb.optInt("numOfComment"));
                    }

                    if (mMoodPictureJb.opt("numOfLike") != null) {
                        mMoodPicture.setNumOfLike(mMoodPictureJb.optInt("numOfLike"));
                    }

                    if (mMoodPictureJb.opt("userId") != null) {
                        mMoodPicture.setUserId(mMoodPictureJb.optInt("userId"));
                    }

                    if (mMoodPictureJb.opt("userAvatar") != null) {
                        mMoodPicture.setUserHeadUrl(mMoodPictureJb.optString("userAvatar"));
                    }

                    if (mMoodPictureJb.opt("userNickName") != null) {
                        mMoodPicture.setNickName(mMoodPictureJb.optString("userNickName"));
                    }


                    // A picture is appended only after its element was fetched, so a failing
                    // element adds nothing.
                    mMoodPictureList.add(mMoodPicture);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMoodPictureList;
    }


    /**
     * 相册照片按每行两张分组。每行的photoOne、phototwo是第2n、2n+1张，list都是全部照片。
     * Empty input gives an empty list; a JSONException keeps the rows parsed before it.
     */
    public static List<HoWorldPhotoInfo> getImageList(String jsonStr) {
        List<HoWorldPhotoInfo> rowList = new ArrayList<HoWorldPhotoInfo>();
        // One list instance is handed to every row and keeps growing, so a row's list also holds
        // photos parsed after that row was made: five photos give rows (p0,p1), (p2,p3), (p4) and
        // all three share the same five-element list.
        List<UserPhotoInfo> photoList = new ArrayList<UserPhotoInfo>();
        if (TextUtils.isEmpty(jsonStr)) {
            return rowList;
        }

        try {
            JSONArray photoArray = new JSONArray(jsonStr);
            for (int j = 0; j < photoArray.length(); j++) {
                JSONObject photoJb = photoArray.getJSONObject(j);
                UserPhotoInfo photo = new UserPhotoInfo();
                // Unlike getPictureList, every field is set even when absent, so a missing id
                // becomes 0 and a missing smallImage an empty string.
                photo.setPhotoId(photoJb.optLong("id"));
                photo.setSmallImage(photoJb.optString("smallImage"));
                photo.setBlock(photoJb.optInt("block"));
                photo.setNumOfComment(photoJb.optInt("numOfComment"));
                photo.setNumOfLike(photoJb.optInt("numOfLike"));
                photoList.add(photo);

                // Even indexes open a new row; an odd index always follows an even one, so rowList
                // is never empty when the else branch runs. With an odd count the last row's
                // second photo is never set.
                if (j % 2 == 0) {
                    HoWorldPhotoInfo row = new HoWorldPhotoInfo();
                    row.setPhotoOne(photo);
                    row.setList(photoList);
                    rowList.add(row);
                } else {
                    rowList.get(rowList.size() - 1).setPhototwo(photo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowList;
    }

    public static PictureInfo getPhotoInfo(String strJson) {
        // Never returns null: empty input or a parse error gives this object with whatever fields
        // were set before.
        PictureInfo mMoodPicture = new PictureInfo();
        UtilComm.log("相册的Str  =" + strJson);
        if (TextUtils.isEmpty(strJson)) {
            return mMoodPicture;
        }

        try {

            JSONObject mMoodPictureJb = new JSONObject(strJson);

            if (mMoodPictureJb.opt("block") != null) {
                mMoodPicture.setBlock(mMoodPictureJb.optInt("block"));
            }

            if (mMoodPictureJb.opt("createAt") != null) {
                mMoodPicture.setCreateTime(mMoodPictureJb.optLong("createAt"));
            }

            if (mMoodPictureJb.opt("id") != null) {
                mMoodPicture.setPictureId(mMoodPictureJb.optLong("id"));
            }

            if (mMoodPictureJb.opt("smallImage") != null) {
                mMoodPicture.setSmallImageUrl(mMoodPictureJb.optString("smallImage"));
            }

            if (mMoodPictureJb.opt("largeImage") != null) {
                mMoodPicture.setLargeImageUrl(mMoodPictureJb.optString("largeImage"));
            }

            if (mMoodPictureJb.opt("numOfComment") != null) {
                mMoodPicture.setNumOfComments(mMoodPictureJb.optInt("numOfComment"));
            }

            if (mMoodPictureJb.opt("numOfLike") != null) {
                mMoodPicture.setNumOfLike(mMoodPictureJb.optInt("numOfLike"));
            }

            if (mMoodPictureJb.opt("userId") != null) {
                mMoodPicture.setUserId(mMoodPictureJb.optInt("userId"));
            }

            if (mMoodPictureJb.opt("userAvatar") != null) {
                mMoodPicture.setUserHeadUrl(mMoodPictureJb.optString("userAvatar"));
            }

            if (mMoodPictureJb.opt("userNickName") != null) {
                mMoodPicture.setNickName(mMoodPictureJb.optString("userNickName"));
            }

            // isNull covers both an absent key and JSON null; either way an empty list is set, so
            // after a full parse joinUser is never left unset, unlike in getMoodInfo.
            if (!mMoodPictureJb.isNull("interactUsers")) {

                List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();

                // getJSONArray throws if interactUsers is not an array; the catch below then
                // leaves joinUser unset while the earlier fields stay filled.
                JSONArray arrayJson = mMoodPictureJb.getJSONArray("interactUsers");
                for (int j = 0; j < arrayJson.length(); j++) {
                    JoinUserInfo joinUserInfo = new JoinUserInfo();

                    JSONObject object = arrayJson.getJSONObject(j);

                    if (!object.isNull("gender")) {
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

                // The list is attached only after every entry parses.
                mMoodPicture.setJoinUser(joinLists);
            } else {

                List<JoinUserInfo> joinLists = new ArrayList<JoinUserInfo>();
                mMoodPicture.setJoinUser(joinLists);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return mMoodPicture;
    }
}
