/*
 * Caches matched topics for the signed-in user in a local SQLite table, with rows keyed by topic
 * id and the current user id taken from CurrentUserInfo. A single shared instance is built by
 * getInstance, and its constructor creates the table if absent. save uses check to choose between
 * an UPDATE and an INSERT that store the author fields, counters and option data of a TopicInfo.
 * find and findTopic turn rows back into TopicInfo objects, parsing the stored option text through
 * DataParseTopic. Errors are caught inside the methods and logged or printed, so callers see them
 * only as false, null, an empty object or no change.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.TopicInfo;

import java.util.ArrayList;

/**
 * 匹配话题表 Dao
 */
public class TopicMacthInfoDao {
    private static final String TABLE_NAME = "Macthtopic";//匹配话题 本地表名

    /**
     * Built lazily by getInstance; once set, the shown code never resets it.
     */
    private static TopicMacthInfoDao instance = null;

    /**
     * Synchronized so concurrent first calls cannot build two instances and run create twice.
     */
    public synchronized static TopicMacthInfoDao getInstance() {
        if (instance == null) {
            instance = new TopicMacthInfoDao();
        }
        return instance;
    }

    /**
     * Private, so the table is set up once through getInstance before any other method of the
     * instance runs.
     */
    private TopicMacthInfoDao() {
        this.create();
    }

