/*
 * Stores one update-time string for each pair of user id and mode in the UpdataTime table. save
 * uses check to choose between updating the existing pair and inserting a new one, and
 * findUserInfo reads the value back. The instance field cursor is shared by check, findUserInfo
 * and closeDatabases. The query methods close it and set it to null once they finish normally, and
 * closeDatabases closes any cursor still held before closing the writable database from
 * HomiDbHelper.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;

public class UpdataTimeInfoDao {

    /**
     * Held as a field rather than a local, so closeDatabases can close whatever cursor a query
     * left open.
     */
    private Cursor cursor; // 游标对象
    /**
     * 信息管理器实例对象
     */
    private static UpdataTimeInfoDao instance = null;
    private static final String tableName = "UpdataTime";

    /**
     * 构造函数
     */
    public UpdataTimeInfoDao() {
        // Running create here ensures the table exists before the first save or query.
        create();
    }

    /**
     * 获取信息管理器实例对象
     *
     * @return
     */
    public static synchronized UpdataTimeInfoDao getInstance() {
        // getInstance is synchronized, but the constructor is public, so other instances can also
        // be created. Each one has its own cursor field.
        if (null == instance) {
            instance = new UpdataTimeInfoDao();
        }
        return instance;
    }

    /**
     * 创建信息表
     */
    private void create() {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "(userId varchar(100),mode varchar(50),UpdataAtTime varchar(200),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存
     *
     * @param userId
     * @param UpdataAtTime
     * @param mode
     */
    public void save(int userId, String UpdataAtTime, String mode) {
        try {
            // The pair of userId and mode acts as the key. check returns false on error, which
            // leads to an insert.
            if (check(userId, mode)) {
                String sql = "UPDATE UpdataTime SET UpdataAtTime=? WHERE userId=? and mode=? ";
                // Bind order: the new time, then userId and mode for the WHERE clause.
                Object[] bindArgs = new Object[]{UpdataAtTime, userId, mode};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO UpdataTime(userId,UpdataAtTime,mode) VALUES (?,?,?)";
                // The order follows the listed columns userId, UpdataAtTime, mode, not the order
                // in which the table declares them.
                Object[] bindArgs = new Object[]{userId, UpdataAtTime, mode};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查找
     *
     * @return 出错时返回 null
     */
    public String findUserInfo(int userId, String mode) {
        // Stays null when no row matches, so null means either "not found" or "error".
        String tmpUpdataTime = null;
        try {
            String sql = "SELECT UpdataAtTime FROM UpdataTime WHERE userId=? and mode=?";
            String[] selectionArgs = new String[]{String.valueOf(userId), mode};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // If several rows match, each one overwrites the previous value, so the last row wins.
            // For example, rows "a" then "b" return "b".
            for (; cursor.getPosition() != cursor.getCount(); cursor
                    .moveToNext()) {

                tmpUpdataTime = cursor.getString(0);


            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return (tmpUpdataTime);
        } catch (Exception ex) {
            UtilComm.log("时间数据库查找失败。。。＝" + ex.getMessage());
            ex.printStackTrace();
        }
        // Reached only after an exception. The cursor is left in the field, where closeDatabases
        // can close it.
        return null;
    }

    /**
     * 判断是否已经存在
     *
     * @param userId
     * @return
     */
    public boolean check(int userId, String mode) {
        boolean mark = true;
        try {
            String sql = "SELECT count(*) FROM UpdataTime WHERE userId=? and mode=? ";
            String[] bindArgs = new String[]{userId + "", mode + ""};
            UtilComm.log("时间数据库自己的ID是多少   ＝" + userId);
            UtilComm.log("时间数据库mode        ＝" + mode);
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            // count(*) always returns one row, so getLong(0) is the number of matching rows, for
            // example 1 for an existing pair.
            long ret = cursor.getLong(0);
            if (ret > 0) {
                mark = true;
            } else {
                mark = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mark = false;
        } finally {
            if (cursor != null) {
                cursor.close();
                // Set to null so that closeDatabases does not close the same cursor again.
                cursor = null;
            }
        }
        return mark;
    }

    /**
     * 删除所有<br>
     */
    public void delelteAll() {
        try {
            String sql = "DELETE FROM UpdataTime";
            // Clears every row but keeps the table.
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的IDUpdaTime
     *
     * @param myId
     */
    public void delelteAllById(int myId) {
        try {
            UtilComm.log("时间数据库删除指定ID数据库  ID。。。＝" + myId);
            String sql = "DELETE FROM UpdataTime WHERE userId=? ";
            String[] bindArgs = new String[]{myId + ""};
            // The id is bound as text, matching the varchar userId column.
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("时间数据库删除指定ID数据库。。。＝" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        try {
            // The table is not recreated here; create runs only from the constructor.
            String sql = "drop table " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDatabases() {
        try {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // Closes the database object handed out by HomiDbHelper, which the other DAO classes
            // also use.
            HomiDbHelper.getInstance().getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
