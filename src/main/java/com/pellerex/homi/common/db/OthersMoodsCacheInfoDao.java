/*
 * Caches other users' timeline moods in a local SQLite table, with one row per (userId, id) pair.
 * The single instance comes from getInstance, and its constructor creates the table before any
 * query runs; each method then opens the shared database through HomiDbHelper on every call. save
 * picks UPDATE or INSERT by first calling RecordIsExist. getMoodsList pages one user's rows back
 * into TimeLineInfo objects, newest first, and the delete methods remove one row, one user's rows,
 * all rows or the table itself. Errors are caught and printed, so callers get false, a possibly
 * partial list or nothing instead of an exception.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.model.mood.TimeLineInfo;

import java.util.ArrayList;

public class OthersMoodsCacheInfoDao {

    private static final String TABLE_NAME = "OthersMoodsCache";
    /**
     * Built lazily under the class lock in getInstance and kept afterwards; create() runs only
     * when this object is constructed.
     */
    private static OthersMoodsCacheInfoDao instance = null;

    /**
     * Synchronized so that two threads calling this first at the same moment cannot each build an
     * instance.
     */
    public static synchronized OthersMoodsCacheInfoDao getInstance() {
        if (instance == null) {
            instance = new OthersMoodsCacheInfoDao();
        }
        return instance;
    }

    private OthersMoodsCacheInfoDao() {
        create();
    }

    private void create() {
        try {
            // Every column is declared varchar, so SQLite gives each one text affinity and numbers
            // written by save are stored as text: a createAt of 1500000000000 becomes
            // "1500000000000". getMoodsList parses these values back with getInt and getLong. The
            // composite primary key keeps (userId, id) unique, and save relies on that.
            String sqlString = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(userId " + "varchar(200),"
                    + "id varchar(100),"
                    + "eventId varchar(200),"
                    + "eventType varchar(20),"
                    + "createAt varchar(200),"
                    + "mood varchar(20),"
                    + "content varchar(500),"
                    + "visibility varchar(20),"
                    + "numOfResponse varchar(200),"
                    + "allowedToApply varchar(200),"
                    + "broadcasted varchar(200),"
                    + "numOfComment varchar(200),"
                    + "publishingAddress varchar(200),"
                    + "isFriend varchar(200),"
                    + "viewPrivilege varchar(200),"
                    + "authorNickName varchar(200),"
                    + "authorAvatar varchar(200),"
                    + "block varchar(20),"
                    + "numOfConfused varchar(200),"
                    + "title varchar(500),"
                    + "anonymous varchar(20),"
                    + "visible varchar(20),"
                    + "primary key (userId,id))";

            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sqlString);

        } catch (SQLException mSQLException) {
            // If this fails the table is missing, but the instance is still returned, and later
            // calls fail and print inside their own catch blocks.
            mSQLException.printStackTrace();
        }
    }

    public boolean RecordIsExist(TimeLineInfo bean) {

        boolean res = false;
        Cursor cursor = null;
        try {

            // count(*) with no GROUP BY always yields exactly one row, so moveToFirst below always
            // lands on a row and getLong(0) is 0 when nothing matches. The bound values must come
            // in this order: id first, then userId.
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + "id=?" + " and userId = ? ";

            // Appending "" turns the getter values into strings, because rawQuery accepts only
            // String selection arguments.
            String sts[] = new String[]{bean.getId() + "", bean.getUserId() + ""};

            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, sts);
            cursor.moveToFirst();

            long count = cursor.getLong(0);
            if (count > 0) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            res = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Upsert keyed on (userId, id): an existing row is updated in place, otherwise a new row is
     * inserted. Exceptions are only printed, so the caller cannot tell that a write failed.
     */
    public void save(TimeLineInfo bean) {
        try {
            if (RecordIsExist(bean)) {
                StringBuilder sql = new StringBuilder();
                // SET writes all 22 columns, including userId and id with the same values used in
                // WHERE, so the key of the row never changes. The statement has 24 placeholders in
                // total, and bindArgs must supply values in exactly this column order.
                sql.append("UPDATE ").append(TABLE_NAME).append(" SET ")
                        .append(" userId ").append("=?,")
                        .append("id=?,")
                        .append("eventId ").append("=?, ")
                        .append("eventType").append("=?,")
                        .append("createAt ").append("=?, ")
                        .append("mood ").append("=?,")
                        .append("content ").append("=?,")
                        .append("visibility ").append("=?,")
                        .append("numOfResponse ").append("=?,")
                        .append("allowedToApply ").append("=?,")
                        .append("broadcasted").append("=? , ")
                        .append("numOfComment").append("=?, ")
                        .append("publishingAddress ").append("=?,")
                        .append("isFriend ").append("=?, ")
                        .append("viewPrivilege ").append("=?,")
                        .append("authorNickName ").append("=?,")
                        .append("authorAvatar ").append("=?, ")
                        .append("block ").append("=?,")
                        .append("numOfConfused").append("=? ,")
                        .append("title ").append("=?,")
                        .append("anonymous").append("=? ,")
                        .append("visible").append("=? WHERE ")
                        .append("userId").append("=? and ")
                        .append("id").append("=?");
                // The order here mirrors the SET list followed by the two WHERE keys, so a new
                // column needs its getter at the matching position. bean.isFriend() is a boolean,
                // which is bound as 1 or 0.
                Object[] bindArgs = new Object[]{bean.getUserId(), bean.getId(), bean.getEventId(), bean.getEventType(),
                        bean.getCreateAt(), bean.getMood(), bean.getContent(), bean.getVisibility(), bean.getNumOfResponse(), bean.getAllowedToApply(), bean
                        .getBroadcasted(), bean.getNumOfComment(),
                        bean.getPublishingAddress(), bean.isFriend(), bean.getViewPrivilege(), bean.getAuthorNickName(), bean.getAuthorAvatar(), bean.getBlock(), bean
                        .getNumOfConfused(),
                        bean.getTitle(), bean.getAnonymous(), bean.getVisible(), bean.getUserId(), bean.getId()};

                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql.toString(), bindArgs);

            } else {
                // New rows go through ContentValues keyed by column name, so the order of the puts
                // does not matter, unlike the UPDATE branch above.
                ContentValues values = new ContentValues();
                values.put("userId", bean.getUserId());
                values.put("id", bean.getId());
                values.put("eventId", bean.getEventId());
                values.put("eventType", bean.getEventType());
                values.put("createAt", bean.getCreateAt());
                values.put("mood", bean.getMood());
                values.put("content", bean.getContent());
                values.put("visibility", bean.getVisibility());
                values.put("numOfResponse", bean.getNumOfResponse());
                values.put("allowedToApply", bean.getAllowedToApply());
                values.put("broadcasted", bean.getBroadcasted());
                values.put("numOfComment", bean.getNumOfComment());
                values.put("publishingAddress", bean.getPublishingAddress());
                values.put("isFriend", bean.isFriend());
                values.put("viewPrivilege", bean.getViewPrivilege());
                values.put("authorNickName", bean.getAuthorNickName());
                values.put("authorAvatar", bean.getAuthorAvatar());
                values.put("block", bean.getBlock());
                values.put("numOfConfused", bean.getNumOfConfused());
                values.put("title", bean.getTitle());
                values.put("anonymous", bean.getAnonymous());
                values.put("visible", bean.getVisible());
                // insert() reports a failure such as a key conflict by returning -1 instead of
                // throwing.
                HomiDbHelper.getInstance().getWritableDatabase().insert(TABLE_NAME, null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * 获取某用户缓存的心情列表
     */
    public ArrayList<TimeLineInfo> getMoodsList(int userid, int limit, int offset) {
        ArrayList<TimeLineInfo> beans = new ArrayList<TimeLineInfo>();
        Cursor cursor = null;
        try {
            // The column order in this SELECT fixes the indexes 0 to 21 read below. Rows are
            // limited to one userId and sorted by createAt compared as text, which matches numeric
            // order as long as all timestamps have the same number of digits.
            String sqlString = "SELECT userId " + ",id,eventId " + ", eventType"
                    + ",createAt " + ", mood "
                    + ",content "
                    + ",visibility "
                    + ",numOfResponse "
                    + ",allowedToApply "
                    + ",broadcasted " + ", numOfComment"
                    + ", publishingAddress "
                    + ",isFriend "
                    + ", viewPrivilege "
                    + ",authorNickName "
                    + ",authorAvatar "
                    + ", block "
                    + ",numOfConfused "
                    + ",title "
                    + ",anonymous "
                    + ",visible "
                    + " FROM "
                    + TABLE_NAME
                    + " WHERE "
                    + "userId=?"
                    + " order by createAt desc limit ? offset ?";
            // limit and offset are row counts: limit 20 with offset 40 returns the 41st to 60th
            // newest rows for the user.
            String selections[] = new String[]{String.valueOf(userid), String.valueOf(limit), String.valueOf(offset)};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sqlString, selections);
            cursor.moveToFirst();
            // On an empty result, moveToFirst leaves the position equal to the count (0), so the
            // loop body never runs. Otherwise moveToNext advances until the position reaches the
            // count after the last row.
            while (cursor.getPosition() != cursor.getCount()) {
                TimeLineInfo temp = new TimeLineInfo();
                temp.setUserId(cursor.getInt(0));
                temp.setId(cursor.getInt(1));
                temp.setEventId(cursor.getLong(2));
                temp.setEventType(cursor.getInt(3));
                temp.setCreateAt(cursor.getLong(4));
                temp.setMood(cursor.getInt(5));
                temp.setContent(cursor.getString(6));
                temp.setVisibility(cursor.getInt(7));
                temp.setNumOfResponse(cursor.getInt(8));
                temp.setAllowedToApply(cursor.getInt(9));
                temp.setBroadcasted(cursor.getInt(10));
                temp.setNumOfComment(cursor.getInt(11));
                temp.setPublishingAddress(cursor.getString(12));
                // isFriend was stored as 1 or 0, so any nonzero value reads back as true.
                if (cursor.getInt(13) == 0) {
                    temp.setFriend(false);
                } else {
                    temp.setFriend(true);
                }

                // viewPrivilege follows the same rule: 0 maps to false and every other number maps
                // to true.
                if (cursor.getInt(14) == 0) {
                    temp.setViewPrivilege(false);
                } else {
                    temp.setViewPrivilege(true);
                }

                temp.setAuthorNickName(cursor.getString(15));
                temp.setAuthorAvatar(cursor.getString(16));
                temp.setBlock(cursor.getInt(17));
                temp.setNumOfConfused(cursor.getInt(18));
                temp.setTitle(cursor.getString(19));
                temp.setAnonymous(cursor.getInt(20));
                temp.setVisible(cursor.getInt(21));

                beans.add(temp);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // An error in the middle of the loop still returns the rows already built.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Removes at most one row, because userId and id together form the primary key; a missing row
     * is not an error.
     */
    public void delete(int userid, long id) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append("userId").append("=?").append(" and ").append("id").append(
                    "=?");
            Object[] bindArgs = new Object[]{userid, id};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql.toString(), bindArgs);

        } catch (Exception mSQLException) {
            mSQLException.printStackTrace();
        }
    }

    public void delelteAllForUser(int userid) {

        try {
            StringBuilder sql = new StringBuilder();
            // userid is an int, so appending it straight into the SQL produces a plain number
            // literal that matches every row cached for that user.
            sql.append("DELETE FROM ").append(TABLE_NAME).append(" where ").append("userId").append("=").append(userid);
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql.toString());

        } catch (Exception mSQLException) {
            mSQLException.printStackTrace();
        }
    }

    /**
     * Empties the table but keeps its definition, so later saves work as before.
     */
    public void delelteAll() {

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append(TABLE_NAME);
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql.toString());

        } catch (Exception mSQLException) {
            mSQLException.printStackTrace();
        }
    }

    /**
     * create() runs only in the constructor, so after the drop, later calls on the same instance
     * find no table and only print the exception.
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
