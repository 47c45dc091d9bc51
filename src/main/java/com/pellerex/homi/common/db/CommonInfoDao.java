/*
 * Keeps generic key/value/type entries per user in the table commonMessage, for callers that need
 * a small flag store. save always inserts a new row, find reports whether an exact four-field
 * match exists, and delete removes exact matches. The type argument records which kind of data a
 * row belongs to.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;

/**
 * 再消息中心临时存储信息的dao
 * 通用表，需要时添加
 */
public class CommonInfoDao {

    private static final String TABLE_NAME = "commonMessage";
    private static CommonInfoDao instance = null;

    public static synchronized CommonInfoDao getInstance() {
        if (instance == null) {
            instance = new CommonInfoDao();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way in, and create runs once per
     * instance.
     */
    private CommonInfoDao() {
        create();
    }

    private void create() {
        UtilComm.log("创建通用表");
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + "key varchar(20)," + "value varchar(20)," + "type varchar(20)," + "userId varchar(20),"
                    + "field_1 varchar(200)," + "field_2 varchar(200)," + "field_3 varchar(200)" + ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            UtilComm.log("创建通用表出错");
            e.printStackTrace();
        }
    }

    /**
     * TODO 添加需要的数据，key/value名可自己定义
     * @param type 需要标识来自哪个数据表
     */
    public void save(String key, String value, String type, int userId) {
        try {
            // No existence check is made, so saving the same four values twice stores two
            // identical rows.
            String sql = "INSERT INTO " + TABLE_NAME + "(key,value,type,userId) VALUES (?,?,?,?)";
            Object[] bindArgs = new Object[] {key,value,type,userId};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean find(String key, String value, String type, int userId) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            String sql = "SELECT * FROM " + TABLE_NAME
                    + " where key=? and value=? and type=? and userId=?";
            // userId is sent as text. It matches what save stored, because the varchar column
            // gives it TEXT affinity.
            String[] selectionArgs = {key, value, type, userId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // The result depends only on the row count. A failed query leaves ret at false.
            if(cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * TODO 删除本表所有数据
     */
    public void delelteAll() {
        try {
            String sql = "DELETE FROM " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String key, String value, String type, String userId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " where key=? and value=? and type=? and userId=?";
            // userId is a String here but an int in save and find. With TEXT affinity, the string
            // "7" matches a row saved with userId 7.
            Object[] bindArgs = new Object[] {key, value, type, userId};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
