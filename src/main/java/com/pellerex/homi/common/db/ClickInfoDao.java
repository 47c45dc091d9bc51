/*
 * Keeps a per-user, per-event comment number in the SQLite table ClickInfo, with one row per
 * (eventId, userId) pair. The table is created when an instance is built, and save either updates
 * the matching row or inserts a new one, using check to decide. findUserInfo, check and checkCount
 * all read through the shared cursor field. Each of them closes that cursor and sets it back to
 * null before returning, and closeDatabases also closes any cursor still open before it closes the
 * writable database. Every method catches its own exceptions and falls back to a default result.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;

/**
 * TODO 存在临时缓存表的dao
 */
public class ClickInfoDao {
    /**
     * Lazily created by getInstance; the synchronized getter ensures at most one instance is built
     * through it.
     */
    private static ClickInfoDao instance = null;
    private static final String tableName = "ClickInfo";// 数据库表名
    /**
     * Shared by findUserInfo, check and checkCount, so a query in one of them replaces whatever
     * cursor another left here.
     */
    private Cursor cursor;

    public static synchronized ClickInfoDao getInstance() {
        if (instance == null) {
            instance = new ClickInfoDao();
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can build instances outside getInstance. Each
     * construction reruns create, which is harmless because of IF NOT EXISTS.
     */
    public ClickInfoDao() {
        create();
    }

    /**
     * TODO 创建表
     */
    private void create() {
        try {
            // All columns are varchar, which gives them TEXT affinity in SQLite. The numbers bound
            // in save are therefore stored as text, and they match the string arguments used by
            // the SELECT and DELETE queries.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "("
                    + "eventId varchar(100)," + "numComment varchar(200) ," + "userId varchar(100))";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            UtilComm.log("数据库创建失败。。。＝" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * TODO 保存数据
     */
    public void save(int userId, long eventId, int numComment) {
        try {
            // Upsert keyed on the (eventId, userId) pair. If check fails with an exception it
            // reports false, and this branch then inserts a row.
            if (check(eventId, userId)) {
                String sql = "UPDATE " + tableName + " SET " + "numComment=? ,"
                        + "userId=? WHERE eventId=? and userId=? ";
                // The argument order follows the placeholders: numComment, then userId for SET,
                // then eventId and userId for the WHERE clause. Setting userId rewrites it to the
                // value it already has.
                Object[] bindArgs = new Object[]{numComment, userId, eventId, userId};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO " + tableName + "(eventId,numComment,userId) VALUES (?,?,?)";
                Object[] bindArgs = new Object[]{eventId, numComment, userId};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            UtilComm.log("数据库baocun出错。。。" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * TODO 根据userId和eventId查找数据库位置信息
     */
    public int findUserInfo(int userId, long eventId) {
        // Returned unchanged when no row matches or when the query throws.
        int number = 10000;
        try {
            String sql = "SELECT numComment FROM " + tableName
                    + " WHERE eventId=? and userId=?";
            String[] selectionArgs = {String.valueOf(eventId), userId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // An empty result leaves the position equal to the count after moveToFirst (both are
            // 0), so the loop is skipped. With duplicate rows each pass overwrites number, so the
            // value from the last row is returned.
            while (cursor.getPosition() != cursor.getCount()) {
                number = cursor.getInt(0);
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            UtilComm.log("数据库查找失败。。。＝" + e.getMessage());
            e.printStackTrace();
        }
        return number;
    }

    /**
     * TODO 从表中查找是否存在这条位置信息
     */
    public boolean check(long eventId, int userId) {
        try {
            String sql = "SELECT count(*) FROM " + tableName
                    + " WHERE eventId=? and userId=? ";
            String[] selectionArgs = {eventId + "", userId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // count(*) always yields exactly one row, so moveToFirst succeeds here even when no
            // record matches.
            if (cursor.getLong(0) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block runs after either return, so the shared cursor is closed on both
            // the found and the not-found path.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * TODO 返回表中条数
     */
    public int checkCount() {
        try {
            String sql = "SELECT count(*) FROM " + tableName;
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            // On any exception the method returns 0, which callers cannot tell apart from an empty
            // table.
            return cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * TODO 删除表中所有
     */
    public void delelteAll() {
        try {
            String sql = "DELETE FROM " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 根据eventId 和userId 删除对应信息
     */
    public void delelteAllById(int userId, long eventId) {
        try {
            String sql = "DELETE FROM " + tableName + " WHERE eventId=? and userId=?";
            String[] selectionArgs = {eventId + "", userId + ""};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 关闭数据库读取
     */
    public void closeDatabases() {
        try {
            // Closes a cursor left open by an interrupted query first, and only then closes the
            // writable database.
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