    private void create() {
        UtilComm.log("创建匹配话题分类信息表");
        try {
            // IF NOT EXISTS keeps existing rows. Column names differ from the TopicInfo fields
            // they hold: sex is the author's gender, userName the author's nickname, describes the
            // topic title, icon the author's avatar, joinNum the participant count, commentNum the
            // opinion count and option the option data. All columns are varchar, so SQLite stores
            // the bound numbers as text.
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME +
                    "(" +
                    "id varchar(200)," +
                    "userId varchar(200)," +
                    "sex varchar(50)," +
                    "userName varchar(50)," +
                    "describes varchar(200)," +
                    "icon varchar(200)," +
                    "joinNum varchar(200)," +
                    "eventId varchar(50)," +
                    "commentNum varchar(200)," +
                    "optionIdOfMineChoice varchar(200)," +
                    "option varchar(1000)" +
                    ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);

        } catch (SQLException ex) {
            // Only logged, so getInstance still returns an instance even when the table could not
            // be made.
            UtilComm.log("创建匹配话题分类信息表 出错了  =" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Upserts one topic for the current user. Id picks the existing row, but the row's id column
     * is written from getTopicId; when the two differ, an update moves the row to the topic id,
     * and an insert ignores Id altogether.
     */
    public void save(final TopicInfo topicMacthInfo, final long Id) {
        try {
            // check reads the user id from CurrentUserInfo itself, so the existence test and the
            // write below both apply to the current user.
            if (this.check(Id)) {
                // Thirteen placeholders: eleven SET values followed by userId and Id for the
                // WHERE.
                String sql = "UPDATE " + TABLE_NAME + " SET" +
                        " id=?," +
                        "userId=?," +
                        " " +
                        "sex=?" +
                        " ," +
                        "userName=?" +
                        " ," +
                        "describes=?," +
                        "icon=?," +
                        "joinNum=?" +
                        " ," +
                        "eventId=?," +
                        "commentNum=?" +
                        " ," +
                        "optionIdOfMineChoice=?" +
                        " , " +
                        "option=?" +
                        " WHERE " +
                        "userId=?" +
                        " and " +
                        "id=?";
                // Order must match the SET list; the user id is read from CurrentUserInfo twice,
                // once for the SET and once for the WHERE.
                Object[] bindArgs = new Object[]{
                        topicMacthInfo.getTopicId(),
                        CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                        topicMacthInfo.getAuthorGender(),
                        topicMacthInfo.getAuthorNickName(),
                        topicMacthInfo.getTopicTitle(),
                        topicMacthInfo.getAuthorAvatar(),
                        topicMacthInfo.getNumOfparticipate(),
                        topicMacthInfo.getEventId(),
                        topicMacthInfo.getNumOfOpinion(),
                        topicMacthInfo.getOptionIdOfMineChoice(),
                        topicMacthInfo.getOption(),
                        CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                        Id
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                // Eleven columns and eleven placeholders, in the order of the array below.
                String sql = "INSERT INTO " + TABLE_NAME + "(" +
                        "id" +
                        "," +
                        "userId" +
                        "," +
                        "sex" +
                        "," +
                        "userName" +
                        "," +
                        "describes" +
                        "," +
                        "icon" +
                        "," +
                        "joinNum" +
                        "," +
                        "eventId" +
                        "," +
                        "commentNum" +
                        "," +
                        "optionIdOfMineChoice" +
                        "," +
                        "option" +
                        ") VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{
                        topicMacthInfo.getTopicId(),
                        CurrentUserInfo.getInstance().getUserInfo().getUserId(),
                        topicMacthInfo.getAuthorGender(),
                        topicMacthInfo.getAuthorNickName(),
                        topicMacthInfo.getTopicTitle(),
                        topicMacthInfo.getAuthorAvatar(),
                        topicMacthInfo.getNumOfparticipate(),
                        topicMacthInfo.getEventId(),
                        topicMacthInfo.getNumOfOpinion(),
                        topicMacthInfo.getOptionIdOfMineChoice(),
                        topicMacthInfo.getOption()
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            // Any exception, including a null topicMacthInfo or one raised while reading the
            // current user, ends here; nothing is stored and the caller is not told.
            UtilComm.log("保存匹配话题分类信息出错  =" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Counts the current user's rows with this id. count(*) always returns one row. Any error
     * returns false, which save treats as absent and answers with an insert.
     */
    public boolean check(long Id) {
        Cursor c = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + "id=? and userId=?" ;
            // Values are passed as strings, which match the text form in which save stored the
            // numeric ids.
            String[] selectionArgs = new String[]{Id + "", CurrentUserInfo.getInstance().getUserInfo().getUserId() + ""};

            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            c.moveToFirst();
            long ret = c.getLong(0);
            if (ret > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }


    /**
     * Returns every cached topic for userId as a list, empty when there are none and null when the
     * query throws; there is no ORDER BY, so row order is left to SQLite.
     */
    public ArrayList<TopicInfo> find(int userId, int start, int end) {

        Cursor c = null;
        try {
            // userId is selected as column 1 but not read below; the getter indexes skip it.
            String sql = "SELECT id,userId,sex,userName,describes,icon,joinNum,eventId,commentNum,optionIdOfMineChoice,option FROM " + TABLE_NAME + " WHERE " + "userId=?";

            String[] selectionArgs = new String[]{userId + ""};
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);

            ArrayList<TopicInfo> topicInfoList = new ArrayList<>();
            // Starts at the first row and advances until the position reaches the row count, so
            // each row is visited once.
            for (c.moveToFirst(); c.getPosition() != c.getCount(); c.moveToNext()) {
                TopicInfo topicMacthInfo = new TopicInfo();

                // getLong and getInt convert the text stored in these varchar columns back to
                // numbers.
                topicMacthInfo.setTopicId(c.getLong(0));
                topicMacthInfo.setAuthorGender(c.getInt(2));
                topicMacthInfo.setAuthorNickName(c.getString(3));
                topicMacthInfo.setTopicTitle(c.getString(4));
                topicMacthInfo.setAuthorAvatar(c.getString(5));
                topicMacthInfo.setNumOfparticipate(c.getInt(6));
                topicMacthInfo.setEventId(c.getInt(7));
                topicMacthInfo.setNumOfOpinion(c.getInt(8));
                topicMacthInfo.setOptionIdOfMineChoice(c.getInt(9));
                // The option column holds the text written from getOption in save; it is parsed by
                // DataParseTopic and stored through setTopicOptionInfoList rather than set back as
                // the raw string.
                topicMacthInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(c.getString(10)));

                topicInfoList.add(topicMacthInfo);
            }
            UtilComm.log("分类匹配 查找匹配数据库 topicInfoList =" + topicInfoList.size());
            return topicInfoList;

        } catch (Exception e) {
            UtilComm.log("分类匹配 查找匹配数据库 出错 =" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Looks a topic up by id alone, without the user filter used by save and find, so a row cached
     * for another user with the same id can be returned; when several rows match, only the first
     * is read.
     */
    public TopicInfo findTopic(long topicId) {
        Cursor c = null;
        // Built before the try, so the method never returns null and callers must tell a hit from
        // a miss by the object's contents.
        TopicInfo topicInfo = new TopicInfo();
        try {
            String sql = "SELECT id,userId,sex,userName,describes,icon,joinNum,eventId,commentNum,optionIdOfMineChoice,option FROM " + TABLE_NAME + " where id =?";

            String[] selectionArgs = new String[]{topicId + ""};
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);

            if (c.moveToFirst()) {
                topicInfo.setTopicId(c.getLong(0));
                topicInfo.setAuthorGender(c.getInt(2));
                topicInfo.setAuthorNickName(c.getString(3));
                topicInfo.setTopicTitle(c.getString(4));
                topicInfo.setAuthorAvatar(c.getString(5));
                topicInfo.setNumOfparticipate(c.getInt(6));
                topicInfo.setEventId(c.getInt(7));
                topicInfo.setNumOfOpinion(c.getInt(8));
                topicInfo.setOptionIdOfMineChoice(c.getInt(9));
                topicInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(c.getString(10)));
            }

        } catch (Exception e) {
            UtilComm.log("分类匹配 查找匹配数据库 出错 =" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // an empty TopicInfo is returned when nothing is found or the query fails
        return topicInfo;
    }



    /**
     * 按 id 删除匹配话题
     *
     * @param id
     */
    public void deleteById( final int id) {
        try {
            UtilComm.log("删除指匹配点用户ID的Content   =" + id);
            // Matches on id alone, so the topic's rows for every user are removed.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + "id=? ";
            Object[] bindArgs = new Object[]{id + ""};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("删除指匹配点用户ID的 出错 Content   =" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            // Clears the rows of every user but keeps the table.
            String sql = "DELETE FROM " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTable() {
        try {
            // Drops the table itself; an error, such as the table not existing, is only printed.
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
