/*
 * Stores TopicViewMessasgeInfo notification records in the topicView table. Each record is keyed
 * by notifyId and tagged with its owner's id in ownUserId. The constructor runs a CREATE TABLE IF
 * NOT EXISTS statement. save is an upsert that asks checkRecord whether the notifyId is already
 * stored. findRecord and getAllRecordIdForUser read records back, and the delete methods remove
 * one record, all records for one user, or the whole table. The constructor is public, so
 * instances can exist besides the one from getInstance; each one reruns the create statement,
 * which has no effect once the table exists.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;

import com.pellerex.homi.model.message.TopicViewMessasgeInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicViewInfoDao {
    private static TopicViewInfoDao instance = null;
    private static final String TABLE_NAME = "topicView";

    /**
     * Every column is varchar, so numeric fields such as createAt, authorGender and topicId are
     * stored as text. findRecord's getLong and getInt calls convert them back.
     */
    private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "(notifyId varchar(200)," +
            "createAt varchar(200)," +
            "authorNickName varchar(200)," +
            "authorAvatar varchar(200)," +
            "authorGender varchar(20)," +
            "authorMood varchar(20)," +
            "authorMoodUpdateAt varchar(200)," +
            "topicId varchar(20)," +
            "opinion varchar(200)," +
            "author varchar(200)," +
            "ownUserId varchar(100)," +
            "field_1 varchar(200)," +
            "field_2 varchar(200)," +
            "field_3 varchar(200)" +
            ")";

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized TopicViewInfoDao getInstance() {
        if (null == instance) {
            instance = new TopicViewInfoDao();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    public TopicViewInfoDao() {
        create();
    }

    /**
     * 创建信息表
     */
    private void create() {
        try {
            // Any failure here is silently ignored. Later calls then hit their own catch blocks if
            // the table is absent.
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
        } catch (Exception e) {
        }
    }

    /**
     * 检查记录是否存在
     *
     * @param notifyId
     * @return
     */
    public boolean checkRecord(String notifyId) {
        Cursor cursor = null;
        try {
            // Selects whole rows only to test existence: moveToFirst is true when at least one row
            // matches.
            String sql = "select * from "+ TABLE_NAME+" where notifyId=?";
            String[] selectionArgs = new String[]{notifyId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst())
                return true;
        } catch (Exception e) {
            // A query failure reads as "absent", so save falls back to inserting.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据用户id 获取他拥有的所有记录id
     *
     * @param userId
     * @return
     */
    public List<String> getAllRecordIdForUser(int userId) {
        Cursor cursor = null;
        List<String> ids = new ArrayList<String>();
        try {
            // userId is an int, so the quoted literal holds only digits and perhaps a minus sign.
            // The quotes make it compare as text against ownUserId, which save writes as
            // getOwnUserId() + "".
            String sql = "select "+"notifyId"+" from "+ TABLE_NAME+" where "+"ownUserId"+"="+"'"+userId+"'";
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            // Steps until the position equals the count. An empty result gives no iterations.
            for (; cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On error this still returns the ids gathered before the failure, possibly none; it never
        // returns null.
        return ids;
    }

    public TopicViewMessasgeInfo findRecord(String notifyId) {
        Cursor cursor = null;
        // Returned with default fields when no row matches or the query fails.
        TopicViewMessasgeInfo info = new TopicViewMessasgeInfo();
        try {
            // ownUserId is not selected, so the returned info keeps its default owner value.
            String sql = "select notifyId,createAt,authorNickName,authorAvatar,authorGender,authorMood,authorMoodUpdateAt,topicId,opinion,author " +
                    "from "+ TABLE_NAME+" where notifyId=?";
            String[] selectionArgs = new String[]{notifyId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                info.setNotifyId(cursor.getString(0));
                info.setCreateAt(cursor.getLong(1));
                info.setAuthorNickName(cursor.getString(2));
                info.setAuthorAvatar(cursor.getString(3));
                info.setAuthorGender(cursor.getInt(4));
                info.setAuthorMood(cursor.getInt(5));
                info.setAuthorMoodUpdateAt(cursor.getString(6));
                info.setTopicId(cursor.getInt(7));
                info.setOpinion(cursor.getString(8));
                info.setAuthor(cursor.getInt(9));
            }
        } catch (Exception e) {
            return info;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 验证记录是否存在，不存在就添加 否则修改
     *
     * @param info
     */
    public void save(TopicViewMessasgeInfo info) {
        try {
            // Upsert keyed on notifyId alone.
            if (checkRecord(info.getNotifyId())) {
                //update
                String sql = "update "+ TABLE_NAME+" set createAt=?,authorNickName=?,authorAvatar=?,authorGender=?," +
                        "authorMood=?,authorMoodUpdateAt=?,topicId=?,opinion=?,author=?,ownUserId=? where notifyId=?";
                // Numeric getters are appended to "" so they bind as text. notifyId comes last
                // because it feeds the WHERE clause.
                String[] bindArgs = new String[]{
                        info.getCreateAt() + "",
                        info.getAuthorNickName(),
                        info.getAuthorAvatar(),
                        info.getAuthorGender() + "",
                        info.getAuthorMood() + "",
                        info.getAuthorMoodUpdateAt(),
                        info.getTopicId() + "",
                        info.getOpinion(),
                        info.getAuthor() + "",
                        info.getOwnUserId() + "",
                        info.getNotifyId()
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                //insert
                String sql = "insert into "+ TABLE_NAME+"(notifyId,createAt,authorNickName,authorAvatar,authorGender,authorMood,authorMoodUpdateAt,topicId,opinion,author,ownUserId) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                // The eleven values follow the column list. field_1 to field_3 are not listed, so
                // they stay NULL.
                String[] bindArgs = new String[]{
                        info.getNotifyId(),
                        info.getCreateAt() + "",
                        info.getAuthorNickName(),
                        info.getAuthorAvatar(),
                        info.getAuthorGender() + "",
                        info.getAuthorMood() + "",
                        info.getAuthorMoodUpdateAt(),
                        info.getTopicId() + "",
                        info.getOpinion(),
                        info.getAuthor() + "",
                        info.getOwnUserId() + ""
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param notifyId
     */
    public void deleteRecord(String notifyId) {
        try {
            String sql = "delete from " + TABLE_NAME + " where notifyId=?";
            Object[] bindArgs = new Object[]{notifyId};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void delelteAllForUser(int userId) {
        try {
            // Uses the same quoted int form as getAllRecordIdForUser, matching how ownUserId is
            // stored.
            String sql = "DELETE FROM " + TABLE_NAME + " where ownUserId=" + "'" + userId + "'";
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表<br>
     */
    public void deleteTable() {
        try {
            // The table is not recreated here; create runs only from the constructor.
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
