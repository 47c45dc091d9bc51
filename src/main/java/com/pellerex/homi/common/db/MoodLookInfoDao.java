/*
 * Caches, for each viewing user, a list of other users' profiles in a local table. Each row is
 * identified by the pair (myId, id): myId is the viewer and id is the listed user. save() checks
 * that pair to update or insert, findUserInfo() pages one viewer's rows ordered by createAtTime,
 * and the delete methods clear all rows or one viewer's rows. Queries share one Cursor field,
 * which each assigns, then closes and nulls. closeDatabases() closes it together with the writable
 * database.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;

public class MoodLookInfoDao {

    private static final String tableName = "MoodLookInfo";
    private static MoodLookInfoDao instance = null;
    /**
     * Shared by findUserInfo(), check() and checkCount(); each reassigns it, so a query started
     * before another finishes replaces the reference the first one will close.
     */
    private Cursor cursor;

    public static synchronized MoodLookInfoDao getInstance() {
        if (instance == null) {
            instance = new MoodLookInfoDao();
        }
        return instance;
    }

    /**
     * Public as well as used by getInstance(). Each construction runs create(), which does nothing
     * once the table exists.
     */
    public MoodLookInfoDao() {
        create();
    }

    private void create() {
        try {
            // No key is declared; one row per (myId, id) pair is kept only by save()'s check
            // before it writes.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + "myId varchar(100),"
                    + "gender varchar(50)," + "nickName varchar(200)," + "mood varchar(200)," + "distance varchar(50),"
                    + "avatar varchar(200)," + "id varchar(50)," + "moodContent varchar(50),"
                    + "lastLoginTime varchar(200)," + "createAtTime varchar(200)," + "idxf varchar(100)" + ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            UtilComm.log("数据库创建失败。。。＝" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void save(int myId, UserInfo userInfo) {
        try {
            // check() takes the listed user's id first and the viewer second, matching its id=?
            // and myId=? order.
            if (check(userInfo.getUserId(), myId)) {
                // The update rewrites every column except gender, id and myId, so gender keeps the
                // value from the first insert.
                String sql = "UPDATE " + tableName
                        + " SET nickName=?,mood=?,distance=?,avatar=?,createAtTime=? ,lastLoginTime =? ,idxf=? ,moodContent =? WHERE myId=? and id=?";
                // The mood column is filled from getMoodId() and idxf from getPointInTime();
                // findUserInfo() reads them back into the same fields.
                Object[] bindArgs = {userInfo.getNickName(), userInfo.getMoodId(), userInfo.getDistance(),
                        userInfo.getUserIconUrl(), userInfo.getCreateAt(), userInfo.getLastLoginTime(),
                        userInfo.getPointInTime(), userInfo.getMoodContent(), myId, userInfo.getUserId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO " + tableName
                        + "(gender,nickName,mood,distance,avatar,lastLoginTime,idxf,moodContent,id,createAtTime,myId) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = {userInfo.getGender(), userInfo.getNickName(), userInfo.getMoodId(),
                        userInfo.getDistance(), userInfo.getUserIconUrl(), userInfo.getLastLoginTime(),
                        userInfo.getPointInTime(), userInfo.getMoodContent(), userInfo.getUserId(),
                        userInfo.getCreateAt(), myId};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            UtilComm.log("数据库baocun出错。。。" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns at most end rows for one viewer, oldest createAtTime first, after skipping start
     * rows: SQLite reads LIMIT a,b as offset a and count b. For example, start 20 and end 10 give
     * the 21st to 30th rows. No rows gives an empty list; an error gives null.
     */
    public ArrayList<UserInfo> findUserInfo(int myId, int start, int end) {
        try {
            ArrayList<UserInfo> arrayList = new ArrayList<>();
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(
                    "SELECT id, gender,nickName,mood,distance,avatar,createAtTime,lastLoginTime,moodContent,idxf,myId FROM "
                            + tableName + " WHERE myId=? order by createAtTime asc limit ?,?",
                    new String[]{String.valueOf(myId), String.valueOf(start), String.valueOf(end)});
            cursor.moveToFirst();
            // With no rows the position stays 0, equal to the count, so the loop is skipped.
            while (cursor.getPosition() != cursor.getCount()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(cursor.getInt(0));
                userInfo.setGender(cursor.getInt(1));
                userInfo.setNickName(cursor.getString(2));
                userInfo.setMoodId(cursor.getInt(3));
                userInfo.setDistance(cursor.getString(4));
                userInfo.setUserIconUrl(cursor.getString(5));
                userInfo.setCreateAt(cursor.getLong(6));
                userInfo.setLastLoginTime(cursor.getLong(7));
                userInfo.setMoodContent(cursor.getString(8));
                userInfo.setPointInTime(cursor.getString(9));
                arrayList.add(userInfo);
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return arrayList;
        } catch (Exception e) {
            UtilComm.log("数据库查找失败。。。＝" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows for the (id, myId) pair; any error is printed and gives false.
     */
    public boolean check(int id, int myId) {
        try {
            String sql = "SELECT count(*) FROM " + tableName + " WHERE id=? and myId=? ";
            String[] bindArgs = {id + "", myId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        }
        return false;
    }

    /**
     * Counts rows for all viewers together, not for one myId; returns 0 on error.
     */
    public int checkCount() {
        int count = 0;
        try {
            String sql = "SELECT count(*) FROM " + tableName;
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * 删除表中所有数据
     */
    public void delelteAll() {
        try {
            String sql = "DELETE FROM " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /***
     * 删除表中指定myId用户的所有数据
     */
    public void delelteAllById(int myId) {
        try {
            UtilComm.log("删除指定ID数据库  ID。。。＝" + myId);
            String sql = "DELETE FROM " + tableName + " WHERE myId=? ";
            String[] bindArgs = {myId + ""};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("删除指定ID数据库。。。＝" + e.getMessage());
            e.printStackTrace();

        }
    }

    public void deleteTable() {
        try {
            String sql = "drop table " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared cursor if a query left it open, then closes the database returned by
     * getWritableDatabase(); errors are only printed.
     */
    public void closeDatabases() {
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            HomiDbHelper.getInstance().getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
