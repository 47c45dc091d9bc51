/*
 * Stores the mood messages a user has received in a local SQLite table, one row per message, keyed
 * by an auto-assigned integer id and grouped by ownId. save appends a row, and getMessageList
 * pages a user's messages newest first, marking unread ones as read while it reads them.
 * getLatestMessage, getCount and hasMessage answer summary questions for one ownId. The upDate
 * methods set the isRead and isReply flags of one row by id, and the delete methods remove one
 * message, a user's messages or the whole table. Any instance, whether from getInstance or the
 * public constructor, creates the table first.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;

import com.pellerex.homi.model.mood.ReceiviingTheMoodInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceivingTheMoodInfoDao {
    private final static String TABLE_NAME = "receivingTheMood";
    /**
     * Declaring id INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a null id on insert
     * gets a fresh value, normally one more than the largest id present. The other columns have
     * text affinity.
     */
    private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "id INTEGER PRIMARY KEY," + "ownId " + "varchar(100)," +
            "userId " + "varchar(100)," + "gender varchar(100)," + "mood varchar(20)," + "moodUpdateAt varchar(100)," + "moodContent varchar(200)," + "nickName " +
            "varchar(100)," + "avatar varchar(100)," + "moodId varchar(100),isRead varchar(100),isReply varchar (2))";
    private static ReceivingTheMoodInfoDao instance = null;

    /**
     * Lazily builds one shared instance under the class lock.
     */
    public synchronized static ReceivingTheMoodInfoDao getInstance() {
        if (instance == null) {
            instance = new ReceivingTheMoodInfoDao();
        }
        return instance;
    }

    /**
     * Public, so more instances can be built; each runs create(), and IF NOT EXISTS turns the
     * repeat into a no-op.
     */
    public ReceivingTheMoodInfoDao() {
        create();
    }

    private void create() {

        try {
            // A failure here is swallowed without output, so later calls fail inside their own
            // catch blocks.
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
        } catch (Exception mSQLException) {

        }
    }

    public void save(ReceiviingTheMoodInfo bean) {
        try {
            // The column order here must match the obj array below, position by position.
            String sql = "INSERT INTO " + TABLE_NAME + "(ownId ,userId,gender,mood ,moodUpdateAt ,moodContent ,nickName ,avatar ,isRead,id,moodId,isReply) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            // id is bound as null so SQLite assigns it
            Object[] obj = new Object[]{bean.getOwnId(), bean.getUserId(), bean.getGender(), bean.getMood(), bean.getMoodUpdateAt(), bean.getMoodContent(), bean
                    .getNickName(), bean.getAvatar(), bean.getIsRead(), null, bean.getMoodId(), bean.getIsReply()};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 获取所有消息列表，并将未读消息标记为已读
     */
    public List<ReceiviingTheMoodInfo> getMessageList(String ownId, int pageNum, int Pagesize) {
        ArrayList<ReceiviingTheMoodInfo> beans = new ArrayList<ReceiviingTheMoodInfo>();
        Cursor cursor = null;
        try {
            // Indexes 0 to 11 below follow this SELECT list, which is not the column order used by
            // save. Sorting by id descending puts the most recently inserted messages first.
            String sqlString = "SELECT ownId,userId,gender,moodId " + ",moodUpdateAt "
                    + ",moodContent "
                    + ",nickName "
                    + ",avatar " + ",isRead," + "id," + "mood," + "isReply" + " FROM " + TABLE_NAME + " WHERE " + "ownId = ?"
                    + " order by id desc limit ? offset ?";
            // pageNum is bound directly as the OFFSET, so it counts rows, not pages: Pagesize 10
            // with pageNum 20 returns the 21st to 30th newest messages.
            String selections[] = new String[]{ownId, Pagesize + "", pageNum + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sqlString, selections);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                ReceiviingTheMoodInfo temp = new ReceiviingTheMoodInfo();
                temp.setOwnId(cursor.getInt(0));
                temp.setUserId(cursor.getInt(1));
                temp.setGender(cursor.getInt(2));
                temp.setMoodId(cursor.getInt(3));
                temp.setMoodUpdateAt(cursor.getLong(4));
                temp.setMoodContent(cursor.getString(5));
                temp.setNickName(cursor.getString(6));
                temp.setAvatar(cursor.getString(7));
                temp.setIsRead(cursor.getInt(8));
                temp.setId(cursor.getInt(9));
                // An unread row is marked read in the table as soon as it is read here. temp keeps
                // the isRead value of 0 already set, so the caller can still see which messages in
                // this page were new.
                if (cursor.getInt(8) == 0) {
                    upDateToRead(cursor.getInt(9));
                }
                temp.setMood(cursor.getInt(10));
                temp.setIsReply(cursor.getInt(11));
                beans.add(temp);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    public void upDateToRead(int id) {
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("update ").append(TABLE_NAME).append(" set ").append("isRead").append("=1").append(" where ").append("id").append("=?");
            // The id is passed as a string, and SQLite converts it to an integer when comparing it
            // with the INTEGER id column, so the match still works.
            Object[] bindArgs = new Object[]{String.valueOf(id)};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql.toString(), bindArgs);
        } catch (Exception mSQLException) {
        }
    }

    /**
     * Same pattern as upDateToRead but sets isReply. An unknown id updates nothing, and errors are
     * swallowed without output.
     */
    public void upDateToIsRelpy(int id) {
        try {

            String sql = "update " + TABLE_NAME + " set " + "isReply" + "=1" + " where " + "id" + "=?";
            Object[] bindArgs = new Object[]{String.valueOf(id)};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception mSQLException) {
        }
    }

    /*
     * 获取最后一条消息
     */
    public ReceiviingTheMoodInfo getLatestMessage(String userId) {
        Cursor cursor = null;
        // Created before the query, so the method never returns null: with no messages, or after
        // an error, the caller gets a bean with default field values.
        ReceiviingTheMoodInfo lastestMood = new ReceiviingTheMoodInfo();
        try {

            // Ordering by id descending with limit 1 picks the message with the largest id,
            // normally the one inserted last.
            String sqlString = "SELECT ownId,userId,gender,moodId " + ",moodUpdateAt "
                    + ",moodContent "
                    + ",nickName "
                    + ",avatar " + ",isRead," + "id," + "mood," + "isReply " + "FROM " + TABLE_NAME + " WHERE " + "ownId = ?" + " order by " + "id" + " desc limit 1" + " offset 0";

            String selections[] = new String[]{userId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sqlString, selections);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                lastestMood.setOwnId(cursor.getInt(0));
                lastestMood.setUserId(cursor.getInt(1));
                lastestMood.setGender(cursor.getInt(2));
                lastestMood.setMoodId(cursor.getInt(3));
                lastestMood.setMoodUpdateAt(cursor.getLong(4));
                lastestMood.setMoodContent(cursor.getString(5));
                lastestMood.setNickName(cursor.getString(6));
                lastestMood.setAvatar(cursor.getString(7));
                lastestMood.setIsRead(cursor.getInt(8));
                lastestMood.setId(cursor.getInt(9));
                lastestMood.setMood(cursor.getInt(10));
                lastestMood.setIsReply(cursor.getInt(11));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastestMood;
    }

    /*
     * 获取未读消息的数目
     */
    public int getCount(String userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Selects one row per unread message and uses the cursor's row count. With no match,
            // moveToFirst fails and count stays 0.
            String sqlString = "SELECT id FROM " + TABLE_NAME + " Where ownId=? and isRead=0";
            String selects[] = new String[]{userId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sqlString, selects);

            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;

    }

    /*
     * 该用户是否有消息
     */
    public boolean hasMessage(String userId) {
        boolean res = false;
        Cursor cursor = null;
        try {
            // Checks existence by fetching every id for the owner and testing the row count; any
            // error yields false.
            String sqlString = "SELECT id FROM " + TABLE_NAME + " Where ownId=?";
            String selects[] = new String[]{userId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sqlString, selects);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                res = true;
            } else {
                res = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /*
     * 删除消息
     */
    public void deleteRecord(String id, String ownId) {
        try {
            // Both arguments are strings. id is converted for the comparison with the INTEGER
            // column, and ownId must equal the stored text, so a wrong owner leaves the row in
            // place.
            String sqlString = "delete from " + TABLE_NAME + " where " + "id" + "=?" + " and " + "ownId " + "= ?";
            String selections[] = new String[]{id, ownId};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sqlString, selections);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delelteAllForUser(int userid) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append(TABLE_NAME).append(" where ").append("ownId").append(" = ?");
            // The int userid is bound as its decimal string so that it matches the text stored in
            // ownId.
            Object[] bindArgs = new Object[]{String.valueOf(userid)};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql.toString(), bindArgs);
        } catch (Exception mSQLException) {
            mSQLException.printStackTrace();
        }
    }

    /**
     * create() runs only in the constructor, so after the drop the existing instance finds no
     * table until a new instance is constructed.
     */
    public void deleteTable() {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("drop table ").append(TABLE_NAME);
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql.toString());
        } catch (Exception mSQLException) {
            mSQLException.printStackTrace();
        }
    }
}
